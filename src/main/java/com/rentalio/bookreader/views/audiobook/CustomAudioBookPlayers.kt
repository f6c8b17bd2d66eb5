/*
 * Implements an audio-book and video-book player as a RelativeLayout that inflates one of several
 * controller layouts, binds to AudioBookService to obtain its SimpleExoPlayer and
 * DefaultTrackSelector, and listens to that player's events. The four-argument constructor
 * inflates the audio or the video controls. initAudio or initVideo then stores the media,
 * bookmarks and chapter model and starts and binds the service, and onServiceConnected registers
 * this view as the player listener. The first ready state runs onMediaReady, which restores
 * position, speed and play state, and then prepareVideoData, which reads the track groups into the
 * language, quality and subtitle lists. Chapter position, bookmarks and the sleep timer live in
 * fields and in values stored with the Utils preference helpers, and the helper listener classes
 * at the end open the choice pop-ups from the more-options menu.
 */
package com.rentalio.bookreader.views.audiobook

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Typeface
import android.media.AudioManager
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.model.AudioSleepTimerModel
import com.rentalio.bookreader.views.audiobook.model.FolioTimeIndex
import com.rentalio.bookreader.views.audiobook.model.HDAudioBookModel
import com.rentalio.bookreader.views.audiobook.model.HDVideoBookModel
import com.rentalio.bookreader.views.audiobook.services.AudioBookService
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar
import com.rentalio.commons.renderClient.bus.RxBus
import com.rentalio.commons.utils.Utils
import com.rentalio.customui.datamodel.BookMarkVO
import com.rentalio.epubreader.R
import com.rentalio.epubreader.database.DatabaseManager
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.util.Assertions
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import app.common.device.util.DeviceUtils
import com.rentalio.bookreader.views.audiobook.controllers.HDNarrationSpeedController
import com.rentalio.commons.AccessibilityUtils
import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.commons.sdkDatamodel.SDKManager
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.view.Gravity
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import com.rentalio.bookreader.views.audiobook.controllers.HDAudioBookMarkController
import java.util.ArrayList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rentalio.bookreader.views.audiobook.adapter.NarrationSpeedAdapter
import android.content.res.ColorStateList
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.rentalio.bookreader.views.audiobook.adapter.VideoCCAndFrameAdapter
import android.os.Looper
import com.google.android.exoplayer2.ui.PlayerView
import java.util.concurrent.TimeUnit
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.NumberPicker
import androidx.constraintlayout.widget.ConstraintLayout
import com.rentalio.bookreader.views.audiobook.theme.AllPopups
import kotlin.jvm.internal.Ref
import com.rentalio.bookreader.views.audiobook.adapter.SleepTimerAdapter
import android.provider.Settings
import com.rentalio.commons.renderClient.action.PlayMediaAction
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import android.content.ComponentName
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.widget.PopupMenu
import android.widget.PopupWindow
import com.rentalio.bookreader.views.audiobook.views.AudioBookMarkFragment
import com.rentalio.bookreader.views.audiobook.views.AudioChaptersFragment
import com.rentalio.commons.renderClient.action.ChapterChangedAction
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import com.rentalio.bookreader.views.audiobook.model.AudioNarrationSpeedModel
import android.widget.Toast
import com.rentalio.commons.renderClient.action.NextChapterAction
import com.google.android.exoplayer2.ExoPlaybackException
import java.io.File
import org.apache.commons.io.FilenameUtils
import com.rentalio.commons.renderClient.action.ChapterChangeAction
import com.google.android.exoplayer2.PlaybackParameters
import com.rentalio.bookreader.views.audiobook.model.Content
import com.rentalio.bookreader.views.audiobook.model.TocItem
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import java.util.Formatter
import java.util.Locale

/**
 * Serves both as the player's view and as its ExoPlayer event listener. Every control click goes
 * through onClick, and player state arrives in onPlayerStateChanged once onServiceConnected has
 * added this instance as a listener. Almost all playback methods dereference simpleExoPlayer with
 * !!, so they may run only after the service connection has delivered the player.
 */
class CustomAudioBookPlayers : RelativeLayout, View.OnClickListener, Player.EventListener {
    /**
     * Handed over by the bound service in onServiceConnected and null until then. Seeks and play
     * state set here act on the player obtained from the service.
     */
    private var simpleExoPlayer: SimpleExoPlayer? = null
    /**
     * Index of the sleep-timer option last tapped in openSleepTimer. The apply buttons of both
     * timer dialogs write it to the "position" preference.
     */
    private var selectedMode = 0
    /**
     * One-based number of the chapter that contains the current position, so the model entry sits
     * at index playingChapterPosition - 1. A value of 0 means no chapter has matched yet, which is
     * why several lookups map 0 to index 0 instead of subtracting one.
     */
    private var playingChapterPosition = 0
    /**
     * Last state passed to setPlayPause. The progress runnable posted by setProgress keeps
     * rescheduling itself only while this is true.
     */
    private var isPlaying = false
    /**
     * Root of the inflated controls, found under different ids in the audio and video layouts. Its
     * layout direction switches to right-to-left for the languages "ar" and "hb".
     */
    private lateinit var audioController: RelativeLayout
    private lateinit var progreesbar: ProgressBar
    /**
     * Passed unchanged to the service, both in the start intent and in PlayMediaAction.
     */
    private var isOnlineVideoPlaying = false
    /**
     * Full-screen toggle state, read and flipped by setFullScreenforVideo. setFullScreenValue lets
     * the owner overwrite it from outside.
     */
    private var mIsFullScreenClicked = false
    /**
     * Media location. Its last path segment becomes fileName for bookmarks, and onDestroyCalled
     * derives an "_encrypt" sibling file path from it.
     */
    private var mMediaUrl = ""
    private var audioImageUrl = ""
    /**
     * Kept so that onDestroyCalled stops the same service that startBoundService started.
     */
    private var intent: Intent? = null
    /**
     * Chooses between the audio and the video branch everywhere: which model, which view ids and
     * which bus actions are used.
     */
    private var isMediaAudio = false
    private var mAudioBookService: AudioBookService? = null
    private var fileName: String? = null
    private var bookId : Long = 0
    /**
     * Track lists built by prepareVideoData: audio labels, subtitle labels and "<height>p" quality
     * entries. They stay null until initVideo resets all three to empty lists, and the option
     * pop-ups read them with !!.
     */
    internal var _audioList: ArrayList<String>? = null
    internal var _ccList: ArrayList<String>? = null
    internal var _videoFrameList: ArrayList<String>? = null
    /**
     * Audio track group index chosen by the user. initVideo restores it from the
     * AUDIO_TRACK_<bookId> preference, and changeAudioTrack saves it back.
     */
    var currentAudioPos = 0
    /**
     * Subtitle list position chosen in the pop-up. initVideo restores it from
     * AUDIO_SUBTITLE_<bookId>, and setSubtitles saves it.
     */
    var currentSubtitlePos = 0
    /**
     * Subtitle on/off state, flipped by the CC button and by the pop-up switch. setSubtitleOn and
     * setSubtitleOff keep it in step with the track selector and store it as
     * SUBTITLE_STATUS_<bookId>.
     */
    private var isSubsTitleOn = false
    /**
     * True when at least one text track group has no usable label; such groups are left out of
     * _ccList.
     */
    private var hasNullCC = false
    /**
     * Bookmarks of this book, with currentTime in whole seconds. The same list goes to the
     * controller and to the seek bar's tick marks, so every change here is followed by
     * initAllBookMarks and setTickMarkCount.
     */
    private var bookMarkVOs: ArrayList<BookMarkVO> = ArrayList()
    /**
     * Fetched when the service connects. Every send is null-safe, so actions posted before that
     * point are dropped.
     */
    private var rxBus: RxBus? = null
    /**
     * Folio ranges per chapter title, searched by fetchFolioFromTime. It is set by initAudio or
     * initVideo and must be set before a bookmark is added.
     */
    lateinit var folioTimeIndexList: List<FolioTimeIndex>
    /**
     * Set only by initVideoLayoutView, so the mute helpers, which use !!, work with the video
     * layout.
     */
    var mAudioManager: AudioManager? = null
    /**
     * The service's track selector, used by every language, quality and subtitle change. It is
     * null until the service connects, and each of those methods catches the resulting exception.
     */
    private var trackSelector: DefaultTrackSelector? = null
    private lateinit var connection: ServiceConnection
    /**
     * Initial play request from initAudio or initVideo. onMediaReady starts playback when it is -1
     * or 1 and pauses for any other value.
     */
    private var isPlayingSong: Int = 0
    /**
     * Position in milliseconds to resume from in onMediaReady. It is reset there to 0 when it is
     * not before the media's end.
     */
    private var lastPlayedPosition: Int = 0
    /**
     * Set to true when the user pauses a playing video with the play/pause button.
     */
    var isManualPause: Boolean? = false
    lateinit var hdAudioBookModel: HDAudioBookModel
    /**
     * Index into the video quality list. initVideo restores it from VIDEO_FRAME_<bookId>, and
     * setVideoFrame saves it.
     */
    var currentQualityPos = 0
    lateinit var hdVideoBookModel: HDVideoBookModel
    /**
     * Listener of the running sleep timer. setCountDownTimer and onSleepTimerClicked store it so
     * that onPlayerStateChanged and stopTimeOnExoStateEnd can report that no timer is set any
     * more.
     */
    private var sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener? = null
    /**
     * Sleep-timer option, set by a tap in the list or read back on apply. It is lateinit, so
     * reading it before either has happened throws.
     */
    private lateinit var sleepTimeModel: AudioSleepTimerModel
    /**
     * Fragment currently shown next to the player. Only bookmark and chapter fragments receive
     * updates from this view.
     */
    private var currentFragment: Fragment? = null
    private lateinit var audioSeekBar : AudioBookSeekBar
    /**
     * Only one timer exists at a time, because setCountDownTimer cancels the old one before
     * creating a new one. Every use checks isInitialized, since no timer exists until the first
     * one is set.
     */
    private lateinit var countDownTimer: CountDownTimer
    private var isFullScreen = false
    /**
     * Full-screen flag from initVideo. A value of 1 means the video starts zoomed, which also sets
     * preMode to 1.
     */
    private var fullScreen = 0
    /**
     * Created on first use by setProgress and then reused, so the progress runnables from every
     * call share one queue.
     */
    private var handlers: Handler? = null
    /**
     * Option highlighted when the sleep-timer list is next built. It is updated after a preset
     * timer is applied.
     */
    private var defaultTimerSelectedPosition = 0
    /**
     * Makes onPlayerStateChanged run onMediaReady and prepareVideoData only on the first ready
     * state after initAudio, initVideo or onPlayerError has reset it. It also gates the
     * more-options menu.
     */
    private var isMediaLoadingCompleted = false
    /**
     * Index into the narration speed list, 2 by default. Both the speed label and the player's
     * playback speed come from this entry.
     */
    private var speedPosition = 2
    /**
     * Orientation to return to when full screen ends. 1 makes setPreviousMode choose portrait
     * mode, and 0 the half landscape mode.
     */
    private var preMode = 0
    lateinit var mContext: Context
    lateinit var audioVideoBookTheme: AudioVideoBookThemeVo
    /**
     * Icon font applied to the control text views, whose text is then set to glyph codes.
     */
    lateinit var typeFace: Typeface

    // The 1-arg and 2-arg constructors only set mContext: the caller must still set typeFace and
    // audioVideoBookTheme and call initVideoLayoutView(). Only the 4-arg one builds a usable player.
    constructor(context: Context) : super(context) { mContext = context }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { mContext = context }

    /**
     * The only constructor that inflates a layout. isAudio picks the audio or the video controls,
     * and initAudio or initVideo must be called afterwards with matching media.
     */
    constructor(
        mContext: Context,
        audioVideoBookTheme: AudioVideoBookThemeVo,
        isAudio: Boolean,
        typeFace: Typeface
    ) : super(mContext) {
        // The theme and typeface must be assigned before the layout is built, because both layout
        // methods read them straight away.
        this.mContext = mContext
        this.audioVideoBookTheme = audioVideoBookTheme
        this.typeFace = typeFace
        if (isAudio) {
            initAudioLayoutView()
        } else {
            initVideoLayoutView()
        }
        // Starts with an empty bookmark list, which initAudio or initVideo replace with the
        // caller's list.
        bookMarkVOs = ArrayList()
    }

    private fun addExoplayerControlListener() {
        // Without this the view receives no ready, ended or error events, so onMediaReady and the
        // seek-bar setup would never run. onServiceConnected calls it once per connection.
        simpleExoPlayer!!.addListener(this)
    }

