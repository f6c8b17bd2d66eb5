/*
 * Shows a list of narration speeds, marks one row as selected, and reports taps to a listener. The
 * constructor receives the list and the index of the selected row, which is copied into
 * speedPosition. onBindViewHolder compares each row's position with speedPosition to choose the
 * selected or plain style, and it formats the text for the language SDKManager reports. Each tap
 * goes to the listener given to setOnSpeedClick, so that setter must run before a row can be
 * tapped.
 */
package com.rentalio.bookreader.views.audiobook.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rentalio.bookreader.utils.Typefaces
import com.rentalio.bookreader.views.audiobook.CustomAudioBookPlayers
import com.rentalio.bookreader.views.audiobook.model.AudioNarrationSpeedModel
import com.rentalio.bookreader.views.audiobook.theme.PopUpAudioVideo
import com.rentalio.commons.AccessibilityUtils
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.epubreader.R
import kotlinx.android.synthetic.main.audio_speed_row.view.*

class NarrationSpeedAdapter(
    val activity: CustomAudioBookPlayers,
    private val audioNarrationSpeedList: ArrayList<AudioNarrationSpeedModel>,
    val playingSpeed: Int,
    val popupTheme: PopUpAudioVideo
) : RecyclerView.Adapter<NarrationSpeedAdapter.ViewHolder>() {
    // This is lateinit, so tapping a row before setOnSpeedClick has run throws
    // UninitializedPropertyAccessException.
    private lateinit var speedClick: NarrationSpeedsClick
    // This is a list index, not a rate. It is only read in onBindViewHolder, so a new value shows
    // only on rows that are bound again.
    var speedPosition: Int = 0

    init {
        speedPosition = playingSpeed
    }

    // When the language is "ar" in any letter case, every ASCII digit becomes its Arabic-Indic
    // form and all other characters stay as they are, so "1.5x" becomes "١.٥x". For any other
    // language the string is returned unchanged.
    fun convertString(str: String): String {
        var str = str

        if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true)
        ) {
            str = str.replace("1", "١")
            str = str.replace("2", "٢")
            str = str.replace("3", "٣")
            str = str.replace("4", "٤")
            str = str.replace("5", "٥")
            str = str.replace("6", "٦")
            str = str.replace("7", "٧")
            str = str.replace("8", "٨")
            str = str.replace("9", "٩")
            str = str.replace("0", "٠")
        }

        return str
    }

    override fun getItemCount(): Int {
        return audioNarrationSpeedList.size
    }

    fun setOnSpeedClick(onSpeedClick: NarrationSpeedsClick) {
        speedClick = onSpeedClick
    }

    // "ar" and "hb" get right-to-left direction, view-start alignment and end gravity, and every
    // other language gets left-to-right with start gravity. Both branches set direction and
    // gravity, so a recycled view does not keep the values from an earlier bind.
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

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Log.d("xyz", "NarrationSppedAdapter: " + SDKManager.getInstance().selectedLanguage)
        // The row container is mirrored for the same two languages that setTextDirection treats as
        // right-to-left.
        if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true) ||
            SDKManager.getInstance().selectedLanguage.equals("hb", ignoreCase = true)
        ) {
            holder.itemView.relative_audio_speed_row.layoutDirection = View.LAYOUT_DIRECTION_RTL
        } else {
            holder.itemView.relative_audio_speed_row.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }

        val audioSpeedTextView = holder.itemView.audioSpeedTextView
        setTextDirection(audioSpeedTextView)
        val selectedSpeedTextView = holder.itemView.selectedSpeedTextView
        setTextDirection(selectedSpeedTextView)
        holder.itemView.audioSpeedTextView.text = convertString(audioNarrationSpeedList[position].speed)
        val fontFamily = Typefaces.get(activity.context, activity.resources?.getString(R.string.kitaboo_font_file_name))
        holder.itemView.selectedSpeedTextView.setTypeface(fontFamily)
        // The glyph is drawn in the typeface loaded from the font file named by the string
        // resource and coloured with the theme's check icon colour.
        holder.itemView.selectedSpeedTextView.setText("F")
        holder.itemView.selectedSpeedTextView.setTextColor(Color.parseColor(popupTheme.checkIconColor))
        // Both branches set visibility, typeface and colour, because a recycled holder still
        // carries whatever the previous bind applied.
        if (position == speedPosition) {
            holder.itemView.selectedSpeedTextView.visibility = View.VISIBLE

            holder.itemView.audioSpeedTextView.setTypeface(Typeface.DEFAULT_BOLD)

            // The spoken label is built from text that convertString has already formatted, so it
            // uses the localized digits.
            holder.itemView.selectedSpeedTextView.contentDescription = "Selected ," +holder.itemView.audioSpeedTextView.text
            AccessibilityUtils.applyAccessibility(holder.itemView.audioSpeedTextView)
            holder.itemView.audioSpeedTextView.setTextColor(Color.parseColor(popupTheme.selectedSpeedTextColor))
        } else {
            // INVISIBLE keeps the icon's space, so the speed text stays in the same place whether
            // or not the row is selected.
            holder.itemView.selectedSpeedTextView.visibility = View.INVISIBLE
            holder.itemView.audioSpeedTextView.setTypeface(Typeface.DEFAULT)
            holder.itemView.audioSpeedTextView.setTextColor(Color.parseColor(popupTheme.speedTextColor))
        }
        // The listener gets the position from bind time, but the model is looked up with the
        // holder's adapter position when the tap happens.
        holder.itemView.setOnClickListener { speedClick.onSpeedClick(position, audioNarrationSpeedList[holder.adapterPosition]) }
    }

    // The row is inflated with attachToRoot set to false, because RecyclerView attaches it to the
    // parent itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.audio_speed_row,
                parent, false
            )
        )
    }

    interface NarrationSpeedsClick {
        fun onSpeedClick(position: Int, audioNarrationSpeedModel: AudioNarrationSpeedModel)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
