package com.rentalio.bookreader.views.audiobook

import app.common.util.device.DeviceUtils
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.media.AudioManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.rentalio.bookreader.views.audiobook.controllers.HDNarrationSpeedController
import com.rentalio.bookreader.views.audiobook.model.AudioNarrationSpeedModel
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar
import com.rentalio.commons.AccessibilityHelper
import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.Player

/**
 * Player control bar for audio books. One instance handles both its own clicks and player events.
 * Setup happens in initVideoLayoutView, not in the constructor.
 */
class CustomAudioBookPlayers : RelativeLayout, View.OnClickListener, Player.EventListener {
    lateinit var mContext: Context
    private lateinit var audioController: RelativeLayout
    private lateinit var audioSeekBar: AudioBookSeekBar
    private var mAudioManager: AudioManager? = null
    private lateinit var progreesbar: ProgressBar
    /**
     * Index into HDNarrationSpeedController.getAudioNarrationSpeedList. It chooses which speed
     * label is shown when the view is first built.
     */
    private var speedPosition = 2
    lateinit var typeFace: Typeface
    lateinit var audioVideoBookTheme: AudioVideoBookThemeVo

    /**
     * Builds and wires the controller UI. mContext, typeFace and audioVideoBookTheme must be
     * assigned first, or the lateinit reads throw UninitializedPropertyAccessException. Every
     * theme color string passed to Color.parseColor must be a valid color such as "#RRGGBB" or
     * "#AARRGGBB", or parseColor throws IllegalArgumentException partway through setup.
     */
    fun initVideoLayoutView() {
        val layoutinflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Phone and tablet use different controller layouts
        val inflatedView = if (DeviceUtils.isPhone(mContext)) {
            // Passing this as root attaches the layout to this view and returns this view itself,
            // so every later lookup searches the whole player. Calling initVideoLayoutView twice
            // would add a second copy of the controller.
            layoutinflater.inflate(R.layout.custom_video_book_controller_view, this)
        } else {
            layoutinflater.inflate(R.layout.custom_video_book_controller_view_tab, this)
        }

        audioController = inflatedView.findViewById(R.id.player_controller_layout)

        // The Kotlin equals(other, ignoreCase) extension returns false for a null receiver. A null
        // selectedLanguage therefore falls through to LTR rather than throwing.
        if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true) ||
            SDKManager.getInstance().selectedLanguage.equals("hb", ignoreCase = true)
        ) {
            audioController.layoutDirection = View.LAYOUT_DIRECTION_RTL
        } else {
            // The direction is set explicitly in both branches, so the controller does not take
            // its direction from the surrounding layout or locale.
            audioController.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
        // This runs before audioSeekBar is assigned below. Anything it calls must not read
        // audioSeekBar, or the lateinit read throws.
        updatePlayerButtonVisibility(true)
        audioSeekBar = inflatedView.findViewById(R.id.audioSeekBar)


        val audioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The manager is kept in a field for later use. onVolumeDown gets the local non-null
        // reference instead.
        mAudioManager = audioManager

        onVolumeDown(audioManager)

        (findViewById<View>(R.id.videoBookMarkImageView) as TextView).typeface = typeFace
        (findViewById<View>(R.id.videoBookMarkImageView) as TextView).text = "\u04bc"
        ((findViewById<View>(R.id.videoBookMarkImageView) as TextView)).contentDescription = mContext.resources.getString(
            R.string.bookmark_talk_back
        )
        // The content description is set before applyAccessibility, so it is already in place when
        // the helper runs. The icon glyph only renders correctly with typeFace applied.
        AccessibilityHelper.applyAccessibility(findViewById<View>(R.id.videoBookMarkImageView) as TextView)
        (findViewById<View>(R.id.videoBookMarkImageView) as TextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.onVideoPlayer.iconsColor))
        (findViewById<View>(R.id.videoForwardTextView) as TextView).typeface = typeFace
        (findViewById<View>(R.id.videoForwardTextView) as TextView).text = "\u04b8"
        ((findViewById<View>(R.id.videoForwardTextView) as TextView)).contentDescription = mContext.resources.getString(
            R.string.forward_sec_talk_back
        )
        AccessibilityHelper.applyAccessibility(findViewById<View>(R.id.videoForwardTextView) as TextView)
        (findViewById<View>(R.id.rewindVideoTextView) as TextView).typeface = typeFace
        (findViewById<View>(R.id.rewindVideoTextView) as TextView).text = "\u04b4"
        ((findViewById<View>(R.id.rewindVideoTextView) as TextView)).contentDescription = mContext.resources.getString(
            R.string.rewind_sec_talk_back
        )
        AccessibilityHelper.applyAccessibility(findViewById<View>(R.id.rewindVideoTextView) as TextView)

        val controllerParent = findViewById<RelativeLayout>(R.id.controller_parent)

        setRTLDirection(controllerParent)



        (findViewById<View>(R.id.backButtonTextView) as TextView).typeface = typeFace
        (findViewById<View>(R.id.backButtonTextView) as TextView).contentDescription = mContext.resources.getString(
            R.string.back_talk_back
        )
        AccessibilityHelper.applyAccessibility(findViewById<View>(R.id.backButtonTextView) as TextView)
        (findViewById<View>(R.id.backButtonTextView) as TextView).text = "\u02c2"

        (findViewById<View>(R.id.btn_sound) as TextView).typeface = typeFace
        (findViewById<View>(R.id.fullscreen) as TextView).typeface = typeFace
        (findViewById<View>(R.id.fullscreen) as TextView).contentDescription = mContext.resources.getString(
            R.string.orientation_talk_back
        )
        AccessibilityHelper.applyAccessibility(findViewById<View>(R.id.fullscreen) as TextView)

        (findViewById<View>(R.id.videoCCTextView) as TextView).typeface = typeFace
        (findViewById<View>(R.id.videoCCTextView) as TextView).text = PlayerUIConstants.CC_SUBTITLE_VIDEO_IC_TEXT

        (findViewById<View>(R.id.videoMoreTextView) as TextView).typeface = typeFace
        (findViewById<View>(R.id.videoMoreTextView) as TextView).contentDescription = mContext.resources.getString(R.string.more_options_talk_back)
        AccessibilityHelper.applyAccessibility(findViewById<View>(R.id.videoMoreTextView) as TextView)
        (findViewById<View>(R.id.videoMoreTextView) as TextView).text = PlayerUIConstants.TB_MENU_ICON
        mirrorText((findViewById<View>(R.id.btn_sound) as TextView))
        (findViewById<View>(R.id.prevPosVideoTextView) as TextView).typeface = typeFace
        (findViewById<View>(R.id.nextChapVideoTextView) as TextView).typeface = typeFace
        (findViewById<View>(R.id.nextChapVideoTextView) as TextView).importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        (findViewById<View>(R.id.nextChapVideoTextView) as TextView).contentDescription = mContext.resources.getString(
            R.string.next_video_talk_back
        )
        AccessibilityHelper.applyAccessibility(findViewById<View>(R.id.nextChapVideoTextView) as TextView)
        (findViewById<View>(R.id.videoPlayPauseTextView) as TextView).typeface = typeFace
        (findViewById<View>(R.id.prevVideoTextView) as TextView).typeface = typeFace
        (findViewById<View>(R.id.videoNextTextView) as TextView).typeface = typeFace

        (findViewById<View>(R.id.videoNextTextView) as TextView).contentDescription = mContext.resources.getString(
            R.string.next_video_talk_back
        )
        AccessibilityHelper.applyAccessibility(findViewById<View>(R.id.videoNextTextView) as TextView)

        (findViewById<View>(R.id.prevVideoTextView) as TextView).text = PlayerUIConstants.PREV_VIDEO_PLAY_IC_TEXT
        (findViewById<View>(R.id.videoNextTextView) as TextView).text = PlayerUIConstants.NEXT_VIDEO_PLAY_IC_TEXT
        (findViewById<View>(R.id.prevPosVideoTextView) as TextView).text = PlayerUIConstants.AUDIO_BOOK_PREV_CHAPTER

        mirrorText((findViewById<View>(R.id.prevPosVideoTextView) as TextView))
        ((findViewById<View>(R.id.prevPosVideoTextView) as TextView)).importantForAccessibility =
            View.IMPORTANT_FOR_ACCESSIBILITY_YES
        ((findViewById<View>(R.id.prevPosVideoTextView) as TextView)).contentDescription = mContext.resources.getString(
            R.string.previous_video_talk_back
        )
        AccessibilityHelper.applyAccessibility(findViewById<TextView>(R.id.prevPosVideoTextView))
        (findViewById<View>(R.id.nextChapVideoTextView) as TextView).text = PlayerUIConstants.AUDIO_BOOK_NEXT_CHAPTER
        mirrorText((findViewById<View>(R.id.nextChapVideoTextView) as TextView))
        progreesbar = inflatedView.findViewById(R.id.videoProgressbar)
        // This rebinds the same view that was looked up after the layout was inflated. The custom
        // progress drawable is applied to it right after.
        audioSeekBar = inflatedView.findViewById(R.id.audioSeekBar)
        audioSeekBar.progressDrawable = ContextCompat.getDrawable(mContext, R.drawable.audio_progress_drawable)
        // speedPosition is used directly as a list index, so the speed list must hold at least
        // speedPosition + 1 entries. Every entry must be an AudioNarrationSpeedModel, or the cast
        // throws ClassCastException.
        var speedModel: AudioNarrationSpeedModel =
            HDNarrationSpeedController.getAudioNarrationSpeedList(mContext)[speedPosition] as AudioNarrationSpeedModel
        (findViewById<View>(R.id.videoSpeedTextView) as TextView).text = convertString(speedModel.speed)

        (findViewById<View>(R.id.videoEndTime) as TextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.onVideoPlayer.textColor))
        (findViewById<View>(R.id.videoStartTime) as TextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.onVideoPlayer.textColor))
        (findViewById<View>(R.id.videoTitleTextView) as TextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.chapterTitleColor))
        (findViewById<View>(R.id.chapterOfVideoTextView) as TextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.chapterCountTextColor))
        (findViewById<View>(R.id.nextChapVideoTextView) as TextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.navigationArrowColor))
        (findViewById<View>(R.id.prevPosVideoTextView) as TextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.navigationArrowColor))
        (findViewById<View>(R.id.videoPlayPauseTextView) as TextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.onVideoPlayer.iconsColor))
        (findViewById<View>(R.id.videoForwardTextView) as TextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.onVideoPlayer.iconsColor))
        (findViewById<View>(R.id.rewindVideoTextView) as TextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.onVideoPlayer.iconsColor))
        (findViewById<View>(R.id.videoSpeedTextView) as TextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.onVideoPlayer.iconsColor))
        // Every control shares this one listener, so onClick has to tell the controls apart by the
        // clicked view. A control left out of this list will not respond to taps.
        findViewById<View>(R.id.videoBookMarkImageView).setOnClickListener(this)
        findViewById<View>(R.id.videoSpeedTextView).setOnClickListener(this)
        findViewById<View>(R.id.btn_sound).setOnClickListener(this)
        findViewById<View>(R.id.prevPosVideoTextView).setOnClickListener(this)
        findViewById<View>(R.id.nextChapVideoTextView).setOnClickListener(this)
        findViewById<View>(R.id.videoPlayPauseTextView).setOnClickListener(this)
        findViewById<View>(R.id.rewindVideoTextView).setOnClickListener(this)
        findViewById<View>(R.id.videoForwardTextView).setOnClickListener(this)
        findViewById<View>(R.id.backButtonTextView).setOnClickListener(this)
        findViewById<View>(R.id.fullscreen).setOnClickListener(this)
        findViewById<View>(R.id.videoCCTextView).setOnClickListener(this)
        findViewById<View>(R.id.prevVideoTextView).setOnClickListener(this)
        findViewById<View>(R.id.videoMoreTextView).setOnClickListener(this)
    }
}
