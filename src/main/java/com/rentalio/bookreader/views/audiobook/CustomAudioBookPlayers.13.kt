package com.rentalio.bookreader.views.audiobook

import android.content.Context
import android.graphics.Typeface
import android.media.AudioManager
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.controllers.HDNarrationSpeedController
import com.rentalio.bookreader.views.audiobook.model.FolioTimeIndex
import com.rentalio.bookreader.views.audiobook.model.HDAudioBookModel
import com.rentalio.bookreader.views.audiobook.model.HDVideoBookModel
import com.rentalio.bookreader.views.audiobook.services.AudioBookService
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar
import com.rentalio.commons.AccessibilityHelper
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.commons.utils.Utils
import com.rentalio.customui.datamodel.BookMarkVO
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Player view shared by audio and video books. initAudio or initVideo must run before playback,
 * because they fill the lateinit models and time-index list that the player relies on.
 */
class CustomAudioBookPlayers(context: Context): RelativeLayout(context), View.OnClickListener, Player.EventListener {

    lateinit var mContext: Context
    lateinit var folioTimeIndexList: List<FolioTimeIndex>
    lateinit var hdAudioBookModel: HDAudioBookModel
    lateinit var hdVideoBookModel: HDVideoBookModel
    private var mMediaUrl: String = ""
    private var audioImageUrl: String = ""
    private var isPlayingSong: Int = 0
    /**
     * Index into the narration speed list, not a rate. Index 2 is used until a caller passes a
     * speed other than -1.
     */
    private var speedPosition: Int = 2
    var currentSubtitlePos: Int = 0
    var currentAudioPos: Int = 0
    var currentQualityPos: Int = 0
    var _audioList: ArrayList<String>? = null
    var _videoFrameList: ArrayList<String>? = null
    var _ccList: ArrayList<String>? = null
    private var mAudioBookService: AudioBookService? = null
    private lateinit var progreesbar: ProgressBar
    private lateinit var audioSeekBar: AudioBookSeekBar
    private var isPlaying: Boolean = false
    private var simpleExoPlayer: SimpleExoPlayer? = null
    lateinit var typeFace: Typeface
    private var isMediaAudio = false
    private var bookId: Long = 0L
    private var isMediaLoadingCompleted: Boolean = false
    private var isOnlineVideoPlaying: Boolean = false
    private var preMode: Int = 0
    private var fullScreen: Int = 0
    private var fileName: String? = null
    var mAudioManager: AudioManager? = null
    private var lastPlayedPosition: Int = 0
    lateinit var audioVideoBookTheme: AudioVideoBookThemeVo
    private var bookMarkVOs: ArrayList<BookMarkVO> = ArrayList()
    private var isSubsTitleOn: Boolean = false

    fun forwardChapter() {
        // Skip ahead 15 seconds unless fewer than 16 seconds remain
        if (simpleExoPlayer!!.currentPosition < simpleExoPlayer!!.duration.toInt() - 16000) {
            simpleExoPlayer!!.seekTo(simpleExoPlayer!!.currentPosition + 15000)
            // The seek bar counts whole seconds, so 95 400 ms becomes progress 95.
            if (!isPlaying) {
                audioSeekBar.progress = simpleExoPlayer!!.currentPosition.toInt() / 1000
            }
        }
    }

    fun getBookMarkList(): ArrayList<BookMarkVO> {
        // An empty stored list is never handed out. Callers get a fresh list, so adding to it
        // leaves bookMarkVOs unchanged.
        return if (!bookMarkVOs.isEmpty()) bookMarkVOs else ArrayList()
    }

    fun getCurrentPosition(): Long {
        // Returns 0 when no player has been created yet.
        return if (simpleExoPlayer != null) simpleExoPlayer?.currentPosition!! else 0L
    }

    /**
     * Current instant formatted as "yyyy-MM-dd HH:mm:ss.SSS" in UTC, with millisecond precision.
     */
    fun getDateTime(): String {
        val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val time: Date = cal.time
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
        // The Calendar's zone does not carry over to the formatter. Without this line,
        // SimpleDateFormat would print the device's local time.
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(time)
    }