    private fun changeAudioTrack(track: Int) {
        // Any failure, such as no mapped track info yet, is swallowed. currentAudioPos has already
        // changed by then, but the preference is not written.
        try {
            currentAudioPos = track
            val mappedTrackInfo =
                Assertions.checkNotNull(trackSelector!!.currentMappedTrackInfo)
            val parameters =
                trackSelector!!.parameters.buildUpon()
            // Each audio renderer has its overrides cleared, is enabled and is forced to group
            // `track`, track 0 inside it. For track = 1 the override is group 1, track 0.
            for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                if (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_AUDIO) {
                    parameters.clearSelectionOverrides(rendererIndex)
                        .setRendererDisabled(rendererIndex, false)
                    val tracksOverride = DefaultTrackSelector.SelectionOverride(currentAudioPos, 0)
                    parameters.setSelectionOverride(
                        rendererIndex,
                        mappedTrackInfo.getTrackGroups(rendererIndex), tracksOverride
                    )
                }
            }
            trackSelector!!.setParameters(parameters)
            // Stored per book under AUDIO_TRACK_<bookId>, which initVideo reads back for the next
            // session.
            Utils.insertSharedPrefernceIntValues(
                mContext,
                "currentAudioTrack",
                "AUDIO_TRACK_" + bookId,
                track
            )
        } catch (e: Exception) {
        }
    }



    private fun getCurrentAudioLang(currentAudioLang: String): Int {
        // Returns the index of the first audio label that contains the given text, or -1 when none
        // does. The match is by substring: with labels ["English", "English AD"] and text
        // "English", the result is 0.
        var audioPos = -1
        for (i in _audioList!!.indices) {
            if (_audioList!![i].contains(currentAudioLang)) {
                audioPos = i
                break
            }
        }
        return audioPos
    }

    private fun dissolvedTimer() {
        // Cancels the countdown, hides the remaining-time label and zeroes the stored hours,
        // minutes, seconds and chosen option, so both timer dialogs next open with nothing preset.
        // onDestroyCalled uses it when the view is going away for good.
        stopCountDownTimer()
        Log.d("tick", "cancelled")
        if (findViewById<TextView>(R.id.tvSleepTime) != null) {
            findViewById<TextView>(R.id.tvSleepTime).visibility = View.GONE
        }
        if (mContext != null) {
            Utils.insertSharedPrefernceIntValues(mContext, "sleep_hours", "sleep_hours", 0)
            Utils.insertSharedPrefernceIntValues(mContext, "sleep_mins", "sleep_mins", 0)
            Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", 0)
            Utils.insertSharedPrefernceIntValues(mContext, "position", "position", 0)
        }
    }

    private fun fetchAndSetBookMarkFromDB(forceUpdateFromDb: Boolean) {
        // Keeps the list already in memory unless it is empty or a reload is forced.
        // updateBookmark forces the reload and the init methods do not, so a non-empty caller list
        // wins over the database.
        bookMarkVOs = if (bookMarkVOs != null && bookMarkVOs!!.size > 0 && !forceUpdateFromDb) {
            this.bookMarkVOs
        } else {
            DatabaseManager.getInstance(mContext)
                .getBookMarks(HDKitabooAudioBookController.userId, bookId)
        }
    }

    fun fetchFolioFromTime(currentTime: Int): String {
        // Maps a position in seconds to a folio string; callers pass milliseconds divided by 1000.
        // The result is "0" when nothing matches, and saveBookMarkData later parses the folio with
        // toInt.
        var chapterTitle: String?
        if (isMediaAudio) {
            chapterTitle = hdAudioBookModel.toc.get(if (playingChapterPosition == 0) playingChapterPosition else playingChapterPosition - 1).name
        } else {
            chapterTitle = hdVideoBookModel.content.get(if (playingChapterPosition == 0) playingChapterPosition else playingChapterPosition - 1).title

        }

        // Only index entries for that chapter title are kept, and of those only the first is
        // searched below.
        val folioTimeIndex = ArrayList<FolioTimeIndex>()
        for (folio in folioTimeIndexList) {
            if (folio.chapterTitle == chapterTitle) {
                folioTimeIndex.add(folio);
            }
        }
        // The search runs only when the first entry's first content item has a folio and a time
        // written as "start-end". Otherwise "0" is returned.
        if (folioTimeIndex.size > 0 && !TextUtils.isEmpty(folioTimeIndex[0].content?.get(0)?.folio) && !TextUtils.isEmpty(
                folioTimeIndex[0].content?.get(0)?.time
            ) && folioTimeIndex[0].content?.get(0)?.time!!
                .contains("-")
        ) {
            // Entries whose "a-b" time range satisfies a <= currentTime and b >= currentTime
            var content = folioTimeIndex[0].content?.filter {
                (it!!.time!!.split("-")[0].toInt() <= currentTime && it.time!!.split("-")[1].toInt() >= currentTime)
            }
            // Example: with items "0-59" and "60-120" and currentTime 75, only the second item
            // remains, and its folio is returned. A time exactly on a shared boundary matches both
            // items, and the first one wins.
            if (content != null) {
                if (content.isNotEmpty()) {
                    return content.get(0)?.folio!!;
                }
            }
        } else {
            return "0"
        }

        return "0";
    }

    /**
     * Same substring match as for audio: the first frame entry ("<height>p") containing the given
     * height text wins, -1 when none does.
     */
    private fun getCurrentQuality(currentBitRate: String): Int {
        var qualityPos = -1
        for (i in _videoFrameList!!.indices) {
            if (_videoFrameList!![i].contains(currentBitRate)) {
                qualityPos = i
                break
            }
        }
        return qualityPos
    }

    companion object {
        /**
         * Kept in the companion object, so the mute state is a single value shared by every player
         * instance.
         */
        var isSoundMute = false
    }

    /**
     * Inflates the controller layout that fits the device type and orientation, then wires up
     * the controls and applies the theme colours, fonts, texts and accessibility settings.
     */
    private fun initAudioLayoutView() {
        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val orientation = resources.configuration.orientation
        val root: View
        // Mobile devices get separate portrait and landscape layouts, and other devices a single
        // tablet layout. The orientation is read only here, so this view does not switch layouts
        // by itself on rotation.
        if (DeviceUtils.isMobile(mContext)) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                root =
                    inflater.inflate(R.layout.custom_audio_book_controller_view_mob_land, this)


            } else {
                root = inflater.inflate(R.layout.custom_audio_book_controller_view, this)


            }
        } else {
            root = inflater.inflate(R.layout.custom_audio_book_controller_view_tab,this)

        }
        audioController = root.findViewById(R.id.audioControlRelativeLayout)

 // Right-to-left layout is used only when the selected language is "ar" or "hb"; every other value
 // gets left-to-right.
 if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true) || SDKManager.getInstance().selectedLanguage.equals("hb", ignoreCase = true)) {
     audioController.layoutDirection = View.LAYOUT_DIRECTION_RTL
 } else {
     audioController.layoutDirection = View.LAYOUT_DIRECTION_LTR
 }
        // The seek bar works in whole seconds. initSeekBar sets its range once the duration is
        // known.
        audioSeekBar = root.findViewById(R.id.audioSeekBar)
        val progressDrawable = ContextCompat.getDrawable(mContext, R.drawable.audio_progress_drawable)

        progressDrawable!!.setColorFilter(
                Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.sliderColor),
                PorterDuff.Mode.SRC_ATOP
        )


        audioSeekBar.progressDrawable = ContextCompat.getDrawable(
                mContext,
                R.drawable.audio_progress_drawable
        )

        progreesbar = root.findViewById(R.id.videoProgressbar)

        // All buttons share this view's onClick, which tells them apart by id.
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

        // The speed label is written again by initAudio and setAudioSpeed once the actual speed
        // index is known.
        findViewById<TextView>(R.id.audioSpeedTextView).text = convertString(HDNarrationSpeedController.getAudioNarrationSpeedList(mContext).get(speedPosition).speed)
        findViewById<TextView>(R.id.audioSpeedTextView).text = HDNarrationSpeedController.getAudioNarrationSpeedList(mContext).get(2).speed
        findViewById<TextView>(R.id.audioSpeedTextView).contentDescription = mContext.resources.getString(R.string.audio_speed_talk_back)
        AccessibilityUtils.applyButtonAccessibility(findViewById<TextView>(R.id.audioSpeedTextView))

        // mirrorText flips the arrow glyphs horizontally for right-to-left languages instead of
        // swapping them.
        findViewById<TextView>(R.id.previousAudioTextView).text = PlayerUIConstants.AUDIO_BOOK_PREV_CHAPTER
        mirrorText(findViewById<TextView>(R.id.previousAudioTextView))
        findViewById<TextView>(R.id.nextAudioTextView).text = PlayerUIConstants.AUDIO_BOOK_NEXT_CHAPTER
        mirrorText(findViewById<TextView>(R.id.nextAudioTextView))

        findViewById<TextView>(R.id.endTimeTextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.defaultTimetextColor))
        findViewById<TextView>(R.id.currentTimeTextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.currentTimetextColor))
        findViewById<TextView>(R.id.audioTitleTextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.chapterTitleColor))
        findViewById<TextView>(R.id.chapterOfTextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.chapterCountTextColor))
        findViewById<TextView>(R.id.nextAudioTextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.navigationArrowColor))
        findViewById<TextView>(R.id.previousAudioTextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.navigationArrowColor))
        findViewById<TextView>(R.id.audioPlayPauseButtonTextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.selectedIconColor))
        findViewById<TextView>(R.id.audioBookMarkTextViewView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.iconColor))
        findViewById<TextView>(R.id.audioForwardTextViewView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.iconColor))
        findViewById<TextView>(R.id.audioRewindTextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.iconColor))
        findViewById<TextView>(R.id.audioSpeedTextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.iconColor))
        // The round background is set first because the next line casts the background to
        // GradientDrawable and colours it. Any other drawable there would fail the cast.
        findViewById<TextView>(R.id.audioPlayPauseButtonTextView).setBackgroundResource(R.drawable.audio_play_circle)
        val backgroundSP = findViewById<TextView>(R.id.audioPlayPauseButtonTextView).background as GradientDrawable
        backgroundSP.setColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.selectedIconBg))
    }

    private fun initSeekBar() {
        // Called from onMediaReady, once the duration is known, so the seek-bar range matches the
        // media.
        audioSeekBar.requestFocus()
        audioSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The seek bar works in seconds, the player in milliseconds
                if (fromUser) {
                    simpleExoPlayer?.seekTo(progress * 1000L)
                }
                // the title, chapter counter and chapters list follow the position
                doProgressChange(progress, false)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        audioSeekBar.progress = 0
        // The range is in whole seconds: a duration of 3,725,400 ms gives a maximum of 3725.
        audioSeekBar.max = simpleExoPlayer!!.duration.toInt() / 1000
        // Draws one tick for each bookmark in the list.
        audioSeekBar.setTickMarkCount(bookMarkVOs)
    }

    private fun navigateToBookMarkPopUp(progress: String, currentTime: Int) {

        // Nothing opens before the service has delivered the player.
        simpleExoPlayer?.let {

            val builder = Dialog(mContext, R.style.Theme_Dialog)
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE)

            val view = View.inflate(mContext, R.layout.audio_bookmark_dialog_layout, null)

            val colorDrawable = ColorDrawable(Color.TRANSPARENT)
            // The transparent inset leaves a 20-pixel margin around the dialog content; the other
            // dialogs use the same background.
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
            AccessibilityUtils.enableAccessibility(btnCancel)
            btnCancel.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.textColor))
            btnCancel.setBackgroundResource(R.drawable.roundedwhitebuttons)
            (btnCancel.background as GradientDrawable).setStroke(
                3,
                Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.borderColor)
            )

            val btnAdd = view.findViewById<Button>(R.id.addBookMarkButton)

            btnAdd.setBackgroundColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background))
            btnAdd.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.textColor))
            btnAdd.setBackgroundResource(R.drawable.blue_rounded_square)
            (btnAdd.background as GradientDrawable).setColor(
                Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background)
            )

            val txtDuration = view.findViewById<TextView>(R.id.audioBookMarkDurationTextView)
            txtDuration.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.timeTextColor))

            // The name field is prefilled with the current chapter's title, and a position of 0
            // uses the first chapter.
            if (isMediaAudio) {
                bookMarkEditText.setText(hdAudioBookModel.toc[if (playingChapterPosition == 0) 0 else playingChapterPosition - 1].name)
            } else {
                bookMarkEditText.setText(hdVideoBookModel.content[if (playingChapterPosition == 0) 0 else playingChapterPosition - 1].title)
            }

            btnAdd.contentDescription = mContext.resources.getString(R.string.add_bookmark_talk_back) + bookMarkEditText.text.toString()
            AccessibilityUtils.enableAccessibility(btnAdd)
            bookMarkEditText.requestFocus()

            txtDuration.text = this.convertString(progress).toString()
            txtDuration.text = progress
            txtDuration.contentDescription = mContext.resources.getString(R.string.bookmark_duration_talk_back) + progress
            AccessibilityUtils.enableAccessibility(txtDuration)
            btnCancel.setOnClickListener {
                builder.dismiss()

            }

            // Hands the typed title, the folio found for the position in seconds and the position
            // in milliseconds to the bookmark controller. The dialog closes whether or not the
            // save succeeds.
            btnAdd.setOnClickListener {
                HDAudioBookMarkController.addBookMark(bookMarkEditText.text.toString(), fetchFolioFromTime(currentTime/1000), currentTime)
                builder.dismiss()
            }

            val wmlp = builder.window?.attributes

            // The dialog sits at the bottom of the screen, with its direction mirrored for "ar"
            // and "hb".
            wmlp!!.gravity = Gravity.BOTTOM
            if (SDKManager.getInstance().selectedLanguage.equals("ar", true) || SDKManager.getInstance().selectedLanguage.equals("hb", true)) {
                builder.window?.decorView?.layoutDirection = View.LAYOUT_DIRECTION_RTL;
            } else {
                builder.window?.decorView?.layoutDirection = View.LAYOUT_DIRECTION_LTR;
            }

            builder.show()
        }
    }

    private fun navigateToSpeedUpPopUp() {

        // The speed chooser edits a working selection. Taps only move the adapter's highlight, and
        // speedPosition changes only when Apply is pressed, so Cancel or a tap outside keeps the
        // old speed.
        val speedDialog = Dialog(mContext, R.style.Theme_Dialog)
        speedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val speedSelectorDialog = if (DeviceUtils.isPhone(mContext)) {
            View.inflate(mContext, R.layout.audio_speed_pop_up_layout, null)
        } else {
            View.inflate(mContext, R.layout.audio_speed_pop_up_layout, null)
        }

        val isd = ColorDrawable(Color.TRANSPARENT)
        val inset = InsetDrawable(isd, 20)
        speedDialog.window?.setBackgroundDrawable(inset)
        speedDialog.setContentView(speedSelectorDialog)
        speedDialog.setCanceledOnTouchOutside(true)

        val speedTitleLabel: TextView = speedSelectorDialog.findViewById<TextView>(R.id.speedTitleTextView)
        speedTitleLabel.let {
            setTextDirection(it)
            val popupCustomProperties = audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup
            it.setTextColor(Color.parseColor(popupCustomProperties.titleTextColor))
        }
        val rvSelectSpeed =
            speedSelectorDialog.findViewById<RecyclerView>(R.id.speedRecyclerView)

        // Right-to-left list for "ar" and "hb", left-to-right otherwise.
        if (SDKManager.getInstance().selectedLanguage.equals("ar", true)) {
            rvSelectSpeed.layoutDirection = LAYOUT_DIRECTION_RTL

        } else if (SDKManager.getInstance().selectedLanguage.equals("hb", true)) {
            rvSelectSpeed.layoutDirection = LAYOUT_DIRECTION_RTL

        } else
            rvSelectSpeed.layoutDirection  =  LAYOUT_DIRECTION_LTR



        val btnCancelSpeed =
            speedSelectorDialog.findViewById<Button>(R.id.cancelSpeedButton)
        btnCancelSpeed.contentDescription =  mContext.resources.getString(R.string.cancel_talk_back)


        val popupCustomProperties = audioVideoBookTheme.audioVideoBookPlayer.allPopups
        val cancel = popupCustomProperties.popup.actionButton.cancel
        btnCancelSpeed.setTextColor(Color.parseColor(cancel.textColor))
        btnCancelSpeed.setBackgroundResource(R.drawable.roundedwhitebuttons)
        val cancelSpeedDrawable = btnCancelSpeed.background as GradientDrawable
        cancelSpeedDrawable.setStroke(3, Color.parseColor(cancel.borderColor))

        val btnApplySpeed = speedSelectorDialog.findViewById<Button>(R.id.applySpeedButton)
        btnApplySpeed.contentDescription =  mContext.resources.getString(R.string.apply_talk_back)

        val main = popupCustomProperties.popup.actionButton.main
        btnApplySpeed.setTextColor(Color.parseColor(main.textColor))
        btnApplySpeed.setBackgroundColor(Color.parseColor(main.background))
        // The rounded drawable set here replaces the plain background colour and is then tinted
        // with that same colour. The cast below depends on this drawable being a GradientDrawable.
        btnApplySpeed.setBackgroundResource(R.drawable.blue_rounded_square)
        // Retrieve the applyShareDrawable background
        val applyShareDrawable = btnApplySpeed.background as GradientDrawable
        applyShareDrawable.setColor(Color.parseColor(main.background))


        val layoutManager = LinearLayoutManager(mContext)
        rvSelectSpeed.layoutManager = layoutManager
        val list = HDNarrationSpeedController.getAudioNarrationSpeedList(mContext)
        val speedPopupCustomProperties = audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup
        // The adapter starts on the current speedPosition, so the active speed is highlighted.
        val adapter = NarrationSpeedAdapter(this, list, speedPosition, speedPopupCustomProperties)
        rvSelectSpeed.adapter = adapter

        adapter.setOnSpeedClick(object : NarrationSpeedAdapter.NarrationSpeedsClick {
            override fun onSpeedClick(position: Int, audioNarrationSpeedModel: AudioNarrationSpeedModel) {
                adapter.speedPosition = position
                adapter.notifyDataSetChanged()
            }
        })

        btnCancelSpeed.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                speedDialog.dismiss()
            }
        })
        btnApplySpeed.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // The chosen index is kept here and passed to the speed controller, which applies
                // it. onMediaReady and setAudioSpeed read speedPosition when they set the player
                // speed.
                speedPosition = adapter.speedPosition
                HDNarrationSpeedController.applySpeed(speedPosition)
                speedDialog.dismiss()
            }
        })
        speedDialog.setCanceledOnTouchOutside(true)
        val wmlp = speedDialog.getWindow()!!.getAttributes()
        wmlp.gravity = Gravity.BOTTOM

        if (SDKManager.getInstance().selectedLanguage.equals("ar", true)) {
            val layoutDirection = LAYOUT_DIRECTION_RTL
            speedDialog.window?.decorView?.setLayoutDirection(layoutDirection);
            speedDialog.show();

        } else if (SDKManager.getInstance().selectedLanguage.equals("hb", true)) {
            val layoutDirection = LAYOUT_DIRECTION_RTL
            speedDialog.window?.decorView?.setLayoutDirection(layoutDirection);
            speedDialog.show();

        }else {
            val layoutDirection = LAYOUT_DIRECTION_LTR
            speedDialog.window?.decorView?.setLayoutDirection(layoutDirection);
            speedDialog.show();
        }


    }

    /**
     * Shows the bottom pop-up for choosing the audio language, the video quality or the subtitle.
     *
     * @param viewType 0 for audio language, 1 for quality, any other value for subtitles
     * @param dataList Entries to choose from
     * @param currentPos Position selected when the pop-up opens
     */
    internal fun
            navigateVideoCcFrameUpPopUp(viewType: Int, dataList: ArrayList<String>, currentPos: Int) {
        // Shared pop-up for three kinds of choice. dataList holds the labels, and currentPos is
        // the entry highlighted when it opens.
        val dialog = Dialog(mContext, R.style.Theme_Dialog)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val layoutView = View.inflate(mContext, R.layout.cc_videoframe_pop_up_layout, null)
        val dw = ColorDrawable(Color.TRANSPARENT)
        val inset = InsetDrawable(dw, 20)
        dialog.window?.setBackgroundDrawable(inset)
        dialog.setContentView(layoutView)
        dialog.setCanceledOnTouchOutside(true)
        val titleSpeedTextView = layoutView.findViewById(R.id.speedTitleTextView) as TextView
        titleSpeedTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer
                .allPopups.popup.titleTextColor))
        // viewType 1 gets the quality title; audio language and subtitles share the language
        // title.
        titleSpeedTextView.text = if (viewType == 1) "Quality" else "Select Language"
        // Only the subtitle variant shows the on/off switch row.
        if (viewType == 2) {
            val switchCompat = layoutView.findViewById(R.id.switch_cc) as SwitchCompat
            val ccLabel = layoutView.findViewById(R.id.ccStatus) as TextView
            val llSubtitlesLayout = layoutView.findViewById(R.id.llSubtitleLayout) as LinearLayout
            // The first state list matches unchecked and the second checked, so the thumb is white
            // and the track grey when subtitles are off.
            val states = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked))
            val thumbColors = intArrayOf(Color.WHITE, ContextCompat.getColor(mContext, R.color.kitaboo_main_color))
            val trackColors = intArrayOf(Color.GRAY, resources.getColor(R.color.transparent_kitaboo_main_color))
            DrawableCompat.setTintList(DrawableCompat.wrap(switchCompat.thumbDrawable), ColorStateList(states, thumbColors))
            DrawableCompat.setTintList(DrawableCompat.wrap(switchCompat.trackDrawable), ColorStateList(states, trackColors))
            switchCompat.isChecked = isSubsTitleOn
            ccLabel.text = if (isSubsTitleOn) "ON" else "OFF"
            llSubtitlesLayout.visibility = View.VISIBLE
            // The flag changes as soon as the switch moves, even if the dialog is then cancelled.
            // The track selection changes only on Apply.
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
        val drawable = (btnCancel.background as GradientDrawable)
        drawable.setStroke(3, Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.borderColor))

        val btnApply = layoutView.findViewById(R.id.applySpeedButton) as Button
        btnApply.contentDescription = mContext.resources.getString(R.string.apply_talk_back)
        btnApply.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.textColor))
        btnApply.setBackgroundColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background))
        btnApply.setBackgroundResource(R.drawable.blue_rounded_square)
        val drawableApply = (btnApply.background as GradientDrawable)
        drawableApply.setColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background))
        rvSpeedData.layoutManager = LinearLayoutManager(mContext)
        // The adapter keeps the highlighted row in selectedPosition, which Apply reads.
        val speedLineAdapter = VideoCCAndFrameAdapter(this@CustomAudioBookPlayers, dataList, currentPos, audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup)
        rvSpeedData.adapter = speedLineAdapter
        speedLineAdapter.setOnClick { speedLineAdapter.notifyDataSetChanged() }
        btnCancel.setOnClickListener { dialog.dismiss() }
        btnApply.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // The position is stored in the matching field before the controller applies it.
                // For subtitles with the switch off, the selection is dropped and subtitles are
                // turned off instead.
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
        dialog.window?.attributes!!.gravity = Gravity.BOTTOM
        dialog.show()
    }

    // Attaches the player to the video view when needed, then restores position, speed,
    // play state and chapter titles once the media is ready.
    private fun onMediaReady() {
        Log.e("TAG", "Service onMediaReady ")
        // Video only: attaches the player to the visible PlayerView, shows the chapter titles,
        // reports the view size for the aspect ratio and shows the controls that
        // initVideoLayoutView hid.
        if (!isMediaAudio) {
            findViewById<PlayerView>(R.id.videoView).player = simpleExoPlayer
            findViewById<RelativeLayout>(R.id.videoChapterTitlesRelativeLayout).visibility = View.VISIBLE
            HDKitabooAudioBookController.updateMediaAspectRatio(findViewById<PlayerView>(R.id.videoView).height, findViewById<PlayerView>(R.id.videoView).width)
            updatePlayerButtonVisibility(false)
        }
        // The restore steps run in a block posted to the current thread's looper, after this
        // callback returns. prepareVideoData, called right after onMediaReady, therefore runs
        // before them.
        Handler(Looper.myLooper()!!).post {
            initSeekBar()
            setProgress()
            // A saved position at or beyond the end would leave the media finished, so playback
            // restarts from 0. For example, 600,000 ms saved against a 600,000 ms duration becomes
            // 0.
            if (lastPlayedPosition >= simpleExoPlayer!!.duration) {
                lastPlayedPosition = 0
            }
            simpleExoPlayer!!.seekTo(lastPlayedPosition.toLong())
            // -1 and 1 both mean start playing; any other value leaves the media paused.
            isPlaying = isPlayingSong == -1 || isPlayingSong == 1
            setAudioSpeed(speedPosition)
            setPlayPause(isPlaying)
            // Chapter title, counter and controller are updated from the restored position in
            // seconds, before any progress tick.
            doProgressChange(lastPlayedPosition / 1000, false)
            HDKitabooAudioBookController.audioSeekBarDragged(lastPlayedPosition / 1000, false)
            if (isMediaAudio) {
                // Titles are set only when the model is ready and the position is above 0, since
                // the entry is read at position - 1.
                if (this@CustomAudioBookPlayers::hdAudioBookModel.isInitialized && playingChapterPosition > 0
                        && playingChapterPosition < hdAudioBookModel.toc!!.size) {
                    findViewById<TextView>(R.id.audioTitleTextView).text = hdAudioBookModel.toc!![playingChapterPosition - 1].name
                    findViewById<TextView>(R.id.chapterOfTextView).text = mContext.getString(R.string.chapter_of, playingChapterPosition, hdAudioBookModel.toc!!.size)
                }
            } else {
                if (this@CustomAudioBookPlayers::hdVideoBookModel.isInitialized && playingChapterPosition > 0
                        && playingChapterPosition < hdVideoBookModel.content!!.size) {
                    findViewById<TextView>(R.id.videoTitleTextView).text = hdVideoBookModel.content!![playingChapterPosition - 1].title
                    findViewById<TextView>(R.id.chapterOfVideoTextView).text = mContext.getString(R.string.chapter_of, playingChapterPosition, hdVideoBookModel.content!!.size)
                }
            }
        }
    }

    // Sleep timer tick: shows the remaining time and stores its hours, minutes and seconds.
    internal fun onTimeElapsed(millisUntilFinished: Long) {
        // Splits the remaining time into fields: 3,725,000 ms gives "01:02:05", which means hours
        // 1, minutes 2 and seconds 5.
        val hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished), TimeUnit.MILLISECONDS
                .toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))
        findViewById<TextView>(R.id.tvSleepTime).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvSleepTime).text = convertString(hms)
        com.google.android.exoplayer2.util.Log.d("tick", "visible")
        var sleepHr = 0
        var sleepMin = 0
        var sleepSec = 0
        // The parts are parsed from hms, not from the converted text shown in the label, and a
        // "00" part stays 0.
        if (hms.split(":")[0] != "00") {
            sleepHr = hms.split(":")[0].toInt()
        }
        if (hms.split(":")[1] != "00") {
            sleepMin = hms.split(":")[1].toInt()
        }
        if (hms.split(":")[2] != "00") {
            sleepSec = hms.split(":")[2].toInt()
        }
        // Stored so that the custom timer picker opens on the remaining hours and minutes.
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_hours", "sleep_hours", sleepHr)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_mins", "sleep_mins", sleepMin)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", sleepSec)
    }

    /** Shows the popup in which the user picks hours and minutes for the sleep timer. */
    private fun openCustomTimerPopUp(sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener) {
        // Tablets replace this dialog below with one built on the tablet timer theme and layout.
        var dialog = Dialog(mContext, R.style.Theme_Dialog)
        val view: View
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (DeviceUtils.isMobile(mContext)) {
            view = View.inflate(mContext, R.layout.audio_custom_timer_pop_up_layout_mobile, null)
        } else {
            dialog = Dialog(mContext, R.style.Theme_timer_Dialog_tab)
            view = View.inflate(mContext, R.layout.audio_custom_timer_pop_up_layout_tab, null)
        }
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

        // The hour picker runs from 0 to 24 and the minute picker from 0 to 60.
        hours.maxValue = 24
        hours.minValue = 0

        mins.maxValue = 60
        mins.minValue = 0

        // Both pickers open on the stored remaining time, which onTimeElapsed writes on each tick
        // and the reset paths set to 0.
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

        // Each arrow button steps its picker by one and adds the new value to the button's spoken
        // description.
        hrDownBtn.setOnClickListener { hours.value = hours.value - 1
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
        val cb = cancelBtn.getBackground() as GradientDrawable
        cb.setStroke(3, Color.parseColor(cancelAudio.borderColor)) //Width, color

        val okBtn = view.findViewById<Button>(R.id.applyTimerButton)
        val mainButton = audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main
        okBtn.setTextColor(Color.parseColor(mainButton.textColor))
        okBtn.setBackgroundColor(Color.parseColor(mainButton.background))
        okBtn.setBackgroundResource(R.drawable.blue_rounded_square)
        okBtn.contentDescription = mContext.resources.getString(R.string.set_timer_talk_back)
        val db = okBtn.getBackground() as GradientDrawable
        db.setColor(Color.parseColor(mainButton.background))

        // Closes the dialog without touching the timer.
        cancelBtn.setOnClickListener(CancelTimerClickListener(dialog))
        // Becomes true once the apply button has been touched.
        val allowDecimal = Ref.BooleanRef()
        allowDecimal.element = false
        // The touch listener sets the flag on hover enter, cancel or release and returns false, so
        // the click below is still delivered.
        okBtn.setOnTouchListener(TimerTouchListener(allowDecimal))
        okBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Duration and position are both formatted to whole seconds, so the check below
                // compares them at one-second resolution: 125,400 ms and 125,900 ms both become
                // "00:02:05". A missing player throws NullPointerException.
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
                    // The error is reported only if the touch flag was set; the dialog closes
                    // either way.
                    if (allowDecimal.element) {
                        sleepTimerSetListener.onSleepTimeSetError()
                    }
                    dialog.dismiss()
                } else {
                    // Otherwise the tapped option is stored, the listener is told a timer exists,
                    // and a countdown of the picked hours and minutes starts with 0 seconds.
                    // Starting it also resumes playback.
                    Utils.insertSharedPrefernceIntValues(mContext, "position", "position", selectedMode)
                    sleepTimerSetListener.isTimeSet(true)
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
        dialog.window?.attributes!!.gravity = Gravity.BOTTOM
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

	private fun openSleepTimer(sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener) {
		// Preset timer list. The option tapped last is kept in selectedMode and sleepTimeModel,
		// the last option in the list opens the custom picker instead, and Apply starts the chosen
		// timer through setSleepTimer.
		var timerDialog: Dialog
		val timer_bookmark_popup: View
		timerDialog = Dialog(mContext, R.style.Theme_Dialog)
		timerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

		// Mobile and tablet use different layouts and themes, as in the custom picker.
		if (DeviceUtils.isMobile(mContext)) {
			timer_bookmark_popup = View.inflate(mContext, R.layout.audio_timer_pop_up_layout_mobile, null)
		} else {
			// tablets use their own dialog theme
			timerDialog = Dialog(mContext, R.style.Theme_timer_Dialog_tab)
			timer_bookmark_popup = View.inflate(mContext, R.layout.audio_timer_pop_up_layout_tab, null)
		}
		timerDialog.window?.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 20))
		timerDialog.setContentView(timer_bookmark_popup)

		timerDialog.setCanceledOnTouchOutside(true)

		var tvTimer = timer_bookmark_popup.findViewById<TextView>(R.id.tvTimer)
		setTextDirection(tvTimer)
		tvTimer.setTextColor(
			Color.parseColor(
				audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.titleTextColor
			)
		)


		var clCustomTimer = timer_bookmark_popup.findViewById<ConstraintLayout>(R.id.clCustomTimer)
		if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true)) {
			clCustomTimer.layoutDirection = View.LAYOUT_DIRECTION_RTL
		} else if (SDKManager.getInstance().getSelectedLanguage()
				.equals("hb", ignoreCase = true)
		) {
			clCustomTimer.layoutDirection = View.LAYOUT_DIRECTION_RTL
		} else {
			clCustomTimer.layoutDirection = View.LAYOUT_DIRECTION_LTR
		}

		// In this dialog these pickers get ranges but no listeners.
		var nbpHours = timer_bookmark_popup.findViewById<NumberPicker>(R.id.npHours)
		var npMinutes = timer_bookmark_popup.findViewById<NumberPicker>(R.id.npMinutes)
		nbpHours.maxValue = 24
		nbpHours.minValue = 0
		npMinutes.maxValue = 60
		npMinutes.minValue = 0

		val timerListView = timer_bookmark_popup.findViewById<RecyclerView>(R.id.rvTimer)
		if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true)) {
			timerListView.layoutDirection= View.LAYOUT_DIRECTION_RTL
		} else if (SDKManager.getInstance().getSelectedLanguage()
				.equals("hb", ignoreCase = true)
		) {
			timerListView.layoutDirection= View.LAYOUT_DIRECTION_RTL
		} else {
			timerListView.layoutDirection= View.LAYOUT_DIRECTION_LTR
		}
		val cancelTimerButton = timer_bookmark_popup.findViewById<Button>(R.id.cancelTimerButton)
		cancelTimerButton.contentDescription = mContext.resources.getString(R.string.cancel_talk_back)

		cancelTimerButton.setTextColor(
			Color.parseColor(
				audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.textColor
			)
		)
		cancelTimerButton.setBackgroundResource(R.drawable.roundedwhitebuttons)
		val bgShape: GradientDrawable = cancelTimerButton.background as GradientDrawable
		bgShape.setStroke(
			3, Color.parseColor(
				audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.borderColor
			)
		)
		val applyTimerButton = timer_bookmark_popup.findViewById<Button>(R.id.applyTimerButton)
		applyTimerButton.contentDescription = mContext.resources.getString(R.string.apply_talk_back)
		applyTimerButton.setTextColor(
			Color.parseColor(
				audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.textColor
			)
		)
		applyTimerButton.setBackgroundColor(
			Color.parseColor(
				audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background
			)
		)
		applyTimerButton.setBackgroundResource(R.drawable.blue_rounded_square)
		val bgShape1: GradientDrawable = applyTimerButton.background as GradientDrawable
		bgShape1.setColor(
			Color.parseColor(
				audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background
			)
		)
		timerListView.layoutManager = LinearLayoutManager(mContext)
		// The options come from the speed controller's sleep-timer list. setSleepTimer later reads
		// an option's value as minutes, with 0 meaning off.
		val options = HDNarrationSpeedController.getSleepTimerModeList(mContext)

		val timerAdapter = SleepTimerAdapter(
			this,
			options,
			defaultTimerSelectedPosition,
			audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup
		)
		timerListView.adapter = timerAdapter
		// Highlights the option stored under "position", which the reset paths set back to 0.
		timerAdapter.setSelected(Utils.getSharedPreferenceIntValue(
			mContext,
			"position",
			"position",
			0
		))
		timerAdapter.setListener(object : SleepTimerAdapter.OnTimerModeClickListener {
			override fun onTimerSelected(
				position: Int,
				audioSleepTimerModel: AudioSleepTimerModel
			) {
				// A tap records the option here and in selectedMode but starts nothing until
				// Apply.
				sleepTimeModel = audioSleepTimerModel
				timerAdapter.timePosition = position
				selectedMode = position
				timerAdapter.notifyDataSetChanged()
				// the last mode in the list opens the custom timer picker
				if (audioSleepTimerModel.mode == HDNarrationSpeedController.getSleepTimerModeList(
						mContext
					)[HDNarrationSpeedController.getSleepTimerModeList(
						mContext
					).size - 1].mode
				) {
					// The custom option hands over to the hours-and-minutes picker with the same
					// listener and closes the list.
					openCustomTimerPopUp(sleepTimerSetListener)
					timerDialog.dismiss()
				}
			}

		})

		cancelTimerButton.setOnClickListener(object : OnClickListener {
			override fun onClick(v: View?) {

				if (Utils.getSharedPreferenceIntValue(
						mContext,
						"position",
						"position",
						0
					) == 0
				) {
					Utils.insertSharedPrefernceIntValues(
						mContext,
						"position",
						"position",
						0
					)
				}
				// Cancel hands off to the speed controller and closes the dialog. The stored
				// option is written here only when it is already 0, so its value stays as it was.
				HDNarrationSpeedController.cancelSpeed()
				timerDialog.dismiss()
			}

		})
		// Unlike TimerTouchListener, this flag is set only on ACTION_CANCEL.
		val count = Ref.BooleanRef()
		count.element = false
		applyTimerButton.setOnTouchListener(object : View.OnTouchListener {
			override fun onTouch(v: View?, event: MotionEvent?): Boolean {
				@Suppress("DEPRECATION")
				when (event!!.action) {
					MotionEvent.ACTION_CANCEL -> {count.element = true}
				}
				return  false
			}

		})

		applyTimerButton.setOnClickListener(object : OnClickListener {
			override fun onClick(v: View?) {

				// As in the custom picker, duration and position are compared as "HH:MM:SS"
				// strings, so a player in its last second counts as finished.
				val duration: Long = simpleExoPlayer!!.duration

				var format = String.format(
					"%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(duration),
					TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(
						TimeUnit.MILLISECONDS.toHours(duration)
					),
					TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(
						TimeUnit.MILLISECONDS.toMinutes(
							duration
						)
					)
				)

				val playerPobsition: Long = simpleExoPlayer!!.currentPosition
				var formatPlayerPosition = String.format(
					"%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(playerPobsition),
					TimeUnit.MILLISECONDS.toMinutes(playerPobsition) - TimeUnit.HOURS.toMinutes(
						TimeUnit.MILLISECONDS.toHours(playerPobsition)
					),
					TimeUnit.MILLISECONDS.toSeconds(playerPobsition) - TimeUnit.MINUTES.toSeconds(
						TimeUnit.MILLISECONDS.toMinutes(
							playerPobsition
						)
					)
				)
				if (format != formatPlayerPosition) {

						// selectedMode is stored and then read straight back as the index into the
						// option list. Apply without a tap in this view therefore uses the option
						// tapped last, which starts at entry 0.
						Utils.insertSharedPrefernceIntValues(mContext,
							"position",
							"position",
							selectedMode
						)


					sleepTimeModel = HDNarrationSpeedController.getSleepTimerModeList(
						mContext
					)[Utils.getSharedPreferenceIntValue(
						mContext,
						"position",
						"position",
						0
					)]
					sleepTimerSetListener.isTimeSet(true);
					setSleepTimer(sleepTimeModel, sleepTimerSetListener)
					// Remembered so that the next list opens on this option.
					defaultTimerSelectedPosition = timerAdapter.timePosition;
					timerDialog.dismiss()
				} else {
					// At the end of the media, the error is reported only after a cancelled touch;
					// otherwise the dialog just closes.
					if (count.element)
							sleepTimerSetListener.onSleepTimeSetError()
					timerDialog.dismiss()
				}
			}

		})

		timerDialog.setCanceledOnTouchOutside(true)
		val window: Window? = timerDialog.window
		val lp = window!!.attributes
		lp.gravity = Gravity.BOTTOM
		if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true)) {
			timerDialog.window?.decorView?.layoutDirection= View.LAYOUT_DIRECTION_RTL
			timerDialog.show()
		} else if (SDKManager.getInstance().getSelectedLanguage()
				.equals("hb", ignoreCase = true)
		) {
			timerDialog.window?.decorView?.layoutDirection= View.LAYOUT_DIRECTION_RTL
			timerDialog.show()
		} else {
			timerDialog.window?.decorView?.layoutDirection= View.LAYOUT_DIRECTION_LTR
			timerDialog.show()
		}
	}

    /**
     * Posts the current media on the bus so that the playback service plays it.
     */
    private fun playMedia() {
        Log.e("TAG", "Service playMedia: Custom ")
        // The chapter model travels with the action only for audio; video sends null.
        if (isMediaAudio) {
            rxBus?.send(
                PlayMediaAction(
                    mMediaUrl,
                    isOnlineVideoPlaying,
                    audioImageUrl,
                    bookId,
                    isMediaAudio,
                    hdAudioBookModel
                )
            )
        } else {
            rxBus?.send(
                PlayMediaAction(
                    mMediaUrl,
                    isOnlineVideoPlaying,
                    audioImageUrl,
                    bookId,
                    isMediaAudio,
                    null
                )
            )
        }
    }

    private fun prepareVideoData() {

        // Runs on the first ready state after an init. Any exception, including a null list or
        // missing track info, is logged, and the remaining steps are skipped.
        try {

            // The lists are built only while all three are still empty, which initVideo ensures
            // for new media, so later ready states reuse them.
            if (_videoFrameList!!.isEmpty() && _audioList!!.isEmpty() && _ccList!!.isEmpty()) {
                val mappedTrackInfo: MappingTrackSelector.MappedTrackInfo =
                    Assertions.checkNotNull(trackSelector!!.currentMappedTrackInfo)
                trackSelector!!.parameters.buildUpon()
                for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                    val type = mappedTrackInfo.getRendererType(rendererIndex)
                    //VIDEOFRAME
                    if (type == C.TRACK_TYPE_VIDEO) {
                        _videoFrameList = ArrayList()
                        // Every track of every video group adds one "<height>p" entry, in group
                        // order. Two groups holding a 360 and a 720 track give ["360p", "720p"].
                        for (i in 0 until mappedTrackInfo.getTrackGroups(rendererIndex).length) {
                            val trackGroup: TrackGroup =
                                mappedTrackInfo.getTrackGroups(rendererIndex)[i]
                            for (track in 0 until trackGroup.length) {
                                _videoFrameList!!.add(trackGroup.getFormat(track).height.toString() + "p")
                            }
                        }
                    }
                    //AUDIOLANG
                    if (type == C.TRACK_TYPE_AUDIO) {
                        _audioList = ArrayList()
                        for (i in 0 until mappedTrackInfo.getTrackGroups(rendererIndex).length) {
                            val trackGroup: TrackGroup =
                                mappedTrackInfo.getTrackGroups(rendererIndex)[i]
                            // Audio and text lists take one label per group, from its first
                            // format. A null label becomes the text "null" through toString, which
                            // the check below filters out.
                            val trackLabel = trackGroup.getFormat(0).label.toString()
                            if (!TextUtils.isEmpty(trackLabel) && !trackLabel.contentEquals("null")) {
                                _audioList!!.add(trackGroup.getFormat(0).label.toString())
                            }
                        }
                    }
                    if (type == C.TRACK_TYPE_TEXT)
                    //CC
                    {
                        _ccList = ArrayList()
                        // Reset before the scan. Any unlabelled text group sets it and is left out
                        // of the list; setSubtitles reads the flag when it maps a list position to
                        // a group.
                        hasNullCC = false
                        for (i in 0 until mappedTrackInfo.getTrackGroups(rendererIndex).length) {
                            val trackGroup: TrackGroup =
                                mappedTrackInfo.getTrackGroups(rendererIndex)[i]
                            val trackLabel = trackGroup.getFormat(0).label.toString()
                            if (!TextUtils.isEmpty(trackLabel) && !trackLabel.contentEquals("null")) {
                                _ccList!!.add(trackGroup.getFormat(0).label.toString())
                            } else {
                                hasNullCC = true
                            }
                        }
                    }
                }
            }

            // When subtitles exist, the CC control is shown and the saved on/off state is pushed
            // to the track selector.
            if (!_ccList!!.isEmpty()) {
                val llCcLayout = findViewById<LinearLayout>(R.id.llCcLayout)
                llCcLayout.visibility = View.VISIBLE
                if (isSubsTitleOn) {
                    setSubtitleOn()
                } else {
                    setSubtitleOff()
                }
            } else {
                val llCcLayout = findViewById<LinearLayout>(R.id.llCcLayout)
                llCcLayout.visibility = View.GONE
            }

            // Reapplies the saved quality when the playing height maps to a different entry.
            // Example: list ["360p", "720p"], playing height 360 and saved position 1 give
            // getCurrentQuality 0, so setVideoFrame(1) runs.
            if (!_videoFrameList!!.isEmpty()) {
                val currentQuality = getCurrentQuality(
                    simpleExoPlayer!!.videoFormat!!.height.toString()
                )
                if (currentQuality != -1 && currentQualityPos != currentQuality) {
                    setVideoFrame(currentQualityPos)
                }
            }

            // Same for audio: the playing track's label is matched to an index, and the saved
            // track is reapplied when the two differ.
            if (!_audioList!!.isEmpty()) {
                var lang: Int? = null
                simpleExoPlayer!!.audioFormat!!.label?.let {
                    getCurrentAudioLang(
                        it
                    )
                }?.let {
                    lang = it
                }

                if (lang != -1 && currentAudioPos != lang) {
                    changeAudioTrack(currentAudioPos)
                }

            }



            // With no choices at all, the more-options button is hidden.
            if (_audioList!!.isEmpty() && _ccList!!.isEmpty() && _videoFrameList!!.isEmpty()) {
                val videoMoreTextView = findViewById<TextView>(R.id.videoMoreTextView)
                videoMoreTextView.visibility = View.GONE
            }
        }catch (exception: Exception){
            Log.e("TAG", "prepareVideoData Exception: "+exception.message )
        }
    }

    private fun setFullScreenforVideo() {
        // Toggles full screen. With auto-rotate on (ACCELEROMETER_ROTATION is 1), a phone already
        // in landscape counts as full screen, so the tap leaves it. With auto-rotate off, entering
        // also makes a zoom-status call to the controller.
        val current = resources.configuration.orientation
        if (Settings.System.getInt(
                mContext.contentResolver,
                Settings.System.ACCELEROMETER_ROTATION,
                0
            ) == 1
        ) {
            if (DeviceUtils.isPhone(mContext) && current == Configuration.ORIENTATION_LANDSCAPE) {
                mIsFullScreenClicked = true
            }
            // Entering: the video area fills the view, the chapter titles hide and the controller
            // switches orientation mode, while preMode records which mode to return to.
            if (!mIsFullScreenClicked) {
                mIsFullScreenClicked = true
                val videoplayRelativeLayout = findViewById<RelativeLayout>(R.id.videoPlayArea)
                val videoRelativeLayout = videoplayRelativeLayout
                    .layoutParams as LayoutParams
                videoRelativeLayout.width = RelativeLayout.LayoutParams.MATCH_PARENT
                videoRelativeLayout.height = RelativeLayout.LayoutParams.MATCH_PARENT
                findViewById<RelativeLayout>(R.id.videoPlayArea).layoutParams =
                    videoRelativeLayout
                val videoChapterTitlesRelativeLayout =
                    findViewById<RelativeLayout>(R.id.videoChapterTitlesRelativeLayout)
                videoChapterTitlesRelativeLayout.visibility =
                    View.GONE
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    HDKitabooAudioBookController.setLandScapeMode()
                    preMode = 0
                } else {
                    HDKitabooAudioBookController.setLandReqMode()
                    preMode = 1
                }
            } else {
                // Leaving: the previous orientation mode is restored, and the area gets a fixed
                // height in dp. That height is 220 or 300 on phones and 400 or 350 on other
                // devices, for landscape or portrait; at density 2.0, 300 dp is 600 px.
                mIsFullScreenClicked = false
                setPreviousMode()
                val orientation = resources.configuration.orientation
                val videoPlayRelativeLayout = findViewById<RelativeLayout>(R.id.videoPlayArea)
                val relativeLayoutParams =
                    videoPlayRelativeLayout.layoutParams as LayoutParams
                relativeLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
                if (DeviceUtils.isPhone(mContext)) {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        relativeLayoutParams.height = (220 * mContext.resources.displayMetrics.density).toInt()
                    } else {
                        relativeLayoutParams.height = (300 * mContext.resources.displayMetrics.density).toInt()
                    }
                } else {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        relativeLayoutParams.height = (400 * mContext.resources.displayMetrics.density).toInt()
                    } else {
                        relativeLayoutParams.height = (350 * mContext.resources.displayMetrics.density).toInt()
                    }
                }
                findViewById<RelativeLayout>(R.id.videoPlayArea).layoutParams =
                    relativeLayoutParams
                val videoChapterTitlesRelativeLayout =
                    findViewById<RelativeLayout>(R.id.videoChapterTitlesRelativeLayout)
                videoChapterTitlesRelativeLayout.visibility =
                    View.VISIBLE
            }
            Handler(Looper.getMainLooper()).postDelayed(
                { },
                1500
            )
        } else {
            // The same toggle without auto-rotate. Entering also sets the controller's zoom
            // status, and leaving reapplies the layout direction to the chapter titles.
            if (!mIsFullScreenClicked) {
                mIsFullScreenClicked = true
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    HDKitabooAudioBookController.setLandScapeMode()
                    preMode = 0
                } else {
                    HDKitabooAudioBookController.setLandReqMode()
                    preMode = 1
                }
                HDKitabooAudioBookController.setZoomInOutStatus(true)
                val videoplayRelativeLayout = findViewById<RelativeLayout>(R.id.videoPlayArea)
                val videoRelativeLayout = videoplayRelativeLayout
                    .layoutParams as LayoutParams
                videoRelativeLayout.width = RelativeLayout.LayoutParams.MATCH_PARENT
                videoRelativeLayout.height = RelativeLayout.LayoutParams.MATCH_PARENT
                findViewById<RelativeLayout>(R.id.videoPlayArea).layoutParams =
                    videoRelativeLayout
                val videoChapterTitlesRelativeLayout =
                    findViewById<RelativeLayout>(R.id.videoChapterTitlesRelativeLayout)
                videoChapterTitlesRelativeLayout.visibility =
                    View.GONE
            } else { // While full Screen mode.
                mIsFullScreenClicked = false
                setPreviousMode()
                val orientation = resources.configuration.orientation
                val videoPlayRelativeLayout = findViewById<RelativeLayout>(R.id.videoPlayArea)
                val relativeLayoutParams =
                    videoPlayRelativeLayout.layoutParams as LayoutParams
                relativeLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
                if (DeviceUtils.isPhone(mContext)) {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        relativeLayoutParams.height = (220 * mContext.resources.displayMetrics.density).toInt()
                    } else {
                        relativeLayoutParams.height = (300 * mContext.resources.displayMetrics.density).toInt()
                    }
                } else {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        relativeLayoutParams.height = (400 * mContext.resources.displayMetrics.density).toInt()
                    } else {
                        relativeLayoutParams.height = (350 * mContext.resources.displayMetrics.density).toInt()
                    }
                }
                findViewById<RelativeLayout>(R.id.videoPlayArea).layoutParams =
                    relativeLayoutParams
                val videoChapterTitlesRelativeLayout =
                    findViewById<RelativeLayout>(R.id.videoChapterTitlesRelativeLayout)
                videoChapterTitlesRelativeLayout.visibility =
                    View.VISIBLE
                setRTLDirection(videoChapterTitlesRelativeLayout)
            }
        }
    }

	/**
	 * Shows the bookmark icon as set when a bookmark lies within one second of the current time.
	 */
	private fun setIconForBookMark(currentTime: Long) {
		// currentTime is in seconds, and bookmarks within one second either side match: at 100,
		// bookmarks at 99, 100 and 101 all count.
		var currentPos=currentTime
		Log.e("currentprogress",""+currentPos)
		var backPos=currentPos-1
		var forPos=currentPos+1
		var isContainFlag=false
		for (bookMarkVo:BookMarkVO in bookMarkVOs){
			var remainingBookMark=bookMarkVo.getCurrentTime()
			if (backPos <= remainingBookMark&&forPos >= remainingBookMark){
				isContainFlag=true
				break
			}
		}
		// Audio switches both the glyph and the colour. Video switches only the glyph, because
		// both of its states use the same icon colour.
		if (isMediaAudio){
			if (isContainFlag){
				findViewById<TextView>(R.id.audioBookMarkTextViewView).setText("\u018f")
				findViewById<TextView>(R.id.audioBookMarkTextViewView).setTextColor(Color.parseColor(audioVideoBookTheme.getAudioVideoBookPlayer().getAudioVideoSlider().getSelectedIconBg()))
				Log.e("set","blue")

			}else{
				findViewById<TextView>(R.id.audioBookMarkTextViewView).setText("\u04bc")
				findViewById<TextView>(R.id.audioBookMarkTextViewView).setTextColor(Color.parseColor(audioVideoBookTheme.getAudioVideoBookPlayer().getAudioVideoSlider().getIconColor()))
				Log.e("set","kitaboo_main_color")
			}
		}else{
			if (isContainFlag){
				findViewById<TextView>(R.id.videoBookMarkImageView).setText("\u018f")
				findViewById<TextView>(R.id.videoBookMarkImageView).setTextColor(Color.parseColor(audioVideoBookTheme.getAudioVideoBookPlayer().getOnVideoPlayer().getIconsColor()))
				Log.e("set","blue")

			}else{
				findViewById<TextView>(R.id.videoBookMarkImageView).setText("\u04bc")
				findViewById<TextView>(R.id.videoBookMarkImageView).setTextColor(Color.parseColor(audioVideoBookTheme.getAudioVideoBookPlayer().getOnVideoPlayer().getIconsColor()))
				Log.e("set","kitaboo_main_color")
			}
		}

	}

	private fun setPlayPause(isPlay:Boolean) {
		// The single place where the view's play flag and the player's playWhenReady change
		// together.
		isPlaying = isPlay
		simpleExoPlayer!!.setPlayWhenReady(isPlaying)
		// Paused: the icon and spoken label switch to play, and the seek bar is set once, since
		// the polling loop stops when isPlaying is false.
		if (!isPlaying) {
			if (isMediaAudio){
				findViewById<TextView>(R.id.audioPlayPauseButtonTextView).setText(PlayerUIConstants.ONLINE_VIDIEO_PLAY_IC_TEXT)
				findViewById<TextView>(R.id.audioPlayPauseButtonTextView).contentDescription = mContext.resources.getString(R.string.play_audio_talk_back)
				AccessibilityUtils.updateAccessibility(findViewById<TextView>(R.id.audioPlayPauseButtonTextView))
			}else{
				findViewById<TextView>(R.id.videoPlayPauseTextView).setText(PlayerUIConstants.ONLINE_VIDIEO_PLAY_IC_TEXT)
				findViewById<TextView>(R.id.videoPlayPauseTextView).contentDescription = mContext.resources.getString(R.string.play_video_talk_back)
				AccessibilityUtils.updateAccessibility(findViewById<TextView>(R.id.videoPlayPauseTextView))
			}
			var progress = simpleExoPlayer!!.currentPosition.toInt() / 1000
			audioSeekBar.setProgress(progress)
		} else {
			// Playing: setProgress restarts the polling loop that moves the seek bar.
			setProgress()
			importantForAccessibility
			if (isMediaAudio){
				findViewById<TextView>(R.id.audioPlayPauseButtonTextView).setText(PlayerUIConstants.DOWNLOAD_PAUSE_IC_TEXT)
				findViewById<TextView>(R.id.audioPlayPauseButtonTextView).contentDescription = mContext.resources.getString(R.string.pause_audio_talk_back)
				AccessibilityUtils.updateAccessibility(findViewById<TextView>(R.id.audioPlayPauseButtonTextView))
			}else{
				findViewById<TextView>(R.id.videoPlayPauseTextView).setText(PlayerUIConstants.DOWNLOAD_PAUSE_IC_TEXT)
				findViewById<TextView>(R.id.videoPlayPauseTextView).contentDescription = mContext.resources.getString(R.string.pause_video_talk_back)
				AccessibilityUtils.updateAccessibility(findViewById<TextView>(R.id.videoPlayPauseTextView))
			}
		}
		// The chapter list is refreshed on every change so that its play icon matches.
		updateChaptersInFragment()
	}

	private fun setPreviousMode(){
		// Portrait-only devices always return to portrait. Otherwise preMode 1 gives portrait, and
		// 0 gives the half landscape mode with the chapter titles shown again.
		if (DeviceUtils.isPortraitOnly(mContext)) {
			HDKitabooAudioBookController.setPortMode()
			return
		}
		if (preMode==1){
			HDKitabooAudioBookController.setPortMode()
		}else{
			HDKitabooAudioBookController.setLandHalfMode()
			findViewById<RelativeLayout>(R.id.videoChapterTitlesRelativeLayout).visibility = View.VISIBLE
			setRTLDirection(findViewById<RelativeLayout>(R.id.videoChapterTitlesRelativeLayout))
			Log.e("visible","yaha se")
		}
	}

	private fun setProgress() {
		// Refreshes the range and the time labels once, even while paused.
		audioSeekBar.setMax(simpleExoPlayer!!.duration.toInt() / 1000)
		if (isMediaAudio){
			findViewById<TextView>(R.id.currentTimeTextView).text = stringForTime(simpleExoPlayer!!.currentPosition.toInt())
			findViewById<TextView>(R.id.endTimeTextView).text = stringForTime(simpleExoPlayer!!.duration.toInt())
			findViewById<TextView>(R.id.endTimeTextView).contentDescription = stringForTime(simpleExoPlayer!!.duration.toInt()) + "End Time"
			AccessibilityUtils.updateAccessibility(findViewById<TextView>(R.id.endTimeTextView))
		}else{
			findViewById<TextView>(R.id.videoStartTime).text = stringForTime(simpleExoPlayer!!.currentPosition.toInt())
			findViewById<TextView>(R.id.videoEndTime).text = stringForTime(simpleExoPlayer!!.duration.toInt())
		}

		// Handler() without arguments binds to the calling thread's looper, so setProgress has to
		// be called on a thread with a looper.
		if (handlers == null) handlers = Handler()
		handlers!!.post(object : Runnable {
			override fun run() {
				// While playing, the block moves the seek bar to the position in whole seconds and
				// updates the labels every 300 ms. Once isPlaying is false it does not repost, so
				// the loop ends at its next run.
				if (isPlaying) {
					val progress: Int = (simpleExoPlayer!!.currentPosition.toInt()) / 1000
					audioSeekBar.setProgress(progress)
					if (isMediaAudio){
						findViewById<TextView>(R.id.currentTimeTextView).text = stringForTime(simpleExoPlayer!!.currentPosition.toInt())
						findViewById<TextView>(R.id.endTimeTextView).text = stringForTime(simpleExoPlayer!!.duration.toInt())
						findViewById<TextView>(R.id.endTimeTextView).contentDescription = stringForTime(simpleExoPlayer!!.duration.toInt()) + "End Time"
					}else{
						findViewById<TextView>(R.id.videoStartTime).text = stringForTime(simpleExoPlayer!!.currentPosition.toInt())
						findViewById<TextView>(R.id.videoEndTime).text = stringForTime(simpleExoPlayer!!.duration.toInt())
					}

					handlers!!.postDelayed(this, 300)
				}
			}
		});
	}

	private fun setSleepTimer(remainTime: AudioSleepTimerModel, sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener){
		// An option value of 0 switches the timer off: the countdown stops, the label hides, the
		// stored timer values reset and the listener hears that no timer is set.
		if (remainTime.getValue() == 0) {
			if (::countDownTimer.isInitialized) {
				countDownTimer.cancel()
			}
			Log.d("tick", "cancelled");
			findViewById<TextView>(R.id.tvSleepTime).setVisibility(View.GONE)
			Utils.insertSharedPrefernceIntValues(mContext, "sleep_hours", "sleep_hours", 0)
			Utils.insertSharedPrefernceIntValues(mContext, "sleep_mins", "sleep_mins", 0)
			Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", 0)
			Utils.insertSharedPrefernceIntValues(mContext, "position", "position", 0)
			sleepTimerSetListener.isTimeSet(false)
		} else if (remainTime.getValue() != 0) {
			// Any other value is taken as minutes and stored, then a countdown of that length
			// starts and playback resumes. A value of 15 gives 0 h 15 min, which is 900,000 ms.
			stopCountDownTimer()
			Utils.insertSharedPrefernceIntValues(mContext, "sleep_hours", "sleep_hours", 0)
			Utils.insertSharedPrefernceIntValues(mContext, "sleep_mins", "sleep_mins", remainTime.getValue())
			Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", 0)
			val position = java.lang.Integer.valueOf(remainTime.getValue().toString())
			setCountDownTimer(0, position, 0, true, sleepTimerSetListener)
		}
	}

