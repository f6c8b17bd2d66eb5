/*
 * Lists plain string options as rows inflated from audio_speed_row, with one row marked as the
 * current choice. The mark starts at currentSelected. A tap stores the tapped position in
 * selectedPosition and reports it through ItemClickListener. Rows get the same check-marker
 * styling and theme colors as the sleep-timer list, but no RTL layout or digit conversion.
 */
package com.rentalio.bookreader.views.audiobook.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.rentalio.bookreader.utils.Typefaces
import com.rentalio.bookreader.views.audiobook.CustomAudioBookPlayers
import com.rentalio.bookreader.views.audiobook.theme.PopUpAudioVideo
import com.rentalio.epubreader.R

import kotlinx.android.synthetic.main.audio_speed_row.view.*

import java.util.ArrayList

class VideoCCAndFrameAdapter(
    val activity: CustomAudioBookPlayers,
    private val optionList: ArrayList<String>,
    val currentSelected: Int,
    val popupTheme: PopUpAudioVideo

) : RecyclerView.Adapter<VideoCCAndFrameAdapter.ViewHolder>() {
    private lateinit var itemClick: ItemClickListener
    /**
     * Compared with each bound position to choose the selected look. Setting it does not redraw
     * any rows.
     */
    var selectedPosition = currentSelected


    /**
     * Declared as a fun interface, so Kotlin callers can pass a lambda to setOnClick.
     */
    fun interface ItemClickListener {
        fun onSpeedClick(position: Int)
    }

    /**
     * Must be called before any row is tapped, or reading the lateinit itemClick throws
     * UninitializedPropertyAccessException.
     */
    fun setOnClick(onSpeedClick: ItemClickListener) {
        this.itemClick = onSpeedClick
    }

    override fun getItemCount(): Int {
        return optionList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.audioSpeedTextView.text = optionList[position]
        val typeface = Typefaces.get(
            activity.context,
            activity.resources?.getString(R.string.kitaboo_font_file_name)
        )
        holder.itemView.selectedSpeedTextView.typeface = typeface
        holder.itemView.selectedSpeedTextView.text = "F"
        holder.itemView.selectedSpeedTextView.setTextColor(Color.parseColor(popupTheme.checkIconColor))
        // Both branches reset visibility, typeface and color because a recycled holder may still
        // show its previous row's selected styling.
        if (position == selectedPosition) {
            holder.itemView.selectedSpeedTextView.visibility=View.VISIBLE
            holder.itemView.audioSpeedTextView.setTypeface(Typeface.DEFAULT_BOLD)
            holder.itemView.selectedSpeedTextView.setContentDescription("Selected ," + holder.itemView.audioSpeedTextView.getText())
            holder.itemView.audioSpeedTextView.setTextColor(Color.parseColor(popupTheme.selectedSpeedTextColor))
        } else {
            holder.itemView.selectedSpeedTextView.visibility=View.INVISIBLE
            holder.itemView.audioSpeedTextView.setTypeface(Typeface.DEFAULT)
            holder.itemView.audioSpeedTextView.setTextColor(Color.parseColor(popupTheme.speedTextColor))
        }

        // Uses the position captured at bind time. The stored position becomes the new highlight
        // only when rows are bound again.
        holder.itemView.setOnClickListener(View.OnClickListener {
            selectedPosition = position
            itemClick.onSpeedClick(selectedPosition)
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.audio_speed_row, parent, false
        )
        return ViewHolder(view)
    }

    class ViewHolder(view: View) :
        RecyclerView.ViewHolder(view)

}
