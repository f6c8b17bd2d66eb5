/*
 * Shows audiobook bookmarks in a RecyclerView, one row per BookMarkVO with its title, play time
 * and a delete control, all coloured from a Sidepanel theme. onCreateViewHolder inflates each row
 * and onBindViewHolder fills it, using stringForTime to format the time and convertString to swap
 * in Arabic digits. Taps on a row or on its delete control go to the AudioBookMarkClick listener,
 * so setBookMarkDeleteClick must be called before any row is tapped. updateBookMark swaps in a new
 * list and rebinds every row.
 */
package com.rentalio.bookreader.views.audiobook.adapter

import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.rentalio.bookreader.views.audiobook.controllers.HDAudioTOCController
import com.rentalio.bookreader.views.audiobook.theme.Sidepanel
import com.rentalio.commons.AccessibilityUtils
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.customui.datamodel.BookMarkVO
import com.rentalio.epubreader.R
import java.util.Formatter
import java.util.Locale

open class AudioBookMarksAdapter(
    val activity: FragmentActivity,
    private var bookMarkList: ArrayList<BookMarkVO>,
    val theme: Sidepanel
) :
    RecyclerView.Adapter<AudioBookMarksAdapter.ViewHolder>() {
    /**
     * Being lateinit, this has no value until setBookMarkDeleteClick runs, and reading it before
     * then throws UninitializedPropertyAccessException.
     */
    private lateinit var audioBookMarkClick: AudioBookMarkClick

    override fun getItemCount(): Int {
        return bookMarkList.size
    }

    /**
     * Sets the listener for bookmark delete and play clicks.
     */
    fun setBookMarkDeleteClick(deleteBookMarkClick: AudioBookMarkClick) {
        audioBookMarkClick = deleteBookMarkClick
    }

    /**
     * Replaces each ASCII digit with its Arabic-Indic form only when the SDK language is "ar",
     * ignoring case; other characters such as the colon pass through, so "02:05" becomes "٠٢:٠٥".
     */
    fun convertString(str: String): String {
        var str = str
        if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true)) {
            str = str.replace("1", "١").replace("2", "٢").replace("3", "٣").replace("4", "٤")
                .replace("5", "٥").replace("6", "٦").replace("7", "٧").replace("8", "٨")
                .replace("9", "٩").replace("0", "٠")
        }

        return str
    }

    /**
     * Sets the text direction for the given TextView based on the selected language.
     *
     * If the selected language is Arabic or Hebrew, the text direction is set to any-RTL
     * and the text gravity is set to end. Otherwise, the text direction is set to left-to-right
     * and the text gravity is set to start.
     */
    fun setTextDirection(textView: TextView) {
        if (SDKManager.getInstance().selectedLanguage.equals(
                "ar",
                ignoreCase = true
            ) || SDKManager.getInstance().selectedLanguage.equals("hb", ignoreCase = true)
        ) {
            textView.textDirection = View.TEXT_DIRECTION_ANY_RTL
            textView.gravity = Gravity.END
        } else {
            textView.textDirection = View.TEXT_DIRECTION_LTR
            textView.gravity = Gravity.START
        }
    }

    /**
     * Splits a second count into hours, minutes and seconds, and drops the hour field when it is
     * zero: 3725 gives 1:02:05, while 125 gives 02:05. Minutes and seconds are zero-padded to two
     * digits before convertString runs.
     */
    fun stringForTime(totalSeconds: Int): String {
        val mFormatBuilder: StringBuilder = StringBuilder()
        val mFormatter = Formatter(mFormatBuilder, Locale.getDefault())
        var seconds = totalSeconds % 60
        var minutes = totalSeconds / 60 % 60
        var hours = totalSeconds / 3600

        mFormatBuilder.setLength(0)
        return if (hours > 0) mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
            .toString()
            .let { convertString(it) } else mFormatter.format("%02d:%02d", minutes, seconds)
            .toString().let { convertString(it) }
    }

    /**
     * Updates the bookmark list with the given ArrayList of BookMarkVO objects.
     */
    fun updateBookMark(bookMarkList: ArrayList<BookMarkVO>) {
        // Keeps the caller's list object itself, so changes the caller later makes to it appear at
        // the next bind.
        this.bookMarkList = bookMarkList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.bookMarkTitleTextView).text =
            bookMarkList[position].getBookmarkTitle()
        setTextDirection(holder.itemView.findViewById(R.id.bookMarkTitleTextView))
        holder.itemView.findViewById<TextView>(R.id.bookMarkDurationTextView).text =
            stringForTime(bookMarkList[position].getCurrentTime())
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // theme colours must be valid colour strings.
        holder.itemView.findViewById<TextView>(R.id.bookMarkTitleTextView).setTextColor(Color.parseColor(theme.titleColor))
        holder.itemView.findViewById<TextView>(R.id.bookMarkDurationTextView).setTextColor(Color.parseColor(theme.timeColor))
        val columbusTypeface = HDAudioTOCController.typeface
        holder.itemView.findViewById<TextView>(R.id.deleteBookMarkTextView).typeface =
            columbusTypeface
        holder.itemView.findViewById<TextView>(R.id.deleteBookMarkTextView).text = "C"

        // The spoken label is the delete string followed directly by the title already set on the
        // row, with no separator.
        holder.itemView.findViewById<TextView>(R.id.deleteBookMarkTextView)
            .contentDescription =
            activity.resources.getString(R.string.delete_book_bookshelf_talk_back)
                .plus(holder.itemView.findViewById<TextView>(R.id.bookMarkTitleTextView).text)

        AccessibilityUtils.applyAccessibility(holder.itemView.findViewById<TextView>(R.id.deleteBookMarkTextView))

        holder.itemView.findViewById<TextView>(R.id.deleteBookMarkTextView)
            .setTextColor(Color.parseColor(theme.deleteIconColor))
        // Reads holder.adapterPosition at tap time rather than the bound position, so the callback
        // gets the row's current index even after items shift without a rebind.
        holder.itemView.findViewById<TextView>(R.id.deleteBookMarkTextView)
            .setOnClickListener {
                audioBookMarkClick.onBookMarkDeleteClick(
                    holder.adapterPosition,
                    bookMarkList[holder.adapterPosition]
                )
                Log.e("ids", "" + bookMarkList[holder.adapterPosition].localID)
            }


        // A tap anywhere else on the row plays this bookmark through the same listener.
        holder.itemView.setOnClickListener {
            audioBookMarkClick.playBookMark(holder.adapterPosition, bookMarkList[holder.adapterPosition])
        }
    }

    /**
     * Passes the parent so its layout params apply, but with attachToRoot false because
     * RecyclerView attaches rows itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.audio_bookmarks_row, parent, false)
        return ViewHolder(view)
    }

    interface AudioBookMarkClick {
        fun onBookMarkDeleteClick(position: Int, bookMark: BookMarkVO)
        fun playBookMark(position: Int, bookMark: BookMarkVO)
    }

    /**
     * Holds no view references, so onBindViewHolder looks up each child with findViewById on every
     * bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
