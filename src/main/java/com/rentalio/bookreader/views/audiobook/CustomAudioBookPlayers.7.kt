package com.rentalio.bookreader.views.audiobook

import app.core.device.util.DeviceUtils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.theme.AllPopups
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.commons.AccessibilityUtils
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.commons.utils.Utils
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

class CustomAudioBookPlayers(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs),
    View.OnClickListener, Player.EventListener {

    private var simpleExoPlayer: SimpleExoPlayer? = null
    lateinit var audioVideoBookTheme: AudioVideoBookThemeVo
    lateinit var mContext: Context
    private var selectedMode = 0

    /** Shows the popup in which the user picks hours and minutes for the sleep timer. */
    private fun openCustomTimerPopUp(sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener) {
        var dialog = Dialog(mContext, R.style.Theme_Dialog)
        val view: View
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (DeviceUtils.isMobile(mContext)) {
            view = View.inflate(mContext, R.layout.audio_custom_timer_pop_up_layout_mobile, null)
        } else {
            // On tablets this replaces the dialog, so the no-title feature requested above applies
            // only to the mobile dialog.
            dialog = Dialog(mContext, R.style.Theme_timer_Dialog_tab)
            view = View.inflate(mContext, R.layout.audio_custom_timer_pop_up_layout_tab, null)
        }
        // Leaves a 20 px transparent margin around the popup content.
        val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 20)
        dialog.window?.setBackgroundDrawable(inset)
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(true)
        val speedTitleTextView = view.findViewById<TextView>(R.id.tvTimer)
        setTextDirection(speedTitleTextView)
        val allPopups: AllPopups = audioVideoBookTheme.audioVideoBookPlayer.allPopups
        speedTitleTextView.setTextColor(Color.parseColor(allPopups.popup.titleTextColor))

        val constraintLayout = view.findViewById<ConstraintLayout>(R.id.clCustomTimer)
        val hours = view.findViewById<NumberPicker>(R.id.npHours)
        val mins = view.findViewById<NumberPicker>(R.id.npMinutes)

        // Ranges are set before the stored values so those values are read against these bounds.
        hours.maxValue = 24
        hours.minValue = 0

        mins.maxValue = 60
        mins.minValue = 0

        // If nothing is stored yet, both pickers start at 0.
        hours.value = Utils.getSharedPreferenceIntValue(mContext, "sleep_hours", "sleep_hours", 0)
        mins.value = Utils.getSharedPreferenceIntValue(mContext, "sleep_mins", "sleep_mins", 0)
        val hrUpBtn = view.findViewById<ImageView>(R.id.ivHrUp)
        val hrDownBtn = view.findViewById<ImageView>(R.id.ivHrDown)
        val minDownBtn = view.findViewById<ImageView>(R.id.ivMinDown)
        val minUpBtn = view.findViewById<ImageView>(R.id.ivMinUp)

        hrUpBtn.contentDescription = mContext.resources.getString(R.string.hour_up_talk_back)
        AccessibilityUtils.applyAccessibility(hrUpBtn)

        hrDownBtn.contentDescription = mContext.resources.getString(R.string.hour_up_talk_back)
        AccessibilityUtils.applyAccessibility(hrDownBtn)

        minDownBtn.contentDescription =
            mContext.resources.getString(R.string.minutes_down_talk_back)
        AccessibilityUtils.applyAccessibility(minDownBtn)

        minUpBtn.contentDescription =
            mContext.resources.getString(R.string.minutes_up_talk_back)
        AccessibilityUtils.applyAccessibility(minUpBtn)

        hrDownBtn.setOnClickListener { hours.value = hours.value - 1
            // The new value is added to the description so TalkBack reads the current count after
            // each tap.
            hrDownBtn.contentDescription=mContext.resources.getString(R.string.hour_up_talk_back)+""+hours.value}
        hrUpBtn.setOnClickListener { hours.value = hours.value + 1
            hrUpBtn.contentDescription=mContext.resources.getString(R.string.hour_up_talk_back)+""+hours.value}
        minDownBtn.setOnClickListener { mins.value = mins.value - 1
            minDownBtn.contentDescription=mContext.resources.getString(R.string.minutes_down_talk_back)+""+mins.value}
        minUpBtn.setOnClickListener { mins.value = mins.value + 1
            minUpBtn.contentDescription=mContext.resources.getString(R.string.minutes_up_talk_back)+""+mins.value}

        val cancelBtn = view.findViewById<Button>(R.id.cancelTimerButton)

        cancelBtn.contentDescription = mContext.resources.getString(R.string.cancel_talk_back)
        val cancelAudio = audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel
        cancelBtn.setTextColor(Color.parseColor(cancelAudio.textColor))
        cancelBtn.setBackgroundResource(R.drawable.roundedwhitebuttons)
        // The cast only works while the drawable resource is a shape; any other drawable throws
        // ClassCastException.
        val cb = cancelBtn.getBackground() as GradientDrawable
        cb.setStroke(3, Color.parseColor(cancelAudio.borderColor)) //Width, color

        val okBtn = view.findViewById<Button>(R.id.applyTimerButton)
        val mainButton = audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main
        okBtn.setTextColor(Color.parseColor(mainButton.textColor))
        okBtn.setBackgroundColor(Color.parseColor(mainButton.background))
        // This background replaces the color set on the line above, and the shape is then
        // recolored below.
        okBtn.setBackgroundResource(R.drawable.blue_rounded_square)
        okBtn.contentDescription = mContext.resources.getString(R.string.set_timer_talk_back)
        val db = okBtn.getBackground() as GradientDrawable
        db.setColor(Color.parseColor(mainButton.background))

        // Cancel only closes the dialog; it saves nothing and sets no timer.
        cancelBtn.setOnClickListener(CancelTimerClickListener(dialog))
        // Becomes true once the apply button has been touched.
        val allowDecimal = Ref.BooleanRef()
        allowDecimal.element = false
        okBtn.setOnTouchListener(TimerTouchListener(allowDecimal))
        okBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Duration and position are compared as "HH:MM:SS" strings, so they count as equal
                // within the same second. For example, 3,725,400 ms gives 1 h, 62 − 60 = 2 min and
                // 3,725 − 3,720 = 5 s, which is "01:02:05". If there is no player, a
                // NullPointerException is thrown out of this click.
                var duration =
                    String.format(
                        "%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(
                            simpleExoPlayer?.duration ?: throw NullPointerException()
                        ),
                        TimeUnit.MILLISECONDS.toMinutes(
                            simpleExoPlayer?.duration ?: throw NullPointerException()
                        ) - TimeUnit.HOURS.toMinutes(
                            TimeUnit.MILLISECONDS.toHours(
                                simpleExoPlayer?.duration ?: throw NullPointerException()
                            )
                        ),
                        TimeUnit.MILLISECONDS.toSeconds(
                            simpleExoPlayer?.duration ?: throw NullPointerException()
                        ) - TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes(
                                simpleExoPlayer?.duration ?: throw NullPointerException()
                            )
                        )
                    )
                var currentTime: String =
                    String.format(
                        "%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(
                            simpleExoPlayer?.currentPosition ?: throw NullPointerException()
                        ),
                        TimeUnit.MILLISECONDS.toMinutes(
                            simpleExoPlayer?.currentPosition ?: throw NullPointerException()
                        ) - TimeUnit.HOURS.toMinutes(
                            TimeUnit.MILLISECONDS.toHours(
                                simpleExoPlayer?.currentPosition ?: throw NullPointerException()
                            )
                        ),
                        TimeUnit.MILLISECONDS.toSeconds(
                            simpleExoPlayer?.currentPosition ?: throw NullPointerException()
                        ) - TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes(
                                simpleExoPlayer?.currentPosition ?: throw NullPointerException()
                            )
                        )
                    )
                // No timer is set once playback has reached the end.
                if (duration == currentTime) {
                    // The error callback fires only after a touch on the apply button has set the
                    // flag. A click with no touch just closes the dialog.
                    if (allowDecimal.element) {
                        sleepTimerSetListener.onSleepTimeSetError()
                    }
                    dialog.dismiss()
                } else {
                    // selectedMode is saved under "position" before the timer starts.
                    Utils.insertSharedPrefernceIntValues(mContext, "position", "position", selectedMode)
                    sleepTimerSetListener.isTimeSet(true)
                    // Seconds are always 0, so the timer runs in whole minutes.
                    setSleepTimer(
                        hours.value,
                        mins.value,
                        0,
                        sleepTimerSetListener
                    )
                    dialog.dismiss()
                }
            }
        })
        dialog.setCanceledOnTouchOutside(true)
        // The !! throws if the dialog has no window at this point.
        dialog.window?.attributes!!.gravity = Gravity.BOTTOM
        // An "ar" or "hb" selected language, in any letter case, mirrors the popup layout to
        // right-to-left.
        if (SDKManager.getInstance().getSelectedLanguage()
                .equals("ar", ignoreCase = true) || SDKManager.getInstance()
                .getSelectedLanguage().equals("hb", ignoreCase = true)
        ) {
            dialog.getWindow()?.getDecorView()?.setLayoutDirection(
                View.LAYOUT_DIRECTION_RTL
            )
        } else {
            dialog.getWindow()?.getDecorView()?.setLayoutDirection(
                View.LAYOUT_DIRECTION_LTR
            )
        }
        dialog.show()
    }
}

/**
 * Every branch returns false, so the touch is never consumed and the button's click listener still
 * runs. Up, cancel and hover-enter set the flag, and nothing resets it to false.
 */
class TimerTouchListener(allowDecimal1: Ref.BooleanRef) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?) = when (event?.action) {
        MotionEvent.ACTION_HOVER_ENTER -> {
            allowDecimal1.element = true
            false
        }
        MotionEvent.ACTION_CANCEL -> {
            allowDecimal1.element = true
            false
        }
        MotionEvent.ACTION_UP->{
            allowDecimal1.element = true
            false
        }

        else -> false
    }

    /**
     * Holds the same BooleanRef that the popup's click handler reads.
     */
    var allowDecimal1: Ref.BooleanRef = allowDecimal1

}

class CancelTimerClickListener(dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) = dialog.dismiss()

    /**
     * Kept so the click can close the same dialog that was passed in.
     */
    var dialog: Dialog = dialog

}
