package com.rentalio.bookreader.views.audiobook

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.rentalio.bookreader.views.audiobook.controllers.HDAudioBookMarkController
import com.rentalio.bookreader.views.audiobook.model.HDAudioBookModel
import com.rentalio.bookreader.views.audiobook.model.HDVideoBookModel
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar
import com.rentalio.commons.AccessibilityHelper
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.customui.datamodel.BookMarkVO
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import java.util.ArrayList

/**
 * Audio/video book player view. It handles its own clicks and player events, and keeps one player
 * shared by the seek bar and the bookmark popup.
 */
class CustomAudioBookPlayers : RelativeLayout, View.OnClickListener, Player.EventListener {

    lateinit var hdAudioBookModel: HDAudioBookModel
    lateinit var hdVideoBookModel: HDVideoBookModel
    lateinit var mContext: Context
    private var isMediaAudio: Boolean = false
    private var playingChapterPosition: Int = 0


    lateinit var audioVideoBookTheme: AudioVideoBookThemeVo

    private var simpleExoPlayer: SimpleExoPlayer? = null

    private var bookMarkVOs: ArrayList<BookMarkVO>? = null
    private lateinit var audioSeekBar: AudioBookSeekBar

    /**
     * Needs simpleExoPlayer to be set, because the max below dereferences it with !!.
     */
    private fun initSeekBar() {
        audioSeekBar.requestFocus()
        audioSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The seek bar works in seconds, the player in milliseconds
                if (fromUser) {
                    simpleExoPlayer?.seekTo(progress * 1000L)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        audioSeekBar.progress = 0
        // The max is in whole seconds, truncated. For example, a duration of 125900 ms gives 125.
        audioSeekBar.max = simpleExoPlayer!!.duration.toInt() / 1000
        audioSeekBar.setTickMarkCount(bookMarkVOs)
    }

    /**
     * Shows the add-bookmark popup. progress is the time text to display, and currentTime is the
     * position in milliseconds.
     */
    private fun navigateToBookMarkPopUp(progress: String, currentTime: Int) {

        // Nothing is shown when there is no player.
        simpleExoPlayer?.let {

            val builder = Dialog(mContext, R.style.Theme_Dialog)
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE)

            val view = View.inflate(mContext, R.layout.audio_bookmark_dialog_layout, null)

            val colorDrawable = ColorDrawable(Color.TRANSPARENT)
            val insetDrawable = InsetDrawable(colorDrawable, 20)
            builder.window?.setBackgroundDrawable(insetDrawable)
            builder.setContentView(view)
            builder.setCanceledOnTouchOutside(true)

            val bookMarkTextView = view.findViewById<TextView>(R.id.bookMarkTextView)
            setTextDirection(bookMarkTextView)
            bookMarkTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.titleTextColor))

            val bookMarkEditText = view.findViewById<EditText>(R.id.audioBookMarkEditText)
            setTextDirection(bookMarkEditText)
            bookMarkEditText.setHintTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.hintTextColor))
            bookMarkEditText.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.inputTextColor))

            val btnCancel = view.findViewById<Button>(R.id.cancelBookMarkButton)
            btnCancel.contentDescription = mContext.resources.getString(R.string.cancel_talk_back)
            AccessibilityHelper.enableAccessibility(btnCancel)
            btnCancel.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.textColor))
            btnCancel.setBackgroundResource(R.drawable.roundedwhitebuttons)
            (btnCancel.background as GradientDrawable).setStroke(
                3,
                Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.borderColor)
            )

            val btnAdd = view.findViewById<Button>(R.id.addBookMarkButton)

            btnAdd.setBackgroundColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background))
            btnAdd.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.textColor))
            // Setting the resource replaces the earlier background, so the theme colour is applied
            // again on the shape below.
            btnAdd.setBackgroundResource(R.drawable.blue_rounded_square)
            (btnAdd.background as GradientDrawable).setColor(
                Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background)
            )

            val txtDuration = view.findViewById<TextView>(R.id.audioBookMarkDurationTextView)
            txtDuration.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.timeTextColor))

            if (isMediaAudio) {
                // Position 0 and position 1 both pick the first entry. Any other position N picks
                // entry N-1.
                bookMarkEditText.setText(hdAudioBookModel.toc[if (playingChapterPosition == 0) 0 else playingChapterPosition - 1].name)
            } else {
                bookMarkEditText.setText(hdVideoBookModel.content[if (playingChapterPosition == 0) 0 else playingChapterPosition - 1].title)
            }

            // This is read from the prefilled title, before the user can edit it.
            btnAdd.contentDescription = mContext.resources.getString(R.string.add_bookmark_talk_back) + bookMarkEditText.text.toString()
            AccessibilityHelper.enableAccessibility(btnAdd)
            bookMarkEditText.requestFocus()

            txtDuration.text = this.convertString(progress).toString()
            txtDuration.text = progress
            txtDuration.contentDescription = mContext.resources.getString(R.string.bookmark_duration_talk_back) + progress
            AccessibilityHelper.enableAccessibility(txtDuration)
            btnCancel.setOnClickListener {
                builder.dismiss()

            }

            btnAdd.setOnClickListener {
                // The folio lookup takes whole seconds, and integer division drops the remainder.
                // For example, 75500 ms gives 75.
                HDAudioBookMarkController.addBookMark(bookMarkEditText.text.toString(), fetchFolioFromTime(currentTime/1000), currentTime)
                builder.dismiss()
            }

            val wmlp = builder.window?.attributes

            // Throws if the dialog has no window.
            wmlp!!.gravity = Gravity.BOTTOM
            // "ar" and "hb" match case-insensitively and get right-to-left layout. Every other
            // language gets left-to-right.
            if (SDKManager.getInstance().selectedLanguage.equals("ar", true) || SDKManager.getInstance().selectedLanguage.equals("hb", true)) {
                builder.window?.decorView?.layoutDirection = View.LAYOUT_DIRECTION_RTL;
            } else {
                builder.window?.decorView?.layoutDirection = View.LAYOUT_DIRECTION_LTR;
            }

            builder.show()
        }
    }

}
