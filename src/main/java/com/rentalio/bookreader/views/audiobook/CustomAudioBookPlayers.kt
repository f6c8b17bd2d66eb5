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
import com.rentalio.exoplayer3.C
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import com.rentalio.exoplayer3.trackselection.DefaultTrackSelector
import com.rentalio.exoplayer3.util.Assertions

class CustomAudioBookPlayers : RelativeLayout, View.OnClickListener, Player.EventListener {
    private var simpleExoPlayer: SimpleExoPlayer? = null
    private var selectedMode = 0
    private var playingChapterPosition = 0
    private var isPlaying = false
    private var audioController: RelativeLayout? = null
    private var progreesbar: ProgressBar? = null
    private var isOnlineVideoPlaying = false
    private var mIsFullScreenClicked = false
    private var mMediaUrl = ""
    private var audioImageUrl = ""
    private var intent: Intent? = null
    private var isMediaAudio = false
    private var mAudioBookService: AudioBookService? = null
    private var fileName: String? = null
    private var bookId : Long = 0
    private var _audioList: ArrayList<String>? = null
    private var _ccList: ArrayList<String?>? = null
    private var _videoFrameList: ArrayList<String>? = null
    private var currentAudioPos = 0
    private var currentSubtitlePos = 0
    private var isSubsTitleOn = false
    private var hasNullCC = false
    private var bookMarkVOs: ArrayList<BookMarkVO>? = null
    private var rxBus: RxBus? = null
    lateinit var folioTimeIndexList: List<FolioTimeIndex>
    private var mAudioManager: AudioManager? = null
    private var trackSelector: DefaultTrackSelector? = null
    private lateinit var connection: ServiceConnection
    private var isPlayingSong: Int = 0
    private var lastPlayedPosition: Int = 0
    private var isManualPause: Boolean? = false
    lateinit var hdAudioBookModel: HDAudioBookModel
    private var currentQualityPos = 0
    lateinit var hdVideoBookModel: HDVideoBookModel
    private lateinit var sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener
    private lateinit var sleepTimeModel: AudioSleepTimerModel
    private var currentFragment: Fragment? = null
    private lateinit var audioSeekBar : AudioBookSeekBar
    private lateinit var countDownTimer: CountDownTimer
    private var isFullScreen = false
    private var fullScreen = 0
    private var handlers: Handler? = null
    private var defaultTimerSelectedPosition = 0
    private var isMediaLoadingCompleted = false
    private var speedPosition = 2
    private var preMode = 0
    lateinit var mContext: Context
    lateinit var audioVideoBookTheme: AudioVideoBookThemeVo
    lateinit var typeFace: Typeface

    constructor(
        mContext: Context,
        audioVideoBookTheme: AudioVideoBookThemeVo,
        isAudio: Boolean,
        typeFace: Typeface
    ) : super(mContext) {
        this.mContext = mContext
        this.audioVideoBookTheme = audioVideoBookTheme
        this.typeFace = typeFace
        // The layout is fixed once at construction; audio and video views are never swapped later.
        if (isAudio) {
            initAudioLayoutView()
        } else {
            initVideoLayoutView()
        }
        bookMarkVOs = ArrayList()
    }

    private fun addExoplayerControlListener() {
        // Requires simpleExoPlayer to be created first.
        simpleExoPlayer!!.addListener(this)
    }