// Audio book player view: sound and subtitle/video-quality selection, the sleep timer end,
// and the binding to the playback service.
    private fun setSoundOff() {
        // The mute flag is set first, then the current music volume is stored under
        // last_audio_volume before the stream is muted.
        isSoundMute = true
        val lastVolumeValue = mAudioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
        Utils.insertSharedPrefernceIntValues(
            mContext,
            "kitabooSDKPreference",
            "last_audio_volume",
            lastVolumeValue
        )

        // Android M and later mute through adjustStreamVolume; older versions use setStreamMute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mAudioManager!!.adjustStreamVolume(
                AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0
            )
        } else {
            mAudioManager!!.setStreamMute(AudioManager.STREAM_MUSIC, true)
        }
    }

    private fun setSoundOn() {

        // Clears the shared mute flag, then unmutes the music stream with the method that matches
        // the Android version.
        isSoundMute = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mAudioManager!!.adjustStreamVolume(
                AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 1
            )
        } else {
            mAudioManager!!.setStreamMute(AudioManager.STREAM_MUSIC, false)
        }

        mAudioManager!!.setStreamVolume(
            AudioManager.STREAM_MUSIC, mAudioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC), 0
        )

    }

    private fun setSubtitleOff() {
        try {
            // The flag and the CC icon change first, so they show off even if the track change
            // below fails and its exception is swallowed.
            isSubsTitleOn = false
            (findViewById<View>(R.id.videoCCTextView) as TextView).text = PlayerUIConstants.CC_SUBTITLE_VIDEO_IC_TEXT
            (findViewById<View>(R.id.videoCCLineTextView) as TextView).visibility = View.INVISIBLE

            val mappedTrackInfo: MappingTrackSelector.MappedTrackInfo =
                Assertions.checkNotNull(trackSelector!!.currentMappedTrackInfo)
            val parameters: DefaultTrackSelector.ParametersBuilder =
                trackSelector!!.parameters.buildUpon()
            var localSelectionOverride: DefaultTrackSelector.SelectionOverride
            var rendererIndex = 0
            val rendererCount = mappedTrackInfo.rendererCount
            while (rendererIndex < rendererCount) {
                // 3 = text renderer
                if (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT) {
                    parameters.clearSelectionOverrides(rendererIndex)
                        .setRendererDisabled(rendererIndex, true);
                    localSelectionOverride = DefaultTrackSelector.SelectionOverride(0, *intArrayOf(0))
                    parameters.setSelectionOverride(
                        rendererIndex,
                        mappedTrackInfo.getTrackGroups(rendererIndex),
                        localSelectionOverride
                    )
                }
                rendererIndex += 1
            }
            trackSelector!!.setParameters(parameters)
            // Stored per book so that initVideo restores the off state.
            Utils.insertSharedPreferenceBooleanValue(
                mContext, "SUBTITLE_STATUS_" + bookId, false
            )

        } catch (e: Exception) {
        }
    }

    private fun setSubtitleOn() {
        try {
            // The flag and the icon change first, as in setSubtitleOff.
            isSubsTitleOn = true
            (findViewById<View>(R.id.videoCCTextView) as TextView).text =
                PlayerUIConstants.CC_SUBTITLE_VIDEO_IC_TEXT_FILL
            (findViewById<View>(R.id.videoCCLineTextView) as TextView).visibility = View.VISIBLE
            val mappedTrackInfo: MappingTrackSelector.MappedTrackInfo =
                Assertions.checkNotNull(trackSelector!!.currentMappedTrackInfo)
            val parameters = trackSelector!!.parameters.buildUpon()
            val rendererCount = mappedTrackInfo.rendererCount
            var rendererIndex = 0
            // Every text renderer is enabled and forced to group currentSubtitlePos + 1, track 0;
            // position 0 selects group 1.
            while (rendererIndex < rendererCount) {
                // 3 = text renderer
                if (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT) {
                    parameters.clearSelectionOverrides(rendererIndex)
                        .setRendererDisabled(rendererIndex, false)

                    val localSelectionOverride: DefaultTrackSelector.SelectionOverride =
                        DefaultTrackSelector.SelectionOverride(
                            currentSubtitlePos + 1, *intArrayOf(0)
                        )
                    parameters.setSelectionOverride(
                        rendererIndex,
                        mappedTrackInfo.getTrackGroups(rendererIndex),
                        localSelectionOverride
                    )
                }
                ++rendererIndex
            }
            trackSelector!!.setParameters(parameters)
            // Stored per book so that initVideo restores subtitles as on.
            Utils.insertSharedPreferenceBooleanValue(
                mContext, "SUBTITLE_STATUS_" + bookId, true
            )
        } catch (e: Exception) {
        }
    }

    private fun setSubtitles(track: Int) {
        try {
            // Selects a subtitle without changing isSubsTitleOn or the stored on/off state; only
            // the chosen position is saved.
            currentSubtitlePos = track
            (findViewById<View>(R.id.videoCCTextView) as TextView).text =
                PlayerUIConstants.CC_SUBTITLE_VIDEO_IC_TEXT_FILL
            (findViewById<View>(R.id.videoCCLineTextView) as TextView).visibility = View.VISIBLE

            val mappedTrackInfo: MappingTrackSelector.MappedTrackInfo =
                Assertions.checkNotNull(trackSelector!!.currentMappedTrackInfo)
            val parameters: DefaultTrackSelector.ParametersBuilder =
                trackSelector!!.parameters.buildUpon()
            val rendererCount = mappedTrackInfo.rendererCount
            var rendererIndex = 0
            while (rendererIndex < rendererCount) {
                // 3 = text renderer
                if (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT) {


                    parameters.clearSelectionOverrides(rendererIndex)
                        .setRendererDisabled(rendererIndex, false)
                    // The group index is 0 when there is a single labelled subtitle,
                    // currentSubtitlePos + 1 when an unlabelled group was left out of _ccList, and
                    // 0 otherwise. Example: three labels, hasNullCC true and position 1 give group
                    // 2.
                    parameters.setSelectionOverride(
                        rendererIndex, mappedTrackInfo.getTrackGroups(rendererIndex),
                        DefaultTrackSelector.SelectionOverride(
                            if (_ccList!!.size == 1) {
                                0
                            } else {
                                if (hasNullCC) currentSubtitlePos + 1 else 0
                            },
                            *intArrayOf(0)
                        )
                    )
                }
                ++rendererIndex
            }
            trackSelector!!.setParameters(parameters)
            // Saved under AUDIO_SUBTITLE_<bookId>, the key that initVideo reads.
            Utils.insertSharedPrefernceIntValues(
                mContext, "currentSubTitle", "AUDIO_SUBTITLE_$bookId", currentSubtitlePos
            )
        } catch (e: Exception) {
        }
    }


    private fun setVideoFrame(track: Int) {

        try {
            // The position is set first. Then each video renderer is enabled with its overrides
            // replaced, and currentQualityPos is passed as the override's track index.
            currentQualityPos = track
            val mappedTrackInfo: MappingTrackSelector.MappedTrackInfo =
                Assertions.checkNotNull(trackSelector!!.currentMappedTrackInfo)
            val parameters: DefaultTrackSelector.ParametersBuilder =
                trackSelector!!.parameters.buildUpon()
            val rendererCount = mappedTrackInfo.rendererCount
            var rendererIndex = 0
            while (rendererIndex < rendererCount) {
                // 2 = video renderer
                if (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_VIDEO) {
                    parameters.clearSelectionOverrides(rendererIndex)
                        .setRendererDisabled(rendererIndex, false)

                    val localSelectionOverride: DefaultTrackSelector.SelectionOverride =
                        DefaultTrackSelector.SelectionOverride(
                            rendererIndex, currentQualityPos
                        )
                    parameters.setSelectionOverride(
                        rendererIndex,
                        mappedTrackInfo.getTrackGroups(rendererIndex),
                        localSelectionOverride
                    )
                }
                ++rendererIndex
            }
            trackSelector!!.setParameters(parameters)
            // Saved under VIDEO_FRAME_<bookId> for initVideo.
            Utils.insertSharedPrefernceIntValues(
                mContext, "currentVideoFrame", "VIDEO_FRAME_$bookId", currentQualityPos
            )
        } catch (e: Exception) {
        }
    }


    private fun showMoreVideoOptionPopupMenu(moreView: View) {

        val popup = PopupMenu(moreView.context, moreView)
        // The menu opens only after the first ready state and when at least one list has entries.
        // Each row appears only for a non-empty list, so the row listeners can read their list
        // with !!.
        if (isMediaLoadingCompleted) {
            if ((!_audioList!!.isEmpty() || !_ccList!!.isEmpty() || !_videoFrameList!!.isEmpty()) && isMediaLoadingCompleted) {
                val view =
                    LayoutInflater.from(mContext).inflate(R.layout.custom_video_more_option, null)
                // The pop-up is 500 px wide and as tall as its rows.
                val params = RelativeLayout.LayoutParams(500, RelativeLayout.LayoutParams.WRAP_CONTENT)
                params.setMargins(16, 16, 16, 0)

                view.layoutParams = params

                val popupWindow =
                    PopupWindow(view, 500, RelativeLayout.LayoutParams.WRAP_CONTENT)
                val ll_lang_layout = view.findViewById<LinearLayout>(R.id.llLangLayout)
                val ll_quality_layout = view.findViewById<LinearLayout>(R.id.llQualityLayout)
                val ll_subtitle_layout = view.findViewById<LinearLayout>(R.id.llSubtitleLayout)

                if (!_audioList!!.isEmpty()) {
                    ll_lang_layout.visibility = View.VISIBLE

                    val iconTextView = view.findViewById(R.id.iconlang) as TextView
                    iconTextView.typeface = typeFace
                    iconTextView.text = PlayerUIConstants.LANGUAGE_IC_TEXT
                    ll_lang_layout.setOnClickListener(
                        LanguageOptionClickListener(
                            popupWindow, this, moreView
                        )
                    )
                }

                if (!_videoFrameList!!.isEmpty()) {
                    ll_quality_layout.visibility = View.VISIBLE
                    val iconTextView = view.findViewById(R.id.iconQuality) as TextView
                    iconTextView.typeface = typeFace
                    iconTextView.text = PlayerUIConstants.QUALITY_VIDEO_IC_TEXT
                    ll_quality_layout.setOnClickListener(
                        QualityOptionClickListener(
                            popupWindow, this, moreView
                        )
                    )
                }

                if (!_ccList!!.isEmpty()) {
                    ll_subtitle_layout.visibility = View.VISIBLE
                    val iconTextView = view.findViewById(R.id.iconSubtitle) as TextView
                    iconTextView.typeface = typeFace
                    iconTextView.text = PlayerUIConstants.CC_SUBTITLE__1_VIDEO_IC_TEXT
                    ll_subtitle_layout.setOnClickListener(
                        SubtitleOptionClickListener(
                            popupWindow, this, moreView
                        )
                    )
                }

                try {
                    // Outside touches and focus let a tap elsewhere close the pop-up. A failure to
                    // show it is only printed.
                    popupWindow.isOutsideTouchable = true
                    popupWindow.isFocusable = true
                    popupWindow.showAsDropDown(moreView, 0, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    internal fun sleepTimeFinished() {
        // The timer ran out or the media ended: the countdown stops, the label hides, the stored
        // timer values and option reset, and playback pauses.
        com.google.android.exoplayer2.util.Log.d("tick", "gone")
        stopCountDownTimer()
        Log.d("tick", "cancelled")
        if (findViewById<TextView?>(R.id.tvSleepTime) != null) {
            val tvSleepTime = findViewById<TextView>(R.id.tvSleepTime)
            tvSleepTime.visibility = View.GONE
        }

        Utils.insertSharedPrefernceIntValues(
            mContext,
            "sleep_hours",
            "sleep_hours",
            0
        )
        Utils.insertSharedPrefernceIntValues(
            mContext,
            "sleep_mins",
            "sleep_mins",
            0
        )
        Utils.insertSharedPrefernceIntValues(
            mContext,
            "sleep_secs",
            "sleep_secs",
            0
        )
        Utils.insertSharedPrefernceIntValues(mContext, "position", "position", 0)

        setPlayPause(false)
    }

    private fun startAndInflateService() {
        // Only a binder of the service's own type is used. It supplies the player and the track
        // selector, after which this view registers as the player listener. A disconnection is
        // only logged, and the old player reference stays.
        connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                if (service is AudioBookService.AudioBookServiceBinder) {
                    mAudioBookService = service.getServiceInstance()
                    simpleExoPlayer = service.getExoPlayerInstance()
                    trackSelector = service.getTrackSelector()
                    rxBus = RxBus.getInstance()
                    addExoplayerControlListener()
                }
            }

            override fun onServiceDisconnected(name: ComponentName) {
                Log.e("TAg", "onServiceDisconnected")
            }
        }

        startBoundService()
    }

    private fun startBoundService() {
        Log.e("TAG", "Service startBoundService: " + mMediaUrl)
        // The intent carries the media details, and for audio the chapter model is added as a
        // parcelable.
        intent = Intent(mContext, AudioBookService::class.java)
        intent?.putExtra("audioUrl", mMediaUrl)
        intent?.putExtra("isOnline", isOnlineVideoPlaying)
        intent?.putExtra("imageThumbnail", audioImageUrl)
        intent?.putExtra("bookId", bookId)
        intent?.putExtra("isAudio", isMediaAudio)
        val mBundle = Bundle()
        if (isMediaAudio){
            mBundle.putParcelable("chapters", hdAudioBookModel)
        }
        intent?.putExtras(mBundle)
        // The service is bound and also started, so unbinding alone does not stop it.
        // onDestroyCalled also calls stopService when the view is not just being recreated.
        mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        mContext.startService(intent)
    }

    private fun unbindService() {
        Log.e("TAG", "Service unbindService: " + mMediaUrl)
        // Skipped when no connection was ever created.
        if (::connection.isInitialized){
            mContext.unbindService(connection)
        }

    }

    private fun updateBookMarksInFragment() {
        // Only a bookmark fragment is refreshed; any other fragment is ignored.
        if (currentFragment is AudioBookMarkFragment) {
            (currentFragment as AudioBookMarkFragment).updateBookMarks()
        }
    }

    private fun updateChaptersInFragment() {
        // The fragment gets a zero-based index, position - 1, which is -1 while no chapter has
        // matched.
        if (currentFragment is AudioChaptersFragment) {
            (currentFragment as AudioChaptersFragment).updateList(
                playingChapterPosition - 1,
                isPlaying
            )
        }
    }

    fun changeAudio(lang: Int) {
        // Public wrappers that let callers outside the view reach the private track helpers.
        changeAudioTrack(lang)
    }

    fun changeMediaQuality(quality: Int) {
        setVideoFrame(quality)
    }

    fun changeSubTitle(lang: Int) {
        setSubtitles(lang)
    }

    fun convertString(str: String): String {
        // Only for "ar" are ASCII digits replaced with Arabic-Indic ones, so "01:05" becomes
        // "٠١:٠٥". Other characters, and every other language, pass through unchanged.
        return if (SDKManager.getInstance().selectedLanguage.equals("ar", true)) {
            str.replace("1", "١")
                .replace("2", "٢")
                .replace("3", "٣")
                .replace("4", "٤")
                .replace("5", "٥")
                .replace("6", "٦")
                .replace("7", "٧")
                .replace("8", "٨")
                .replace("9", "٩")
                .replace("0", "٠")
        } else str
    }

    fun deleteBookMark(bookMark: BookMarkVO) {
        // Removed from memory only, by equality, after which the icon, the controller and the
        // seek-bar ticks refresh. The database is not touched here.
        bookMarkVOs.remove(bookMark)
        Log.e("after delete", "" + bookMarkVOs.size)
        setIconForBookMark(bookMark.currentTime.toLong())
        HDKitabooAudioBookController.initAllBookMarks(bookMarkVOs)
        audioSeekBar.setTickMarkCount(bookMarkVOs)
    }

    fun doProgressChange(progress: Int, fromUser: Boolean) {
        // progress is in seconds. A user change seeks the player here; the seek-bar listener
        // passes false, since it has already seeked.
        if (fromUser) {
            simpleExoPlayer!!.seekTo((progress * 1000).toLong())
            audioSeekBar.progress = progress
        }
        val l = progress.toLong()

        if (isMediaAudio) {
            // Each audio chapter starts at the seconds after "=" in its url, and a url without "="
            // throws here.
            if (::hdAudioBookModel.isInitialized) {
                val toc = hdAudioBookModel!!.toc
                // A chapter's start time is the value after "=" in its TOC url.
                if (l <= toc[0].url.split("=")[1].toLong()) {
                    // At or before the first chapter's start, the chapter list is told that no
                    // chapter is playing.
                    if (currentFragment is AudioChaptersFragment) (currentFragment as AudioChaptersFragment).updateList(
                        -1,
                        isPlaying
                    )
                }
                // Chapter i matches when start - 1 < l and l is before the next start, or when i
                // is the last chapter. With starts 0, 300 and 900, both l = 450 and l = 300 select
                // chapter 2.
                for (i in toc.indices) {
                    var currentChapterSTime = toc[i].url.split("=")
                    val chapSTime1 = currentChapterSTime[1].toLong() - 1
                    val nextChapStime: Long
                    if (i != toc.size - 1) {
                        currentChapterSTime = toc[i + 1].url.split("=")
                        nextChapStime = currentChapterSTime[1].toLong()
                    } else {
                        nextChapStime = 0
                    }
                    if (l > chapSTime1 && (nextChapStime == 0L || l < nextChapStime)) {
                        playingChapterPosition = i + 1
                        val audioTitleTextView = findViewById<TextView>(R.id.audioTitleTextView)
                        audioTitleTextView.text = toc[i].name
                        (findViewById<View>(R.id.chapterOfTextView) as TextView).text =
                            mContext.getString(
                                R.string.chapter_of,
                                playingChapterPosition,
                                toc.size
                            )

                        // The bus action and the fragment update go out on every call that finds a
                        // chapter, not only when the chapter changes.
                        rxBus?.let {
                            if (it.hasObservers())
                                it.send(ChapterChangedAction())
                        }

                        updateChaptersInFragment()
                        setIconForBookMark(l)
                    }
                }
                // The previous arrow is greyed on the first chapter and the next arrow on the
                // last. If no chapter matched, the old position decides.
                if (playingChapterPosition == 1) {
                    val previousAudioTextView = findViewById<TextView>(R.id.previousAudioTextView)
                    previousAudioTextView.setTextColor(
                        Color.parseColor(
                            audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.disabledNavigationArrowColor
                        )
                    )
                } else {
                    val previousAudioTextView = findViewById<TextView>(R.id.previousAudioTextView)
                    previousAudioTextView.setTextColor(
                        Color.parseColor(
                            audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.navigationArrowColor
                        )
                    )
                }
                if (playingChapterPosition == toc.size) {
                    val nextAudioTextView = findViewById<TextView>(R.id.nextAudioTextView)
                    nextAudioTextView.setTextColor(
                        Color.parseColor(
                            audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.disabledNavigationArrowColor
                        )
                    )
                } else {
                    val nextAudioTextView = findViewById<TextView>(R.id.nextAudioTextView)
                    nextAudioTextView.setTextColor(
                        Color.parseColor(
                            audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.navigationArrowColor
                        )
                    )
                }
            }


        } else {
            if (::hdVideoBookModel.isInitialized) {
                val content = hdVideoBookModel!!.content
                // Video follows the same rule, with seek_time in whole seconds.
                if (l <= content[0].seek_time.toLong()) {
                    if (currentFragment is AudioChaptersFragment) (currentFragment as AudioChaptersFragment).updateList(
                        -1,
                        isPlaying
                    )
                }
                for (i in content.indices) {
                    val currentChapterSTime: Long = content[i].seek_time.toLong()

                    val nextChapStime: Long

                    if (i != content.size - 1) {
                        nextChapStime = content[i + 1].seek_time.toLong()
                    } else {
                        nextChapStime = 0
                    }
                    if (l > currentChapterSTime - 1 && (nextChapStime == 0L || l < nextChapStime)) {
                        playingChapterPosition = i + 1
                        val videoTitleTextView = findViewById<TextView>(R.id.videoTitleTextView)
                        videoTitleTextView.text = content[i].title
                        (findViewById<View>(R.id.chapterOfVideoTextView) as TextView).text =
                            mContext.getString(
                                R.string.chapter_of,
                                playingChapterPosition,
                                content.size
                            )

                        rxBus?.let {
                            if (it.hasObservers())
                                it.send(ChapterChangedAction())
                        }

                        updateChaptersInFragment()
                        // For video, the bookmark icon is refreshed only after the first two
                        // seconds.
                        if (l > 2) {
                            setIconForBookMark(l)
                        }
                    }
                }
                if (playingChapterPosition == 1) {
                    val prevPosVideoTextView = findViewById<TextView>(R.id.prevPosVideoTextView)
                    prevPosVideoTextView.setTextColor(
                        Color.parseColor(
                            audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.disabledNavigationArrowColor
                        )
                    )
                } else {
                    val prevPosVideoTextView = findViewById<TextView>(R.id.prevPosVideoTextView)
                    prevPosVideoTextView.setTextColor(
                        Color.parseColor(
                            audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.navigationArrowColor
                        )
                    )
                }
                if (playingChapterPosition == content.size) {
                    val nextChapVideoTextView = findViewById<TextView>(R.id.nextChapVideoTextView)
                    nextChapVideoTextView.setTextColor(
                        Color.parseColor(
                            audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.disabledNavigationArrowColor
                        )
                    )
                } else {
                    val nextChapVideoTextView = findViewById<TextView>(R.id.nextChapVideoTextView)
                    nextChapVideoTextView.setTextColor(
                        Color.parseColor(
                            audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.navigationArrowColor
                        )
                    )
                }
            }
        }
    }

    fun forwardChapter() {
        // Skip ahead 15 seconds unless fewer than 16 seconds remain
        if (simpleExoPlayer!!.currentPosition < simpleExoPlayer!!.duration.toInt() - 16000) {
            // Example: at 100,000 ms of 130,000 ms, 100,000 is below 114,000, so the player seeks
            // to 115,000 ms.
            simpleExoPlayer!!.seekTo(simpleExoPlayer!!.currentPosition + 15000)
            // While paused the polling loop is stopped, so the seek bar is moved here.
            if (!isPlaying) {
                audioSeekBar.progress = simpleExoPlayer!!.currentPosition.toInt() / 1000
            }
        }
    }

    fun getBookMarkList(): ArrayList<BookMarkVO> {
        // A non-empty result is the live list, so the caller's changes reach the player's
        // bookmarks. An empty result is a fresh list.
        return if (!bookMarkVOs.isEmpty()) bookMarkVOs else ArrayList()
    }

    fun getCurrentPosition(): Long {
        // In milliseconds, or 0 before the service has delivered the player.
        return if (simpleExoPlayer != null) simpleExoPlayer?.currentPosition!! else 0L
    }

    fun getDateTime(): String {
        // UTC time stamp in the "yyyy-MM-dd HH:mm:ss.SSS" pattern, used as the bookmark's
        // dateTime.
        val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val time: Date = cal.time
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(time)
    }

    fun getPlaying(): Boolean {
        // Once connected, the service's play state is the answer; otherwise the result is false.
        val mAudioBookService = this.mAudioBookService
        if (mAudioBookService != null) {
            return mAudioBookService.getPlayStatus()
        }
        simpleExoPlayer?.playWhenReady
        return false
    }

    fun getSpeed(): Int {
        return speedPosition
    }

    fun initAudio(
        bookId: Long,
        isOnlinePlaying: Boolean,
        lastPlayedPosition: Int,
        mediaUrl: String,
        audioImageUrl: String?,
        isPlayingSong: Int,
        speed: Int,
        isAudio: Boolean,
        lastBookMarkVOs:  ArrayList<BookMarkVO>,
        hdAutoBookModel: HDAudioBookModel,
        folioTimeIndexList: List<FolioTimeIndex>,
        typeFace: Typeface,
    ) {
        // Stores the media and book data, restores bookmarks and the speed label, loads the
        // thumbnail and then starts the service. The audio layout must already be inflated,
        // because the views are read by id, and a null audioImageUrl throws.
        this.isMediaAudio = isAudio
        this.bookId = bookId
        this.isOnlineVideoPlaying = isOnlinePlaying
        this.mMediaUrl = mediaUrl
        this.audioImageUrl = audioImageUrl!!
        this.isPlayingSong = isPlayingSong
        this.lastPlayedPosition = lastPlayedPosition
        this.bookMarkVOs = lastBookMarkVOs
        this.hdAudioBookModel = hdAutoBookModel
        this.folioTimeIndexList = folioTimeIndexList
        this.isMediaLoadingCompleted = false

        // -1 keeps the current speed index.
        if (speed != -1)
            this.speedPosition = speed

        if (isPlayingSong != -1)
            this.isPlayingSong = isPlayingSong

        // Bookmarks are read from the database only when the caller's list is empty.
        fetchAndSetBookMarkFromDB(false)
        HDKitabooAudioBookController.initAllBookMarks(bookMarkVOs)
        audioSeekBar.setTickMarkCount(bookMarkVOs)

        findViewById<TextView>(R.id.audioSpeedTextView).text = (HDNarrationSpeedController.getAudioNarrationSpeedList(mContext)[speedPosition]).speed

        // Picasso loads the cover into the thumbnail view, showing the placeholder until then.
        Picasso.with(mContext)
            .load(this.audioImageUrl)
            .placeholder(R.drawable.placeholder)
            .into(findViewById<ImageView>(R.id.chapterThumbnailImageView))

        // fileName is the text after the last "/": "/media/book/ch1.mp3" gives "ch1.mp3", and a
        // path without "/" is kept whole.
        val startIndex = mMediaUrl.lastIndexOf("/") + 1
        val endIndex = mMediaUrl.length
        fileName = mMediaUrl.substring(startIndex, endIndex)

        // Playback starts later, when the ready state from the service runs onMediaReady.
        startAndInflateService()
    }

    fun initVideo(
        disablePrevious: Boolean,
        disableNext: Boolean,
        playNextPrev: Int,
        bookId: Long,
        isOnlinePlaying: Boolean,
        lastPlayedPosition: Int,
        mAudioUrl: String,
        audioImageUrl: String?,
        isPlayingSong: Int,
        speed: Int,
        fullScreen: Int,
        isAudio: Boolean,
        lastBookMarkVOs:  ArrayList<BookMarkVO>,
        hdVideoBookModel: HDVideoBookModel,
        videoTimeIndexItem: List<FolioTimeIndex>,
        typeFace: Typeface,
    ) {
        Log.e("TAG", "playNextPrev: $playNextPrev isPlayingSong: $isPlayingSong")

        // The spinner shows until the first ready state hides it.
        this.progreesbar.visibility = VISIBLE

        this.isMediaAudio = isAudio
        this.bookId = bookId
        this.isOnlineVideoPlaying = isOnlinePlaying
        this.mMediaUrl = mAudioUrl
        this.audioImageUrl = audioImageUrl!!
        this.isPlayingSong = isPlayingSong
        this.bookMarkVOs = lastBookMarkVOs
        this.hdVideoBookModel = hdVideoBookModel
        this.folioTimeIndexList = videoTimeIndexItem
        this.fullScreen = fullScreen
        this.isMediaLoadingCompleted = false
        this.lastPlayedPosition = lastPlayedPosition
        // Fresh empty lists make the next prepareVideoData rebuild them from the new media's
        // tracks.
        this._audioList = ArrayList()
        this._ccList = ArrayList()
        this._videoFrameList = ArrayList()

        // The saved choices for this book are read back, defaulting to 0 and to subtitles off.
        currentSubtitlePos = Utils.getSharedPreferenceIntValue(mContext,
            "currentSubTitle",
            "AUDIO_SUBTITLE_" + bookId, 0)
        currentQualityPos = Utils.getSharedPreferenceIntValue(mContext,
            "currentVideoFrame",
            "VIDEO_FRAME_" + bookId, 0)
        currentAudioPos = Utils.getSharedPreferenceIntValue(mContext,
            "currentAudioTrack",
            "AUDIO_TRACK_" + bookId, 0)

        isSubsTitleOn = Utils.getSharedPreferenceBooleanValue(mContext,
            "SUBTITLE_STATUS_" + bookId, false)

        if (speed != -1)
            this.speedPosition = speed

        if (isPlayingSong != -1)
            this.isPlayingSong = isPlayingSong

        // A full-screen start sets the zoom status and makes portrait the mode to return to.
        if (fullScreen == 1) {
            HDKitabooAudioBookController.setZoomInOutStatus(true)
            preMode = 1
        }

        // Arabic and Hebrew layouts invert the enabled state of the previous/next buttons
        if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true)
            || SDKManager.getInstance().selectedLanguage.equals("hb", ignoreCase = true)
        ) {
            if (disablePrevious) {
                findViewById<TextView>(R.id.prevVideoTextView).alpha = 1f
                findViewById<TextView>(R.id.prevVideoTextView).isEnabled = true
                findViewById<TextView>(R.id.prevVideoTextView).setOnClickListener(this)
            } else {
                findViewById<TextView>(R.id.prevVideoTextView).alpha = 0.5f
                findViewById<TextView>(R.id.prevVideoTextView).isEnabled = false
                findViewById<TextView>(R.id.prevVideoTextView).setOnClickListener(null)
            }
        } else {
            if (disablePrevious) {
                findViewById<TextView>(R.id.prevVideoTextView).alpha = 0.5f
                findViewById<TextView>(R.id.prevVideoTextView).isEnabled = false
                findViewById<TextView>(R.id.prevVideoTextView).setOnClickListener(null)
            } else {
                findViewById<TextView>(R.id.prevVideoTextView).alpha = 1f
                findViewById<TextView>(R.id.prevVideoTextView).isEnabled = true
                findViewById<TextView>(R.id.prevVideoTextView).setOnClickListener(this)
            }
        }
        findViewById<TextView>(R.id.prevVideoTextView).contentDescription =
            mContext.resources.getString(R.string.previous_video_talk_back)
        AccessibilityUtils.applyAccessibility(findViewById<TextView>(R.id.prevVideoTextView))
        if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true)
            || SDKManager.getInstance().selectedLanguage.equals("hb", ignoreCase = true)
        ) {
            if (disableNext) {
                findViewById<TextView>(R.id.videoNextTextView).alpha = 1f
                findViewById<TextView>(R.id.videoNextTextView).isEnabled = true
                findViewById<TextView>(R.id.videoNextTextView).setOnClickListener(this)
            } else {
                findViewById<TextView>(R.id.videoNextTextView).alpha = 0.5f
                findViewById<TextView>(R.id.videoNextTextView).isEnabled = false
                findViewById<TextView>(R.id.videoNextTextView).setOnClickListener(null)
            }
        } else {
            if (disableNext) {
                findViewById<TextView>(R.id.videoNextTextView).alpha = 0.5f
                findViewById<TextView>(R.id.videoNextTextView).isEnabled = false
                findViewById<TextView>(R.id.videoNextTextView).setOnClickListener(null)
            } else {
                findViewById<TextView>(R.id.videoNextTextView).alpha = 1f
                findViewById<TextView>(R.id.videoNextTextView).isEnabled = true
                findViewById<TextView>(R.id.videoNextTextView).setOnClickListener(this)
            }
        }

        findViewById<TextView>(R.id.videoSpeedTextView).text = (HDNarrationSpeedController.getAudioNarrationSpeedList(mContext).get(speedPosition)).speed
        findViewById<TextView>(R.id.videoSpeedTextView).contentDescription =
            mContext.resources.getString(R.string.video_speed_talk_back)
        AccessibilityUtils.applyAccessibility(findViewById<TextView>(R.id.videoSpeedTextView))

        fetchAndSetBookMarkFromDB(false)
        HDKitabooAudioBookController.initAllBookMarks(bookMarkVOs)
        audioSeekBar.setTickMarkCount(bookMarkVOs)

        val startIndex = mMediaUrl.lastIndexOf("/") + 1
        val endIndex = mMediaUrl.length
        fileName = mMediaUrl.substring(startIndex, endIndex)

        // 0 starts and binds the service. Any other value reuses the connected service by posting
        // PlayMediaAction on the bus.
        if (playNextPrev == 0) {
            startAndInflateService()
        } else {
            playMedia()
        }

    }

    fun initVideoLayoutView() {
        // Public so that it can follow the one- and two-argument constructors, which is possible
        // only once typeFace and audioVideoBookTheme are set.
        val layoutinflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Phone and tablet use different controller layouts
        val inflatedView = if (DeviceUtils.isPhone(mContext)) {
            layoutinflater.inflate(R.layout.custom_video_book_controller_view, this)
        } else {
            layoutinflater.inflate(R.layout.custom_video_book_controller_view_tab, this)
        }

        audioController = inflatedView.findViewById(R.id.player_controller_layout)

        if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true) ||
            SDKManager.getInstance().selectedLanguage.equals("hb", ignoreCase = true)
        ) {
            audioController.layoutDirection = View.LAYOUT_DIRECTION_RTL
        } else {
            audioController.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
        // The controls stay hidden until onMediaReady shows them. The seek bar is not assigned yet
        // at this point, and updatePlayerButtonVisibility checks for that.
        updatePlayerButtonVisibility(true)
        audioSeekBar = inflatedView.findViewById(R.id.audioSeekBar)


        // Keeps the audio manager for the mute helpers and sets the sound button from the current
        // volume.
        val audioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mAudioManager = audioManager

        onVolumeDown(audioManager)

        (findViewById<View>(R.id.videoBookMarkImageView) as TextView).typeface = typeFace
        (findViewById<View>(R.id.videoBookMarkImageView) as TextView).text = "\u04bc"
        ((findViewById<View>(R.id.videoBookMarkImageView) as TextView)).contentDescription = mContext.resources.getString(
            R.string.bookmark_talk_back
        )
        AccessibilityUtils.applyAccessibility(findViewById<View>(R.id.videoBookMarkImageView) as TextView)
        (findViewById<View>(R.id.videoBookMarkImageView) as TextView).setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.onVideoPlayer.iconsColor))
        (findViewById<View>(R.id.videoForwardTextView) as TextView).typeface = typeFace
        (findViewById<View>(R.id.videoForwardTextView) as TextView).text = "\u04b8"
        ((findViewById<View>(R.id.videoForwardTextView) as TextView)).contentDescription = mContext.resources.getString(
            R.string.forward_sec_talk_back
        )
        AccessibilityUtils.applyAccessibility(findViewById<View>(R.id.videoForwardTextView) as TextView)
        (findViewById<View>(R.id.rewindVideoTextView) as TextView).typeface = typeFace
        (findViewById<View>(R.id.rewindVideoTextView) as TextView).text = "\u04b4"
        ((findViewById<View>(R.id.rewindVideoTextView) as TextView)).contentDescription = mContext.resources.getString(
            R.string.rewind_sec_talk_back
        )
        AccessibilityUtils.applyAccessibility(findViewById<View>(R.id.rewindVideoTextView) as TextView)

        val controllerParent = findViewById<RelativeLayout>(R.id.controller_parent)

        setRTLDirection(controllerParent)



        (findViewById<View>(R.id.backButtonTextView) as TextView).typeface = typeFace
        (findViewById<View>(R.id.backButtonTextView) as TextView).contentDescription = mContext.resources.getString(
            R.string.back_talk_back
        )
        AccessibilityUtils.applyAccessibility(findViewById<View>(R.id.backButtonTextView) as TextView)
        (findViewById<View>(R.id.backButtonTextView) as TextView).text = "\u02c2"

        (findViewById<View>(R.id.btn_sound) as TextView).typeface = typeFace
        (findViewById<View>(R.id.fullscreen) as TextView).typeface = typeFace
        (findViewById<View>(R.id.fullscreen) as TextView).contentDescription = mContext.resources.getString(
            R.string.orientation_talk_back
        )
        AccessibilityUtils.applyAccessibility(findViewById<View>(R.id.fullscreen) as TextView)

        (findViewById<View>(R.id.videoCCTextView) as TextView).typeface = typeFace
        (findViewById<View>(R.id.videoCCTextView) as TextView).text = PlayerUIConstants.CC_SUBTITLE_VIDEO_IC_TEXT

        (findViewById<View>(R.id.videoMoreTextView) as TextView).typeface = typeFace
        (findViewById<View>(R.id.videoMoreTextView) as TextView).contentDescription = mContext.resources.getString(R.string.more_options_talk_back)
        AccessibilityUtils.applyAccessibility(findViewById<View>(R.id.videoMoreTextView) as TextView)
        (findViewById<View>(R.id.videoMoreTextView) as TextView).text = PlayerUIConstants.TB_MENU_ICON
        mirrorText((findViewById<View>(R.id.btn_sound) as TextView))
        (findViewById<View>(R.id.prevPosVideoTextView) as TextView).typeface = typeFace
        (findViewById<View>(R.id.nextChapVideoTextView) as TextView).typeface = typeFace
        (findViewById<View>(R.id.nextChapVideoTextView) as TextView).importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        (findViewById<View>(R.id.nextChapVideoTextView) as TextView).contentDescription = mContext.resources.getString(
            R.string.next_video_talk_back
        )
        AccessibilityUtils.applyAccessibility(findViewById<View>(R.id.nextChapVideoTextView) as TextView)
        (findViewById<View>(R.id.videoPlayPauseTextView) as TextView).typeface = typeFace
        (findViewById<View>(R.id.prevVideoTextView) as TextView).typeface = typeFace
        (findViewById<View>(R.id.videoNextTextView) as TextView).typeface = typeFace

        (findViewById<View>(R.id.videoNextTextView) as TextView).contentDescription = mContext.resources.getString(
            R.string.next_video_talk_back
        )
        AccessibilityUtils.applyAccessibility(findViewById<View>(R.id.videoNextTextView) as TextView)

        (findViewById<View>(R.id.prevVideoTextView) as TextView).text = PlayerUIConstants.PREV_VIDEO_PLAY_IC_TEXT
        (findViewById<View>(R.id.videoNextTextView) as TextView).text = PlayerUIConstants.NEXT_VIDEO_PLAY_IC_TEXT
        (findViewById<View>(R.id.prevPosVideoTextView) as TextView).text = PlayerUIConstants.AUDIO_BOOK_PREV_CHAPTER

        mirrorText((findViewById<View>(R.id.prevPosVideoTextView) as TextView))
        ((findViewById<View>(R.id.prevPosVideoTextView) as TextView)).importantForAccessibility =
            View.IMPORTANT_FOR_ACCESSIBILITY_YES
        ((findViewById<View>(R.id.prevPosVideoTextView) as TextView)).contentDescription = mContext.resources.getString(
            R.string.previous_video_talk_back
        )
        AccessibilityUtils.applyAccessibility(findViewById<TextView>(R.id.prevPosVideoTextView))
        (findViewById<View>(R.id.nextChapVideoTextView) as TextView).text = PlayerUIConstants.AUDIO_BOOK_NEXT_CHAPTER
        mirrorText((findViewById<View>(R.id.nextChapVideoTextView) as TextView))
        // The progress bar and seek bar are taken from the inflated view, and the seek bar is
        // assigned again with its progress drawable.
        progreesbar = inflatedView.findViewById(R.id.videoProgressbar)
        audioSeekBar = inflatedView.findViewById(R.id.audioSeekBar)
        audioSeekBar.progressDrawable = ContextCompat.getDrawable(mContext, R.drawable.audio_progress_drawable)
        // The speed label comes from the current speedPosition, with its digits converted for
        // "ar".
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
        // Every control here routes to this view's onClick.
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

    /**
     * This method is used to mirror text for right to left languages.
     */
    fun mirrorText(textView: TextView) {


        // For "ar" and "hb" the view is mirrored horizontally with scaleX -1. Other languages
        // leave it unchanged, and nothing here flips a mirrored view back.
        if (SDKManager.getInstance().getSelectedLanguage().equals("ar", ignoreCase = true) || SDKManager.getInstance().getSelectedLanguage().equals("hb", ignoreCase = true)) {

            textView.scaleX = -1f;
            textView.scaleY = 1f;
            textView.translationX = 1f;
        }

    }

    /**
     * Seeks to the next chapter of the audio or video book.
     */
    fun nextChapter() {
        if (isMediaAudio) {
            // playingChapterPosition is one-based, so toc[playingChapterPosition] is the next
            // chapter. Nothing moves on the last chapter or before any chapter has matched.
            if (playingChapterPosition > 0 && playingChapterPosition < hdAudioBookModel.toc.size) {
                // While paused, no polling moves the seek bar, so the title, counter and seek bar
                // are set here. While playing, only the seek is done, and the polling loop updates
                // the rest.
                if (!isPlaying) {
                    // chapter urls carry the start time in seconds after "="
                    simpleExoPlayer!!.seekTo(hdAudioBookModel.toc[playingChapterPosition].url.split("=")[1].toLong() * 1000)
                    if (playingChapterPosition < hdAudioBookModel.toc.size) {
                        playingChapterPosition++
                    }
                    findViewById<TextView>(R.id.audioTitleTextView).text = hdAudioBookModel.toc[playingChapterPosition - 1].name
                    findViewById<TextView>(R.id.chapterOfTextView).text = mContext.getString(R.string.chapter_of, playingChapterPosition, hdAudioBookModel.toc.size)
                    audioSeekBar.progress = simpleExoPlayer!!.currentPosition.toInt() / 1000
                    updateChaptersInFragment()
                } else {
                    simpleExoPlayer!!.seekTo(hdAudioBookModel.toc[playingChapterPosition].url.split("=")[1].toLong() * 1000)
                }
            }
            // The audio branch posts NextChapterAction whenever there are observers, even if no
            // seek happened.
            val bus = rxBus
            if (bus != null && bus.hasObservers()) {
                bus.send(NextChapterAction())
            }
        } else {
            // Video does the same with seek_time but posts no bus action.
            if (playingChapterPosition > 0 && playingChapterPosition < hdVideoBookModel.content.size) {
                if (!isPlaying) {
                    simpleExoPlayer!!.seekTo(hdVideoBookModel.content[playingChapterPosition].seek_time.toLong() * 1000)
                    if (playingChapterPosition < hdVideoBookModel.content.size) {
                        playingChapterPosition++
                    }
                    findViewById<TextView>(R.id.videoTitleTextView).text = hdVideoBookModel.content[playingChapterPosition - 1].title
                    findViewById<TextView>(R.id.chapterOfVideoTextView).text = mContext.getString(R.string.chapter_of, playingChapterPosition, hdVideoBookModel.content.size)
                    audioSeekBar.progress = simpleExoPlayer!!.currentPosition.toInt() / 1000
                    updateChaptersInFragment()
                } else {
                    simpleExoPlayer!!.seekTo(hdVideoBookModel.content[playingChapterPosition].seek_time.toLong() * 1000)
                }
            }
        }
    }

    /**
     * Handles clicks on the player controls.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.audioBookMarkTextViewView , R.id.videoBookMarkImageView -> {

                // Position 0 is treated as nothing to bookmark.
                val tickToAdd = simpleExoPlayer!!.currentPosition
                Log.e("tickToAdd","" + tickToAdd)
                if (tickToAdd == 0L) {
                    return
                }
                var bookmarkAlreadyExist = false

                // A bookmark within one second of the current whole second counts as a duplicate.
                // At 125,700 ms the second is 125, so a bookmark at 124, 125 or 126 blocks the
                // dialog.
                val count=bookMarkVOs.count()
                for(i in 0 until count) {

                    if (tickToAdd.toInt() / 1000 == bookMarkVOs[i].currentTime) {
                        bookmarkAlreadyExist=true
                        break
                    }
                    if(tickToAdd.toInt() / 1000 == bookMarkVOs[i].currentTime-1)
                    {
                        bookmarkAlreadyExist=true
                        break
                    }
                    if(tickToAdd.toInt() / 1000 == bookMarkVOs[i].currentTime+1)
                    {
                        bookmarkAlreadyExist=true
                        break
                    }

                }

                if (bookmarkAlreadyExist==true) {
                    Toast.makeText(this.mContext, mContext.getString(R.string.audio_book_bookmark_already_exist), Toast.LENGTH_SHORT).show()
                } else {



                    // The dialog gets the formatted time for display and the raw milliseconds for
                    // saving.
                    navigateToBookMarkPopUp(stringForTime(simpleExoPlayer!!.currentPosition.toInt()),simpleExoPlayer!!.currentPosition.toInt())
                }
            }

            R.id.audioPlayPauseButtonTextView , R.id.videoPlayPauseTextView -> {
                // A pause of a playing video is recorded as manual; the toggle itself goes through
                // the controller.
                if(!isMediaAudio) {
                    if (isPlaying) {
                        isManualPause = true
                    }
                }
                HDKitabooAudioBookController.playAndPause()
            }

            R.id.audioForwardTextViewView, R.id.videoForwardTextView ->{

                // For "ar" and "hb", forward and rewind swap to match the mirrored layout.
                if(SDKManager.getInstance().getSelectedLanguage().equals("ar", ignoreCase = true) || SDKManager.getInstance().getSelectedLanguage().equals("hb", ignoreCase = true))
                    HDKitabooAudioBookController.rewind()
                else
                    HDKitabooAudioBookController.forward()
            }

            R.id.audioRewindTextView, R.id.rewindVideoTextView -> {

                if(SDKManager.getInstance().getSelectedLanguage().equals("ar", ignoreCase = true) || SDKManager.getInstance().getSelectedLanguage().equals("hb", ignoreCase = true))
                    HDKitabooAudioBookController.forward()
                else
                    HDKitabooAudioBookController.rewind()
            }

            R.id.audioSpeedTextView , R.id.videoSpeedTextView -> {
                navigateToSpeedUpPopUp()
            }

            R.id.nextChapVideoTextView, R.id.nextAudioTextView -> {

                HDKitabooAudioBookController.playNextChapter();
            }

            R.id.prevPosVideoTextView , R.id.previousAudioTextView -> {

                HDKitabooAudioBookController.playPreviousChapter()


            }

            // The next and previous video buttons swap the same way.
            R.id.videoNextTextView -> {
                if (SDKManager.getInstance().getSelectedLanguage().equals("ar", ignoreCase = true) || SDKManager.getInstance().getSelectedLanguage().equals("hb", ignoreCase = true)) {
                    HDKitabooAudioBookController.playPreviousVideo()
                }else{
                    HDKitabooAudioBookController.playNextVideo()
                }
            }

            R.id.prevVideoTextView -> {

                if (SDKManager.getInstance().getSelectedLanguage().equals("ar", ignoreCase = true) || SDKManager.getInstance().getSelectedLanguage().equals("hb", ignoreCase = true)) {
                    HDKitabooAudioBookController.playNextVideo()
                }else {
                    HDKitabooAudioBookController.playPreviousVideo()
                }
            }

            R.id.videoMoreTextView -> {

                showMoreVideoOptionPopupMenu(findViewById<TextView>(R.id.videoMoreTextView))
            }

            R.id.videoCCTextView -> {
                // Toggles the flag and lets the controller apply it.
                if(isSubsTitleOn)
                    isSubsTitleOn=false
                else
                    isSubsTitleOn=true

                HDKitabooAudioBookController.onOffSubtitle(isSubsTitleOn)
            }

            R.id.btn_sound ->{

                // The button's current text decides the action: SOUND_ON mutes, and anything else
                // unmutes.
                if(findViewById<TextView>(R.id.btn_sound).text.equals(PlayerUIConstants.SOUND_ON))
                {
                    setSoundOff()
                    findViewById<TextView>(R.id.btn_sound).text= PlayerUIConstants.SOUND_OFF
                    findViewById<TextView>(R.id.btn_sound).contentDescription=mContext.getResources().getString(R.string.unmute_talk_back)
                }else{
                    setSoundOn()
                    findViewById<TextView>(R.id.btn_sound).text= PlayerUIConstants.SOUND_ON
                    findViewById<TextView>(R.id.btn_sound).contentDescription=mContext.getResources().getString(R.string.mute_talk_back)
                }
            }

            R.id.backButtonTextView -> {
                HDKitabooAudioBookController.backButtonPressed()
            }

            R.id.fullscreen -> {
                setFullScreenforVideo();
            }
        }
    }

    fun onOffSubtitle(isOn: Boolean) {

        if(isOn)
            setSubtitleOn()
        else
            setSubtitleOff()
    }

    /**
     * This method is executed when any error occurs during media playback
     */
    override fun onPlayerError(error: ExoPlaybackException) {

        // Player errors are routed to the public error handler with fromPlayer set to true.
        onPlayerError(true)

    }

    /**
     * This method is executed when media player state changes
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {


        Log.e("playerState","Service onPlayerStateChanged "+ playbackState)
        // Buffering shows the spinner; the ready state hides it and refreshes the progress.
        when (playbackState) {

            Player.STATE_BUFFERING -> {


                progreesbar.visibility = View.VISIBLE
            }
            Player.STATE_READY -> {


                // On the first ready state after an init or an error, state is restored, loading
                // is marked done and the tracks are read. The flag makes later ready states skip
                // this block.
                if (!isMediaLoadingCompleted) {
                    onMediaReady()
                    isMediaLoadingCompleted = true
                    prepareVideoData()
                }

                progreesbar.visibility = View.GONE
                setProgress()
            }
            Player.STATE_ENDED -> {
                // At the end, playback pauses, the chapter list updates and the sleep timer is
                // cleared through two overlapping reset paths, both of which tell the listener
                // that no timer is set.
                setPlayPause(false)
                updateChaptersInFragment()
                if(sleepTimerSetListener!=null)
                    sleepTimerSetListener!!.isTimeSet(false)
                sleepTimeFinished()
                stopTimeOnExoStateEnd()

            }
        }
    }

    fun onDestroyCalled(configChange: Boolean) {


            // Leaving for good deletes an "_encrypt" copy next to the media path:
            // "/data/book/ch1.mp3" maps to "/data/book/ch1_encrypt.mp3".
            if (!configChange) {
                val obj = File(FilenameUtils.removeExtension(mMediaUrl) + "_encrypt." + FilenameUtils.getExtension(mMediaUrl))

                if (obj.exists()) {
                    obj.delete()
                }
            }



        // Unbinds in every case, but stops the service only when the view is not being recreated
        // for a configuration change.
        unbindService()

        if (!configChange && intent != null) {
            mContext.stopService(intent)
        }
        // A configuration change only stops the countdown and keeps the stored timer values;
        // otherwise the timer is fully reset.
        if(configChange)
            stopCountDownTimer()
        else
            dissolvedTimer()
    }

    fun onRestoreInstanceState(
        isPlaying: Boolean,
        speedPos: Int,
        pLastPlayedPosition: Int
    ) {
        // Play state and speed are reapplied only when the player exists.
        if (simpleExoPlayer != null) {
            setPlayPause(isPlaying)
            setAudioSpeed(speedPos)
        }
    }

    fun onResume() {
        // Brings the play button in line with the service's play state.
        if (mAudioBookService != null)
            setPlayPause(mAudioBookService!!.playStatus)
    }

    fun onSleepTimerClicked(sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener) {
        // Opens the preset list and keeps the listener for the end-of-media and reset paths.
        openSleepTimer(sleepTimerSetListener)
        this.sleepTimerSetListener = sleepTimerSetListener
    }

    fun onStopCalled() {
        // Only video pauses here; audio keeps playing.
        if (!isMediaAudio)
            simpleExoPlayer?.playWhenReady = false
    }

    fun onVolumeDown(audioManager: AudioManager?) {
        // A volume of 0 out of the maximum, such as 0 of 15, counts as muted and switches the
        // sound button to off. Any other level only updates the button's spoken label.
        if (audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(
                AudioManager.STREAM_MUSIC
            ).toFloat() == 0f
        ) {
            setSoundOff()
            findViewById<TextView>(R.id.btn_sound)!!.text = PlayerUIConstants.SOUND_OFF
            findViewById<TextView>(R.id.btn_sound)!!.contentDescription =
                mContext.resources.getString(R.string.unmute_talk_back)
        } else {
            findViewById<TextView>(R.id.btn_sound)!!.contentDescription =
                mContext.resources.getString(R.string.mute_talk_back)
        }
        AccessibilityUtils.updateAccessibility(findViewById<TextView>(R.id.btn_sound))
    }

    fun onVolumeUp() {
        // Unmutes only when the button shows sound off, so raising the volume undoes a mute.
        if (findViewById<TextView>(R.id.btn_sound)!!.text == PlayerUIConstants.SOUND_OFF) {
            setSoundOn()
            findViewById<TextView>(R.id.btn_sound)!!.text = PlayerUIConstants.SOUND_ON
        }
    }

    fun playBookMark(bookMark: BookMarkVO) {
        // Starts playback if paused, then seeks to the bookmark, whose time is in seconds: 125
        // becomes 125,000 ms.
        simpleExoPlayer?.run {
            if (!this@CustomAudioBookPlayers.isPlaying) {
                playWhenReady = true
                this@CustomAudioBookPlayers.isPlaying = true
            }
            setPlayPause(this@CustomAudioBookPlayers.isPlaying)
            seekTo(bookMark.currentTime.toLong() * 1000)
        }
    }

    fun playPause() {
        if (isMediaAudio)
            findViewById<TextView>(R.id.audioPlayPauseButtonTextView).requestFocus()
        // Toggles from the view's own flag, not from the player's state.
        setPlayPause(!isPlaying)
    }

    fun previousChapter() {
        if (isMediaAudio) {
            // Only chapters 2 up to the last can go back. The position drops by one, and the
            // player seeks to that chapter's start at entry position - 1; from chapter 3 the seek
            // targets toc[1].
            if (playingChapterPosition in 2..hdAudioBookModel.toc.size) {
                playingChapterPosition--
                if (!isPlaying) {
                    // the chapter's start time in seconds follows "=" in its TOC url
                    simpleExoPlayer!!.seekTo(
                        hdAudioBookModel.toc[(playingChapterPosition) - 1].url.split(
                            "="
                        )[1].toLong() * 1000
                    )
                    findViewById<TextView>(R.id.audioTitleTextView).text =
                        hdAudioBookModel.toc[(playingChapterPosition) - 1].name
                    findViewById<TextView>(R.id.chapterOfTextView).text =
                        mContext.getString(R.string.chapter_of, playingChapterPosition, hdAudioBookModel.toc.size)
                    audioSeekBar.progress = simpleExoPlayer!!.currentPosition.toInt() / 1000
                    updateChaptersInFragment()

                } else {
                    simpleExoPlayer!!.seekTo(
                        hdAudioBookModel.toc[(playingChapterPosition) - 1].url.split(
                            "="
                        )[1].toLong() * 1000
                    )
                }
            }
            // For audio, ChapterChangeAction is posted whenever observers exist.
            rxBus?.let {
                if (it.hasObservers()) {
                    it.send(ChapterChangeAction())
                }
            }
        } else {
            if (playingChapterPosition in 2..hdVideoBookModel.content.size) {
                playingChapterPosition--
                if (!isPlaying) {
                    simpleExoPlayer!!.seekTo(
                        hdVideoBookModel.content[(playingChapterPosition) - 1].seek_time.toLong() * 1000
                    )
                    findViewById<TextView>(R.id.videoTitleTextView).text =
                        hdVideoBookModel.content[(playingChapterPosition) - 1].title
                    findViewById<TextView>(R.id.chapterOfVideoTextView).text =
                        mContext.getString(R.string.chapter_of, playingChapterPosition, hdVideoBookModel.content.size)
                    audioSeekBar.progress = simpleExoPlayer!!.currentPosition.toInt() / 1000
                    updateChaptersInFragment()

                } else {
                    simpleExoPlayer!!.seekTo(
                        hdVideoBookModel.content[(playingChapterPosition) - 1].seek_time.toLong() * 1000
                    )
                }
            }
        }
    }

    fun retryPlaying() {
        if (isMediaAudio)
            findViewById<TextView>(R.id.audioPlayPauseButtonTextView).requestFocus()
        // Posts the media again so that the connected service retries it.
        playMedia()
    }

    fun rewindChapter() {
        // rewinds 15 seconds when more than 16 seconds have been played
        if (simpleExoPlayer!!.currentPosition > 16000) {
            // Example: at 40,000 ms the player seeks to 25,000 ms.
            simpleExoPlayer!!.seekTo(simpleExoPlayer!!.currentPosition - 15000)
            if (!isPlaying) {
                audioSeekBar.progress = simpleExoPlayer!!.currentPosition.toInt() / 1000
            }
        }
    }

    fun saveBookMarkData(title: String, folioId: String, timeInInt: Int) {
        // Builds and saves a bookmark for the current chapter. timeInInt is in milliseconds and is
        // stored as whole seconds, so 125,700 becomes 125.
        val vo = BookMarkVO()
        vo.bookmarkTitle = title
        if (isMediaAudio)
            vo.chaptername =
                hdAudioBookModel.toc[if (playingChapterPosition == 0) 0 else playingChapterPosition.minus(1)].name
        else
            vo.chaptername =
                hdVideoBookModel.content[if (playingChapterPosition == 0) 0 else playingChapterPosition.minus(1)].title
        vo.fileName = fileName
        vo.currentTime = timeInInt / 1000
        vo.dateTime = getDateTime()
        vo.mode = "N"
        vo.folioID = folioId
        // toInt throws on a non-numeric folio, before anything is saved.
        vo.bookmarkPageID = folioId.toInt()
        vo.isSyncStatus = false
        // An id of -1 means the insert failed, and nothing changes in memory. Otherwise the
        // bookmark gets its local id and is added to the list, the ticks, the controller, the icon
        // and the fragment.
        val id =
            DatabaseManager.getInstance(mContext).insertBookMark(vo, HDKitabooAudioBookController.userId, bookId)
        id.let {
            if (it.toInt() != -1) {
                vo.localID = it
                Toast.makeText(
                    mContext,
                    mContext.getString(R.string.audio_book_bookmark_saved),
                    Toast.LENGTH_SHORT
                )
                    .show()
                bookMarkVOs.add(vo)
                audioSeekBar.setTickMarkCount(bookMarkVOs)
                HDKitabooAudioBookController.initAllBookMarks(bookMarkVOs)
                setIconForBookMark(vo.currentTime.toLong())
                updateBookMarksInFragment()
            }
        }
    }

    fun setAudioSpeed(position: Int) {
        // -1 keeps the current index. The entry's speedInfo becomes the player's playback speed,
        // and its speed text becomes the label.
        if (position != -1) speedPosition = position
        if (simpleExoPlayer != null) {
            val params = PlaybackParameters.DEFAULT
            simpleExoPlayer!!.playbackParameters = PlaybackParameters(
                HDNarrationSpeedController.getAudioNarrationSpeedList(mContext)
                    .get(speedPosition).speedInfo
            )
        }
        if (isMediaAudio)
            findViewById<TextView>(R.id.audioSpeedTextView).text =
                convertString(HDNarrationSpeedController.getAudioNarrationSpeedList(mContext)
                    .get(speedPosition).speed)
        else
            findViewById<TextView>(R.id.videoSpeedTextView).text =
                convertString(HDNarrationSpeedController.getAudioNarrationSpeedList(mContext)
                    .get(speedPosition).speed)
    }


    fun setCountDownTimer(
        hours: Int,
        minutes: Int,
        seconds: Int,
        isUserStarted: Boolean,
        sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener
    ) {
        this.sleepTimerSetListener = sleepTimerSetListener
        // Total milliseconds: 1 h 30 min 0 s gives 5,400,000.
        val millisecond: Long = ((hours * 60L * 60L) + (minutes * 60L) + seconds) * 1000
        Log.d("tick", "new")
        // The previous countdown is cancelled first, so only one runs at a time.
        stopCountDownTimer()
        countDownTimer = object : CountDownTimer(millisecond, 1000) {

            // The remaining time goes to the listener once a second.
            override fun onTick(millisUntilFinished: Long) {
                Log.d("tick ok", millisUntilFinished.toString())
                sleepTimerSetListener.timeInMillis(millisUntilFinished)
            }

            // At the end, playback pauses if it was set to play, and the listener receives 0.
            override fun onFinish() {
                if (simpleExoPlayer!!.playWhenReady)
                    setPlayPause(false)
                sleepTimerSetListener.timeInMillis(0)
            }
        }
        countDownTimer?.start()
        // A timer set by the user also starts playback.
        if (isUserStarted) {
            setPlayPause(true)
        }
    }

    fun setCurrentFragmentData(fragment: Fragment) {
        // A bookmark fragment is filled with the current list as soon as it is attached.
        currentFragment = fragment
        if (fragment is AudioBookMarkFragment) {
            HDKitabooAudioBookController.initAllBookMarks(bookMarkVOs)
            (currentFragment as AudioBookMarkFragment).updateBookMarks()
        }
    }

// Below is part of the class CustomAudioBookPlayers: the final section, which holds
// the sleep timer, playback and bookmark helpers and the player event callbacks. It uses these
// members declared in the other parts:
//   private fun fetchAndSetBookMarkFromDB(afterResponse: Boolean)
//   private fun setPlayPause(play: Boolean)
//   fun convertString(str: String): String
//   fun nextChapter()
//   fun previousChapter()
//   fun setCountDownTimer(hours: Int, minutes: Int, seconds: Int, isUserStarted: Boolean, sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener)
    fun setFullScreenIcon() {
        // The icon switches only in landscape.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreenIconToZoomOut()
        }
    }

    fun setFullScreenIconToZoomOut() {
        val imageView = findViewById<TextView>(R.id.fullscreen)
        imageView!!.setText("(")
    }

    fun setFullScreenValue(isFullScreen: Boolean) {
        mIsFullScreenClicked = isFullScreen
    }


    /** Sets New CountDown Sleep Timer.  */
    private fun setSleepTimer(hr: Int, min: Int, sec: Int,
                              sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener) {

        stopCountDownTimer()
        // Stores the chosen time, then starts the countdown with playback resumed.
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_hours", "sleep_hours", hr)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_mins", "sleep_mins", min)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", sec)
        setCountDownTimer(hr, min, sec, true, sleepTimerSetListener)
    }

    fun setRTLDirection(view: View) {
        // Right-to-left only for "ar" and "hb"; every other language gets left-to-right.
        if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true) || SDKManager.getInstance().selectedLanguage.equals("hb", ignoreCase = true)) {
            view.layoutDirection = LAYOUT_DIRECTION_RTL
        } else {
            view.layoutDirection = LAYOUT_DIRECTION_LTR
        }
    }

    fun setTextDirection(textView: TextView) {
        // Right-to-left text aligns to the view start with gravity END; the left-to-right branch
        // sets direction and gravity only.
        if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true) || SDKManager.getInstance().selectedLanguage.equals("hb", ignoreCase = true)) {
            textView.textDirection = View.TEXT_DIRECTION_ANY_RTL
            textView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            textView.gravity = (Gravity.END)
        } else {
            textView.textDirection = View.TEXT_DIRECTION_LTR
            textView.gravity = (Gravity.START)
        }
    }

    fun updateBookmark(){
        // Forces a database reload, then refreshes the controller and the ticks.
        fetchAndSetBookMarkFromDB(true)
        HDKitabooAudioBookController.initAllBookMarks(bookMarkVOs)
        audioSeekBar.setTickMarkCount(bookMarkVOs)
    }

    fun speedSetCancel() {
        Log.e("used in future", "")
    }

    fun stopCountDownTimer() {

        // Does nothing before the first timer has been created.
        if (::countDownTimer.isInitialized) {

            countDownTimer.cancel()
            Log.d("tick", "cancelled")
        }
    }

    fun stopTimeOnExoStateEnd() {
        // Works like sleepTimeFinished but without pausing, and it also tells the stored listener
        // that no timer is set.
        if (::countDownTimer.isInitialized) {

            countDownTimer.cancel()

        }
        Log.d("tick", "cancelled")
        if (findViewById<TextView>(R.id.tvSleepTime) != null) {

            findViewById<TextView>(R.id.tvSleepTime).visibility = GONE

        }


        Utils.insertSharedPrefernceIntValues(mContext, "sleep_hours", "sleep_hours", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_mins", "sleep_mins", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "position", "position", 0)


        if(sleepTimerSetListener != null){
            sleepTimerSetListener!!.isTimeSet(false)
        }


    }

    fun stringForTime(timeMs: Int): String {
        val mFormatBuilder = StringBuilder()
        val mFormatter = Formatter(mFormatBuilder, Locale.getDefault())

        // Whole seconds are split into h:mm:ss for an hour or more and into mm:ss below that.
        // 3,725,000 ms gives "1:02:05", 65,000 ms gives "01:05", and the digits are then converted
        // for "ar".
        val totalseconds = timeMs / 1000

        val seconds = totalseconds % 60
        val minutes = totalseconds / 60 % 60
        val hours = totalseconds / 3600
        mFormatBuilder.setLength(0)
        return if (hours > 0) {
            convertString(mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString())
        } else {
            convertString(mFormatter.format("%02d:%02d", minutes, seconds).toString())
        }
    }

    fun updatePlayerButtonVisibility(disable: Boolean) {
        // true hides the video controls and the seek bar, and false shows them. The seek bar is
        // skipped until it has been assigned.
        findViewById<View>(R.id.llCcLayout).visibility = if (disable) View.GONE else View.VISIBLE
        findViewById<View>(R.id.videoBookMarkImageView).visibility = if (disable) View.GONE else View.VISIBLE
        findViewById<View>(R.id.videoSpeedTextView).visibility = if (disable) View.GONE else View.VISIBLE
        findViewById<View>(R.id.videoMoreTextView).visibility = if (disable) View.GONE else View.VISIBLE
        findViewById<View>(R.id.player_controller_layout).visibility = if (disable) View.GONE else View.VISIBLE
        findViewById<View>(R.id.videoBottomRelativeLayout).visibility = if (disable) View.GONE else View.VISIBLE
        if (::audioSeekBar.isInitialized) {
            audioSeekBar.visibility = if (disable) View.GONE else View.VISIBLE
        }
    }


    override fun onLoadingChanged(isLoading: Boolean) {

    }

    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {

    }

    fun onPlayerError(fromPlayer: Boolean) {
        // An error from the player reattaches the video view, hides the extra buttons and shows
        // the controller and the spinner. The loading flag is cleared so that the next ready state
        // reruns onMediaReady and prepareVideoData.
        if(fromPlayer){
            if(simpleExoPlayer!=null && !isMediaAudio){
                findViewById<PlayerView>(R.id.videoView).player = simpleExoPlayer
                updatePlayerButtonVisibility(true)
                findViewById<View>(R.id.player_controller_layout).visibility =  View.VISIBLE
            }

            updatePlayerButtonVisibility(true)
            findViewById<View>(R.id.player_controller_layout).visibility =  View.VISIBLE
            progreesbar.visibility = View.VISIBLE
        }

        isMediaLoadingCompleted = false

    }

    fun tapOnPlayPause(content: TocItem, position: Int, selected: Boolean) {


        // A tap on the current chapter toggles playback. A tap on another chapter plays from that
        // chapter's start, read after "=" in its url, and stores the given position as it is.
        if (selected && isPlaying) {
            setPlayPause(false)
        } else if (selected && !isPlaying) {
            setPlayPause(true)
        } else {
            setPlayPause(true)
            // The seek time in seconds follows the "=" in the chapter url
            val timeSplitAfterEqualTo = content.url.split("=")
            simpleExoPlayer!!.seekTo(timeSplitAfterEqualTo[1].toLong() * 1000)

            playingChapterPosition = position
            if (isMediaAudio) {
                findViewById<TextView>(R.id.audioTitleTextView).text = content.name
                findViewById<TextView>(R.id.chapterOfTextView).text = resources.getString(R.string.chapter_of, playingChapterPosition, hdAudioBookModel.toc.size)
            }

        }

    }


    fun tapOnVideoPlayPause(content: Content, position: Int, selected: Boolean) {


        // Same as tapOnPlayPause, but for video, with seek_time in seconds.
        if (selected && isPlaying) {
            setPlayPause(false)
        } else if (selected && !isPlaying) {
            setPlayPause(true)
        } else {
            setPlayPause(true)
            val timeSplitAfterEqualTo = content.seek_time
            simpleExoPlayer!!.seekTo((timeSplitAfterEqualTo).toLong()*1000)

            playingChapterPosition = position
            findViewById<TextView>(R.id.videoTitleTextView).text = content.title
            findViewById<TextView>(R.id.chapterOfVideoTextView).text = resources.getString(R.string.chapter_of, playingChapterPosition, hdVideoBookModel.content.size)

        }

    }


    fun updatePlayAndProgress(playPauseAction: Boolean, playPause: Boolean, seekTime: Long, nextPreviousIndex: Int) {
        // -1 moves to the next chapter, -2 to the previous one
        if (nextPreviousIndex == -1) {

            nextChapter()

        } else if (nextPreviousIndex == -2) {
            // Going back is skipped on chapter 1.
            if (playingChapterPosition != 1) {

                previousChapter()
            }
        } else if (playPauseAction) {
            // An explicit play/pause applies the requested state; any other call brings the view
            // in line with the player's playWhenReady.
            setPlayPause(playPause)
        } else {
            if (simpleExoPlayer!!.playWhenReady) {
                setPlayPause(true)
            } else {
                setPlayPause(false)
            }
        }

    }
}

