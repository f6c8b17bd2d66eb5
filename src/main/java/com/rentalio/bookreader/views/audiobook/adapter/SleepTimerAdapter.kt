/*
 * Shows a list of sleep-timer choices as rows inflated from audio_speed_row and marks one row as
 * the current choice. The constructor's timeSelected seeds timePosition in init, and setSelected
 * later moves the mark and redraws every row. Each bind lays the row out right-to-left when the
 * selected language is "ar" or "hb", converts digits for "ar", and styles the row as selected or
 * not by comparing its position with timePosition. A tap is handed to OnTimerModeClickListener
 * with the position and model, and the adapter does not move the mark by itself.
 */
package com.rentalio.bookreader.views.audiobook.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rentalio.bookreader.utils.Typefaces
import com.rentalio.bookreader.views.audiobook.CustomAudioBookPlayers
import com.rentalio.bookreader.views.audiobook.model.AudioSleepTimerModel
import com.rentalio.bookreader.views.audiobook.theme.PopUpAudioVideo
import com.rentalio.commons.AccessibilityUtils
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.epubreader.R

import kotlinx.android.synthetic.main.audio_speed_row.view.*

import java.util.ArrayList

class SleepTimerAdapter(
    val activity: CustomAudioBookPlayers,
    private val sleepTimerList: ArrayList<AudioSleepTimerModel>,
    val timeSelected: Int,
    val popupTheme: PopUpAudioVideo

) : RecyclerView.Adapter<SleepTimerAdapter.ViewHolder>() {
    /**
     * Index of the highlighted row, compared with each bound position. A value outside 0 until the
     * item count leaves every row unhighlighted.
     */
    var timePosition: Int = 0

    // Replaces Western digits with Arabic-Indic digits when Arabic is the selected language
    fun convertString(str: String): String {
        return if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true)) {
            var str_final = str.replace("1", "١")
            str_final = str_final.replace("2", "٢")
            str_final = str_final.replace("3", "٣")
            str_final = str_final.replace("4", "٤")
            str_final = str_final.replace("5", "٥")
            str_final = str_final.replace("6", "٦")
            str_final = str_final.replace("7", "٧")
            str_final = str_final.replace("8", "٨")
            str_final = str_final.replace("9", "٩")
            str_final = str_final.replace("0", "٠")
            str_final
        } else {
            str
        }
    }

    /**
     * Must be set through setListener before any row is tapped, or reading this lateinit property
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var listener: OnTimerModeClickListener

    interface OnTimerModeClickListener {
        fun onTimerSelected(position: Int, audioSleepTimerModel: AudioSleepTimerModel)
    }

    override fun getItemCount(): Int {
        return sleepTimerList.size
    }

    fun setListener(listener: OnTimerModeClickListener) {
        this.listener = listener
    }

    /**
     * notifyDataSetChanged rebinds all rows, so the old row loses the highlight and the new one
     * gains it. Taps don't call this, so callers must call it to move the mark.
     */
    fun setSelected(position: Int) {
        this.timePosition = position
        notifyDataSetChanged()
    }

    init {
        timePosition = timeSelected
    }

    /**
     * Called on every bind, so the RTL or LTR settings are applied again whenever a recycled view
     * is reused.
     */
    fun setTextDirection(textView: TextView) {
        if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true) ||
            SDKManager.getInstance().selectedLanguage.equals("hb", ignoreCase = true)
        ) {
            textView.textDirection = View.TEXT_DIRECTION_ANY_RTL
            textView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            textView.gravity = Gravity.END
        } else {
            textView.textDirection = View.TEXT_DIRECTION_LTR
            textView.gravity = Gravity.START
        }
    }

    /**
     * Steps run in order: set the row direction, set the converted label, style the marker, then
     * apply the selected or unselected look. The label is set before the selected branch reads it
     * back for the content description.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true) ||
            SDKManager.getInstance().selectedLanguage.equals("hb", ignoreCase = true)
        ) {
            holder.itemView.relative_audio_speed_row.layoutDirection =
                View.LAYOUT_DIRECTION_RTL
        } else {
            holder.itemView.relative_audio_speed_row.layoutDirection =
                View.LAYOUT_DIRECTION_LTR
        }
        holder.itemView.audioSpeedTextView!!.text =
            convertString(sleepTimerList.get(position).mode)
        setTextDirection(holder.itemView.audioSpeedTextView!!);
        // The marker text is drawn in the typeface loaded from the font file whose name is stored
        // in string resources.
        val typeface = Typefaces.get(
            activity.context,
            activity.resources?.getString(R.string.kitaboo_font_file_name)
        )
        holder.itemView.selectedSpeedTextView!!.typeface = typeface
        holder.itemView.selectedSpeedTextView!!.setText("F")
        // Color.parseColor throws IllegalArgumentException if a theme color string can't be
        // parsed, so the theme must supply valid color strings.
        holder.itemView.selectedSpeedTextView!!.setTextColor(
            Color.parseColor(
                popupTheme.checkIconColor
            )
        )
        // Both branches set visibility, typeface and text color because holders are recycled. A
        // row that was once selected would otherwise keep its bold, colored look.
        if (position == timePosition) {
            holder.itemView.selectedSpeedTextView!!.visibility = View.VISIBLE
            holder.itemView.audioSpeedTextView!!.setTypeface(Typeface.DEFAULT_BOLD)
            // The content description and AccessibilityUtils are applied only to the selected row.
            holder.itemView.selectedSpeedTextView!!.setContentDescription("Selected ," + holder.itemView.audioSpeedTextView!!.getText())
            AccessibilityUtils.applyAccessibility(holder.itemView.audioSpeedTextView)
            holder.itemView.audioSpeedTextView!!.setTextColor(Color.parseColor(popupTheme.selectedSpeedTextColor))
        } else {
            holder.itemView.selectedSpeedTextView!!.visibility = View.INVISIBLE
            holder.itemView.audioSpeedTextView!!.setTypeface(Typeface.DEFAULT)
            holder.itemView.audioSpeedTextView!!.setTextColor(Color.parseColor(popupTheme.speedTextColor))
        }

        // A new listener is set on each bind, replacing the one left on a recycled view.
        holder.itemView.setOnClickListener(View.OnClickListener {
            listener.onTimerSelected(
                position,
                sleepTimerList.get(holder.getAdapterPosition())
            )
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