    private fun changeAudioTrack(track: Int) {
        try {
            currentAudioPos = track
            val mappedTrackInfo =
                Assertions.checkNotNull(trackSelector!!.currentMappedTrackInfo)
            val parameters =
                trackSelector!!.parameters.buildUpon()
            for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                if (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_AUDIO) {
                    // Earlier overrides are cleared and the renderer re-enabled so that only the
                    // new override applies.
                    parameters.clearSelectionOverrides(rendererIndex)
                        .setRendererDisabled(rendererIndex, false)
                    // The chosen track number is used as the track-group index, and track 0 inside
                    // that group is always picked, for every audio renderer.
                    val tracksOverride = DefaultTrackSelector.SelectionOverride(currentAudioPos, 0)
                    parameters.setSelectionOverride(
                        rendererIndex,
                        mappedTrackInfo.getTrackGroups(rendererIndex), tracksOverride
                    )
                }
            }
            trackSelector!!.setParameters(parameters)
            // Stored per book under "AUDIO_TRACK_<bookId>", and only reached when applying the
            // parameters did not throw.
            Utils.insertSharedPrefernceIntValues(
                mContext,
                "currentAudioTrack",
                "AUDIO_TRACK_" + bookId,
                track
            )
        } catch (e: Exception) {
        }
    }



    /**
     * Returns the first index whose entry contains the given text as a substring, or -1 if none
     * does; "en" would also match an entry like "Bengali".
     */
    private fun getCurrentAudioLang(currentAudioLang: String): Int {
        var audioPos = -1
        for (i in _audioList!!.indices) {
            if (_audioList!![i].contains(currentAudioLang)) {
                audioPos = i
                break
            }
        }
        return audioPos
    }

    /**
     * Clears the sleep timer: stops the countdown, hides its label, and resets all four stored
     * values to zero.
     */
    private fun dissolvedTimer() {
        stopCountDownTimer()
        Log.d("tick", "cancelled")
        // The label is only hidden when the current layout contains it.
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
        // The cached list is reused only when it is non-empty and no refresh is forced, so an
        // empty cache always reads the database again.
        bookMarkVOs = if (bookMarkVOs != null && bookMarkVOs!!.size > 0 && !forceUpdateFromDb) {
            this.bookMarkVOs
        } else {
            DatabaseManager.getInstance(mContext)
                .getBookMarks(HDKitabooAudioBookController.userId, bookId)
        }
    }

    private fun fetchFolioFromTime(currentTime: Int): String {
        var chapterTitle: String?
        if (isMediaAudio) {
            // Chapter positions are treated as one-based here, so positions 0 and 1 both resolve
            // to the first entry, and position 3 reads index 2.
            chapterTitle = hdAudioBookModel.toc.get(if (playingChapterPosition == 0) playingChapterPosition else playingChapterPosition - 1).name
        } else {
            chapterTitle = hdVideoBookModel.content.get(if (playingChapterPosition == 0) playingChapterPosition else playingChapterPosition - 1).title

        }

        val folioTimeIndex = ArrayList<FolioTimeIndex>()
        // Groups are matched by exact title equality against the current chapter title.
        for (folio in folioTimeIndexList) {
            if (folio.chapterTitle == chapterTitle) {
                folioTimeIndex.add(folio);
            }
        }
        // Only the first content entry of the first matching chapter group is checked; without a
        // folio or an "a-b" time there, the result is "0".
        if (folioTimeIndex.size > 0 && !TextUtils.isEmpty(folioTimeIndex[0].content?.get(0)?.folio) && !TextUtils.isEmpty(
                folioTimeIndex[0].content?.get(0)?.time
            ) && folioTimeIndex[0].content?.get(0)?.time!!
                .contains("-")
        ) {
            // Entries whose "a-b" time range satisfies a >= currentTime and b <= currentTime
            var content = folioTimeIndex[0].content?.filter {
                (it!!.time!!.split("-")[0].toInt() >= currentTime && it.time!!.split("-")[1].toInt() <= currentTime)
            }
            if (content != null) {
                if (content.isNotEmpty()) {
                    // The first entry that passes the filter wins, even when several ranges match.
                    return content.get(0)?.folio!!;
                }
            }
        } else {
            return "0"
        }

        return "0";
    }

    /**
     * Same substring match as for audio: the first frame entry containing the bitrate text wins,
     * -1 when none does.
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
         * Shared by every instance, so muting in one player is seen by all.
         */
        var isSoundMute = false
    }
}
