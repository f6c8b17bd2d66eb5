package com.rentalio.bookreader.views.audiobook

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.common.util.device.DeviceUtils
import com.rentalio.bookreader.views.audiobook.controllers.HDNarrationSpeedController
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar
import com.rentalio.commons.AccessibilityUtils
import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.Player

/**
 * Audio book control bar that takes its own clicks and listens for player events. Its views are
 * created in initAudioLayoutView.
 */
class CustomAudioBookPlayers : RelativeLayout, View.OnClickListener, Player.EventListener{

    /**
     * mContext, typeFace and audioVideoBookTheme must be assigned before initAudioLayoutView runs,
     * or reading them throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context
    private lateinit var audioController: RelativeLayout
lateinit var typeFace:Typeface
    private lateinit var progreesbar: ProgressBar
    private lateinit var audioSeekBar: AudioBookSeekBar
    /**
     * Index into the narration speed list. The default of 2 is the same index the speed label
     * reads below.
     */
    private var speedPosition: Int = 2
    lateinit var  audioVideoBookTheme : AudioVideoBookThemeVo

    /**
     * Inflates the controller layout that fits the device type and orientation, then wires up
     * the controls and applies the theme colours, fonts, texts and accessibility settings.
     */
    private fun initAudioLayoutView() {
        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout is chosen from the orientation at the time of this call.
        val orientation = resources.configuration.orientation
        val root: View
        // All three layouts must contain every id looked up below. A missing id makes findViewById
        // return null, and the first call on it throws.
        if (DeviceUtils.isMobile(mContext)) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Passing this as the root attaches the inflated views to this layout, so plain
                // findViewById calls below find them.
                root =
                    inflater.inflate(R.layout.custom_audio_book_controller_view_mob_land, this)


            } else {
                root = inflater.inflate(R.layout.custom_audio_book_controller_view, this)


            }
        } else {
            root = inflater.inflate(R.layout.custom_audio_book_controller_view_tab,this)

        }
        audioController = root.findViewById(R.id.audioControlRelativeLayout)

 // Only the "ar" and "hb" codes switch the controls to right-to-left. Any other value, including
 // an empty one, gets left-to-right.
 if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true) || SDKManager.getInstance().selectedLanguage.equals("hb", ignoreCase = true)) {
     audioController.layoutDirection = View.LAYOUT_DIRECTION_RTL
 } else {
     audioController.layoutDirection = View.LAYOUT_DIRECTION_LTR
 }
        audioSeekBar = root.findViewById(R.id.audioSeekBar)
        val progressDrawable = ContextCompat.getDrawable(mContext, R.drawable.audio_progress_drawable)

        // The drawable must exist or !! throws. Color.parseColor throws IllegalArgumentException
        // on a malformed theme colour.
        progressDrawable!!.setColorFilter(
                Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.sliderColor),
                PorterDuff.Mode.SRC_ATOP
        )


        audioSeekBar.progressDrawable = ContextCompat.getDrawable(
                mContext,
                R.drawable.audio_progress_drawable
        )

        progreesbar = root.findViewById(R.id.videoProgressbar)

        findViewById<TextView>(R.id.audioBookMarkTextViewView).setOnClickListener(this)
        findViewById<TextView>(R.id.audioBookMarkTextViewView).importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        findViewById<TextView>(R.id.audioBookMarkTextViewView).contentDescription = mContext.resources.getString(R.string.bookmark_talk_back)
        AccessibilityUtils.applyBookmarkAccessibility(findViewById<TextView>(R.id.audioBookMarkTextViewView))
        findViewById<TextView>(R.id.audioPlayPauseButtonTextView).setOnClickListener(this)
        findViewById<TextView>(R.id.audioForwardTextViewView).setOnClickListener(this)
        findViewById<TextView>(R.id.audioRewindTextView).setOnClickListener(this)
        findViewById<TextView>(R.id.audioSpeedTextView).setOnClickListener(this)

        findViewById<TextView>(R.id.nextAudioTextView).setOnClickListener(this)
        findViewById<TextView>(R.id.nextAudioTextView).importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        findViewById<TextView>(R.id.nextAudioTextView).contentDescription = mContext.resources.getString(R.string.next_audio_talk_back)
       AccessibilityUtils.applyButtonAccessibility(findViewById<TextView>(R.id.nextAudioTextView))

        findViewById<TextView>(R.id.previousAudioTextView).setOnClickListener(this)
        findViewById<TextView>(R.id.previousAudioTextView).importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        findViewById<TextView>(R.id.previousAudioTextView).contentDescription = mContext.resources.getString(R.string.previous_audio_talk_back)
        AccessibilityUtils.applyButtonAccessibility(findViewById<TextView>(R.id.previousAudioTextView))
        
        // These views are informational, not clickable, and are made reachable by screen readers.
        findViewById<TextView>(R.id.audioTitleTextView).importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        findViewById<TextView>(R.id.chapterOfTextView).importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        findViewById<TextView>(R.id.audioForwardTextViewView).importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        findViewById<TextView>(R.id.audioRewindTextView).importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        findViewById<TextView>(R.id.endTimeTextView).importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES

        findViewById<TextView>(R.id.audioPlayPauseButtonTextView).typeface = typeFace
        findViewById<TextView>(R.id.audioForwardTextViewView).typeface = typeFace
        findViewById<TextView>(R.id.audioRewindTextView).typeface = typeFace
        findViewById<TextView>(R.id.audioBookMarkTextViewView).typeface = typeFace
        findViewById<TextView>(R.id.nextAudioTextView).typeface = typeFace
        findViewById<TextView>(R.id.previousAudioTextView).typeface = typeFace

        // The text is a single glyph drawn with typeFace set above. The spoken label comes from
        // contentDescription, not the text.
        findViewById<TextView>(R.id.audioForwardTextViewView).text = "\u04b8"
        findViewById<TextView>(R.id.audioForwardTextViewView).contentDescription = mContext.resources.getString(R.string.forward_sec_talk_back)
        AccessibilityUtils.applyButtonAccessibility(findViewById<TextView>(R.id.audioForwardTextViewView))
        findViewById<TextView>(R.id.audioRewindTextView).text = "\u04b4"
        findViewById<TextView>(R.id.audioRewindTextView).contentDescription = mContext.resources.getString(R.string.rewind_sec_talk_back)
        AccessibilityUtils.applyButtonAccessibility(findViewById<TextView>(R.id.audioRewindTextView))
        findViewById<TextView>(R.id.audioForwardTextViewView).text = "\u04b8"
        findViewById<TextView>(R.id.audioRewindTextView).text = "\u04b4"

        findViewById<TextView>(R.id.audioBookMarkTextViewView).text = "\u04bc"
        findViewById<TextView>(R.id.audioBookMarkTextViewView).setTextColor(ContextCompat.getColor(context, R.color.kitaboo_main_color))

        findViewById<TextView>(R.id.audioSpeedTextView).text = convertString(HDNarrationSpeedController.getAudioNarrationSpeedList(mContext).get(speedPosition).speed)
        // The speed list must hold at least three entries, or get(2) throws
        // IndexOutOfBoundsException.
        findViewById<TextView>(R.id.audioSpeedTextView).text = HDNarrationSpeedController.getAudioNarrationSpeedList(mContext).get(2).speed
        findViewById<TextView>(R.id.audioSpeedTextView).contentDescription = mContext.resources.getString(R.string.audio_speed_talk_back)
        AccessibilityUtils.applyButtonAccessibility(findViewById<TextView>(R.id.audioSpeedTextView))

        findViewById<TextView>(R.id.previousAudioTextView).text = PlayerUIConstants.AUDIO_BOOK_PREV_CHAPTER
        mirrorText(findViewById<TextView>(R.id.previousAudioTextView))
        findViewById<TextView>(R.id.nextAudioTextView).text = PlayerUIConstants.AUDIO_BOOK_NEXT_CHAPTER
        mirrorText(findViewById<TextView>(R.id.nextAudioTextView))

        // Every theme colour must be a string Color.parseColor accepts, such as "#RRGGBB" or
        // "#AARRGGBB". One bad value throws and stops the rest of the styling.
        findViewById<TextView>(R.id.endTimeTextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.defaultTimetextColor))
        findViewById<TextView>(R.id.currentTimeTextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.currentTimetextColor))
        findViewById<TextView>(R.id.audioTitleTextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.chapterTitleColor))
        findViewById<TextView>(R.id.chapterOfTextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.chapterCountTextColor))
        findViewById<TextView>(R.id.nextAudioTextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.navigationArrowColor))
        findViewById<TextView>(R.id.previousAudioTextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.navigationArrowColor))
        findViewById<TextView>(R.id.audioPlayPauseButtonTextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.selectedIconColor))
        // This theme icon colour replaces the bookmark colour set a few lines above.
        findViewById<TextView>(R.id.audioBookMarkTextViewView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.iconColor))
        findViewById<TextView>(R.id.audioForwardTextViewView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.iconColor))
        findViewById<TextView>(R.id.audioRewindTextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.iconColor))
        findViewById<TextView>(R.id.audioSpeedTextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.iconColor))
        // The background must be set before the cast below, which reads it back.
        findViewById<TextView>(R.id.audioPlayPauseButtonTextView).setBackgroundResource(R.drawable.audio_play_circle)
        // The cast requires audio_play_circle to inflate to a GradientDrawable. Any other drawable
        // type throws ClassCastException.
        val backgroundSP = findViewById<TextView>(R.id.audioPlayPauseButtonTextView).background as GradientDrawable
        backgroundSP.setColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.selectedIconBg))
    }

}