/**
 * Sets the shared flag on hover enter, cancel or release and returns false, so the touch still
 * reaches the click listener. openCustomTimerPopUp reads the flag to decide whether to report an
 * error.
 */
class TimerTouchListener(allowDecimal: Ref.BooleanRef) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?) = when (event?.action) {
        MotionEvent.ACTION_HOVER_ENTER -> {
            allowDecimal.element = true
            false
        }
        MotionEvent.ACTION_CANCEL -> {
            allowDecimal.element = true
            false
        }
        MotionEvent.ACTION_UP->{
            allowDecimal.element = true
            false
        }

        else -> false
    }

    /**
     * Holds the same BooleanRef the dialog reads, so changes made here are seen there.
     */
    var allowDecimal: Ref.BooleanRef = allowDecimal

}

/**
 * Closes the given dialog on click.
 */
class CancelTimerClickListener(dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) = dialog.dismiss()

    var dialog: Dialog = dialog

}

/**
 * Click on the "audio language" row of the more-options popup: closes the popup and opens the
 * audio language chooser.
 */
internal class LanguageOptionClickListener(
    private val popupWindow: PopupWindow,
    private val player: CustomAudioBookPlayers,
    private val moreView: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        popupWindow.dismiss()
        // The list is read with !!, since this row exists only when the list is non-empty, and the
        // current choice opens highlighted.
        player.navigateVideoCcFrameUpPopUp(0, player._audioList!!, player.currentAudioPos)
    }
}

/**
 * Click on the "quality" row of the more-options popup: closes the popup and opens the quality
 * chooser.
 */
internal class QualityOptionClickListener(
    private val popupWindow: PopupWindow,
    private val player: CustomAudioBookPlayers,
    private val moreView: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        popupWindow.dismiss()
        // Same pattern as the language row, for the quality list and the current quality.
        player.navigateVideoCcFrameUpPopUp(1, player._videoFrameList!!, player.currentQualityPos)
    }
}

/**
 * Click on the "subtitles" row of the more-options popup: closes the popup and opens the subtitle
 * chooser.
 */
internal class SubtitleOptionClickListener(
    private val popupWindow: PopupWindow,
    private val player: CustomAudioBookPlayers,
    private val moreView: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        popupWindow.dismiss()
        // Same pattern again for subtitles, opening on the current subtitle position.
        player.navigateVideoCcFrameUpPopUp(2, player._ccList!!, player.currentSubtitlePos)
    }
}
