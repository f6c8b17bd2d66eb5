package com.rentalio.bookreader.views.audiobook

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rentalio.bookreader.views.audiobook.adapter.VideoCCAndFrameAdapter
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.Player
import java.util.ArrayList

class CustomAudioBookPlayers : RelativeLayout, View.OnClickListener, Player.EventListener {
    lateinit var mContext: Context
    lateinit var audioVideoBookTheme: AudioVideoBookThemeVo
    var currentSubtitlePos = 0
    var currentQualityPos = 1
    var currentAudioPos = 0
    private var isSubsTitleOn = false
    /**
     * Shows the bottom pop-up for choosing the audio language, the video quality or the subtitle.
     *
     * @param viewType 0 for audio language, 1 for quality, any other value for subtitles
     * @param dataList Entries to choose from
     * @param currentPos Position selected when the pop-up opens
     */
    internal fun
            navigateVideoCcFrameUpPopUp(viewType: Int, dataList: ArrayList<String>, currentPos: Int) {
        val dialog = Dialog(mContext, R.style.Theme_Dialog)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val layoutView = View.inflate(mContext, R.layout.cc_videoframe_pop_up_layout, null)
        val dw = ColorDrawable(Color.TRANSPARENT)
        // Leaves a transparent margin of 20 px on every side of the dialog.
        val inset = InsetDrawable(dw, 20)
        dialog.window?.setBackgroundDrawable(inset)
        dialog.setContentView(layoutView)
        dialog.setCanceledOnTouchOutside(true)
        val titleSpeedTextView = layoutView.findViewById(R.id.speedTitleTextView) as TextView
        // Color.parseColor throws IllegalArgumentException if a theme color string is malformed.
        titleSpeedTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer
                .allPopups.popup.titleTextColor))
        // viewType 0 and the subtitle types share the "Select Language" title.
        titleSpeedTextView.text = if (viewType == 1) "Quality" else "Select Language"
        // Only viewType 2 shows the subtitle switch. Other values outside 0 and 1 still reach the
        // subtitle branch on Apply, using the stored switch state.
        if (viewType == 2) {
            val switchCompat = layoutView.findViewById(R.id.switch_cc) as SwitchCompat
            val ccLabel = layoutView.findViewById(R.id.ccStatus) as TextView
            val llSubtitlesLayout = layoutView.findViewById(R.id.llSubtitleLayout) as LinearLayout
            // A negative attribute means "not checked". The first matching state wins, so
            // unchecked gives a white thumb and a gray track.
            val states = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked))
            val thumbColors = intArrayOf(Color.WHITE, ContextCompat.getColor(mContext, R.color.kitaboo_main_color))
            val trackColors = intArrayOf(Color.GRAY, resources.getColor(R.color.transparent_kitaboo_main_color))
            DrawableCompat.setTintList(DrawableCompat.wrap(switchCompat.thumbDrawable), ColorStateList(states, thumbColors))
            DrawableCompat.setTintList(DrawableCompat.wrap(switchCompat.trackDrawable), ColorStateList(states, trackColors))
            // The checked state is set before the listener is attached, so it does not fire for
            // the initial value.
            switchCompat.isChecked = isSubsTitleOn
            ccLabel.text = if (isSubsTitleOn) "ON" else "OFF"
            llSubtitlesLayout.visibility = View.VISIBLE
            // This flips isSubsTitleOn at once, so the new state stays even when the dialog is
            // cancelled and no subtitle change is applied.
            switchCompat.setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isChecked) {
                    isSubsTitleOn = true
                    switchCompat.isChecked = true
                } else {
                    isSubsTitleOn = false
                    switchCompat.isChecked = false
                }
                ccLabel.text = if (isSubsTitleOn) "ON" else "OFF"
            }
        }
        val rvSpeedData = layoutView.findViewById(R.id.speedRecyclerView) as RecyclerView
        val btnCancel = layoutView.findViewById(R.id.cancelSpeedButton) as Button
        btnCancel.contentDescription = mContext.resources.getString(R.string.cancel_talk_back)
        btnCancel.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.textColor))
        btnCancel.setBackgroundResource(R.drawable.roundedwhitebuttons)
        // Same assumption: roundedwhitebuttons must be a GradientDrawable.
        val drawable = (btnCancel.background as GradientDrawable)
        drawable.setStroke(3, Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.borderColor))

        val btnApply = layoutView.findViewById(R.id.applySpeedButton) as Button
        btnApply.contentDescription = mContext.resources.getString(R.string.apply_talk_back)
        btnApply.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.textColor))
        btnApply.setBackgroundColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background))
        btnApply.setBackgroundResource(R.drawable.blue_rounded_square)
        // The cast assumes blue_rounded_square inflates to a GradientDrawable; any other drawable
        // type throws ClassCastException.
        val drawableApply = (btnApply.background as GradientDrawable)
        drawableApply.setColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background))
        rvSpeedData.layoutManager = LinearLayoutManager(mContext)
        val speedLineAdapter = VideoCCAndFrameAdapter(this@CustomAudioBookPlayers, dataList, currentPos, audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup)
        rvSpeedData.adapter = speedLineAdapter
        // A click only moves the highlight. Nothing is applied until Apply reads selectedPosition.
        speedLineAdapter.setOnClick { speedLineAdapter.notifyDataSetChanged() }
        btnCancel.setOnClickListener { dialog.dismiss() }
        btnApply.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                when (viewType) {
                    0 -> {
                        currentAudioPos = speedLineAdapter.selectedPosition
                        com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController.changeAudioLanguage(currentAudioPos)
                    }

                    1 -> {
                        currentQualityPos = speedLineAdapter.selectedPosition
                        HDKitabooAudioBookController.changeQuality(currentQualityPos)
                    }

                    else -> {
                        // With subtitles off, the chosen row is ignored and currentSubtitlePos
                        // keeps its previous value.
                        if (isSubsTitleOn) {
                            currentSubtitlePos = speedLineAdapter.selectedPosition
                            HDKitabooAudioBookController.changeSubtitle(currentSubtitlePos)
                        } else setSubtitleOff()
                    }
                }
                dialog.dismiss()
            }
        })
        dialog.setCanceledOnTouchOutside(true)
        // The !! throws if the dialog has no window. Gravity must be set before show() to place
        // the pop-up at the bottom.
        dialog.window?.attributes!!.gravity = Gravity.BOTTOM
        dialog.show()
    }
}