    fun getPlaying(): Boolean {
        // The service's play status takes priority. Without a service, this always reports false.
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
        this.isMediaAudio = isAudio
        this.bookId = bookId
        this.isOnlineVideoPlaying = isOnlinePlaying
        this.mMediaUrl = mediaUrl
        // audioImageUrl must not be null; a null value throws here before any state below is set.
        this.audioImageUrl = audioImageUrl!!
        this.isPlayingSong = isPlayingSong
        this.lastPlayedPosition = lastPlayedPosition
        this.bookMarkVOs = lastBookMarkVOs
        this.hdAudioBookModel = hdAutoBookModel
        this.folioTimeIndexList = folioTimeIndexList
        // Cleared for every new media item, so an earlier item's load never counts for this one.
        this.isMediaLoadingCompleted = false

        // A speed of -1 means keep the current speedPosition.
        if (speed != -1)
            this.speedPosition = speed

        if (isPlayingSong != -1)
            this.isPlayingSong = isPlayingSong

        // Bookmarks are fetched before the controller and the seek bar tick marks read
        // bookMarkVOs.
        fetchAndSetBookMarkFromDB(false)
        HDKitabooAudioBookController.initAllBookMarks(bookMarkVOs)
        audioSeekBar.setTickMarkCount(bookMarkVOs)

        // speedPosition must be a valid index into the narration speed list, or this throws
        // IndexOutOfBoundsException.
        findViewById<TextView>(R.id.audioSpeedTextView).text = (HDNarrationSpeedController.getAudioNarrationSpeedList(mContext)[speedPosition]).speed

        Picasso.with(mContext)
            .load(this.audioImageUrl)
            .placeholder(R.drawable.placeholder)
            .into(findViewById<ImageView>(R.id.chapterThumbnailImageView))

        // Keeps the last path segment, e.g. "media/ch1.mp3" gives "ch1.mp3". With no slash,
        // lastIndexOf gives -1, so the start is 0 and the whole URL is kept.
        val startIndex = mMediaUrl.lastIndexOf("/") + 1
        val endIndex = mMediaUrl.length
        fileName = mMediaUrl.substring(startIndex, endIndex)

        // Runs last, so the service sees every field assigned above.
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

        // The progress bar is shown before any state changes, while the new video loads.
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
        // Track, subtitle and quality lists start empty for each video, so no entries carry over
        // from the previous one.
        this._audioList = ArrayList()
        this._ccList = ArrayList()
        this._videoFrameList = ArrayList()

        // Saved selections are stored per book: each key ends with bookId and defaults to 0 when
        // nothing is saved.
        currentSubtitlePos = Utils.getSharedPreferenceIntValue(mContext,
            "currentSubTitle",
            "AUDIO_SUBTITLE_" + bookId, 0)
        currentQualityPos = Utils.getSharedPreferenceIntValue(mContext,
            "currentVideoFrame",
            "VIDEO_FRAME_" + bookId, 0)
        currentAudioPos = Utils.getSharedPreferenceIntValue(mContext,
            "currentAudioTrack",
            "AUDIO_TRACK_" + bookId, 0)

        // Subtitles default to off for a book with no saved status.
        isSubsTitleOn = Utils.getSharedPreferenceBooleanValue(mContext,
            "SUBTITLE_STATUS_" + bookId, false)

        if (speed != -1)
            this.speedPosition = speed

        if (isPlayingSong != -1)
            this.isPlayingSong = isPlayingSong

        // Only fullScreen == 1 switches zoom on and sets preMode. Other values leave preMode as it
        // was.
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
        // The description is set whether or not the button is enabled, so TalkBack still names a
        // disabled button.
        findViewById<TextView>(R.id.prevVideoTextView).contentDescription =
            mContext.resources.getString(R.string.previous_video_talk_back)
        AccessibilityHelper.applyAccessibility(findViewById<TextView>(R.id.prevVideoTextView))
        // Same right-to-left inversion as for the previous button, applied to next.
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

        // Same index rule as in initAudio: speedPosition must lie within the speed list.
        findViewById<TextView>(R.id.videoSpeedTextView).text = (HDNarrationSpeedController.getAudioNarrationSpeedList(mContext).get(speedPosition)).speed
        findViewById<TextView>(R.id.videoSpeedTextView).contentDescription =
            mContext.resources.getString(R.string.video_speed_talk_back)
        AccessibilityHelper.applyAccessibility(findViewById<TextView>(R.id.videoSpeedTextView))

        fetchAndSetBookMarkFromDB(false)
        HDKitabooAudioBookController.initAllBookMarks(bookMarkVOs)
        audioSeekBar.setTickMarkCount(bookMarkVOs)

        val startIndex = mMediaUrl.lastIndexOf("/") + 1
        val endIndex = mMediaUrl.length
        fileName = mMediaUrl.substring(startIndex, endIndex)

        // Only playNextPrev == 0 starts and inflates the service. Any other value calls playMedia
        // directly.
        if (playNextPrev == 0) {
            startAndInflateService()
        } else {
            playMedia()
        }

    }
}
