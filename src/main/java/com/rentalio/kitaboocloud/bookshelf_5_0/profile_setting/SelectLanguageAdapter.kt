/*
 * Lists languages as rows with radio buttons. Only the row at langPosition is checked, and it
 * starts as selectedLang. A tap on a row passes that row's current adapter position and its
 * LanguageModel to the LangClickListener. The tap handler does not change langPosition, so the
 * check moves only when langPosition is changed and the rows are bound again.
 */
package com.rentalio.kitaboocloud.bookshelf_5_0.profile_setting

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.rentalio.kitaboo.constants.utils.Utils
import com.rentalio.kitaboocloud.R
import kotlinx.android.synthetic.main.select_language_row.view.*

class SelectLanguageAdapter(
    mContext: Context,
    private val langList: ArrayList<LanguageModel>,
    selectedLang: Int,
) :
    RecyclerView.Adapter<SelectLanguageAdapter.ViewHolder>() {
    // This is lateinit, so a row tap before setOnLanguageClick is called throws
    // UninitializedPropertyAccessException.
    private lateinit var languageCLick: LangClickListener
    var context: Context = mContext
    var langPosition: Int = selectedLang

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.select_language_row, parent, false)

        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return langList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.countryCodeSelectedRadioButton.isChecked = position == langPosition;
        holder.itemView.langTitleTextView.text = langList.get(position).languageTitle
        // For Arabic or Hebrew, START follows the layout direction, so the title lines up with the
        // reading side.
        if(Utils.isArabicLanguage(context) || Utils.isHebrewLanguage(context)){
            holder.itemView.langTitleTextView.gravity = Gravity.START
        }
        holder.itemView.setOnClickListener {
            // adapterPosition is read at tap time, not at bind time, so the index stays correct
            // after items move.
            languageCLick.onLangClick(holder.adapterPosition, langList.get(holder.adapterPosition))
        }
    }


    fun setOnLanguageClick(langClick: LangClickListener) {
        this.languageCLick = langClick
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    }

    interface LangClickListener {
        fun onLangClick(position: Int, langModel: LanguageModel)
    }
}
