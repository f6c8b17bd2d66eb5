package com.rentalio.bookreader.views.audiobook

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.common.device.utils.DeviceUtils
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.model.HDAudioBookModel
import com.rentalio.commons.renderClient.action.PlayMediaAction
import com.rentalio.commons.renderClient.bus.RxBus
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.C
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import com.rentalio.exoplayer3.source.TrackGroup
import com.rentalio.exoplayer3.trackselection.DefaultTrackSelector
import com.rentalio.exoplayer3.trackselection.MappingTrackSelector
import com.rentalio.exoplayer3.util.Assertions
import java.util.ArrayList

/**
 * Inline player view for audiobook and video media. It builds the quality, audio-language and
 * caption choices from the player's mapped tracks and toggles the video area between full screen
 * and inline.
 */
class CustomAudioBookPlayers : RelativeLayout,
    View.OnClickListener, Player.EventListener {

    private var simpleExoPlayer: SimpleExoPlayer? = null
    private var trackSelector: DefaultTrackSelector? = null

    private var isSubsTitleOn: Boolean = false
    private var isOnlineVideoPlaying = false
    private var mMediaUrl = ""
    private var audioImageUrl = ""
    lateinit var mContext: Context
    lateinit var hdAudioBookModel: HDAudioBookModel
    private var rxBus: RxBus? = null
    private var bookId: Long = 0
    private var isMediaAudio = false
    private var preMode = 0

    private var mIsFullScreenClicked = false
    var audioList: ArrayList<String>? = null
    var ccList: ArrayList<String>? = null
    var videoFrameList: ArrayList<String>? = null
    /**
     * Indices into videoFrameList and audioList. They are re-applied whenever the player's current
     * track differs from them.
     */
    var currentQualityPos = 0
    var currentAudioPos = 0
    /**
     * True when at least one text track group has no usable label; such groups are left out of
     * ccList.
     */
    private var hasNullCC = false

    /**
     * Posts the current media on the bus so that the playback service plays it.
     */
    private fun playMedia() {
        Log.e("TAG", "Service playMedia: Custom ")
        // Only audio media carries the model. Video sends null. With no bus set, nothing is sent.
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

        // Any failure is logged and ends the remaining UI updates. This includes null lists, track
        // info that is not mapped yet, or a missing player format.
        try {

            // Lists are read from the track info only while all three are empty. Later calls reuse
            // them, so entries and stored positions stay aligned.
            if (videoFrameList!!.isEmpty() && audioList!!.isEmpty() && ccList!!.isEmpty()) {
                // checkNotNull throws until the player has mapped its tracks, so this must run
                // after preparation.
                val mappedTrackInfo: MappingTrackSelector.MappedTrackInfo =
                    Assertions.checkNotNull(trackSelector!!.currentMappedTrackInfo)
                trackSelector!!.parameters.buildUpon()
                for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                    val type = mappedTrackInfo.getRendererType(rendererIndex)
                    //VIDEOFRAME
                    if (type == C.TRACK_TYPE_VIDEO) {
                        videoFrameList = ArrayList()
                        for (i in 0 until mappedTrackInfo.getTrackGroups(rendererIndex).length) {
                            val trackGroup: TrackGroup =
                                mappedTrackInfo.getTrackGroups(rendererIndex)[i]
                            for (track in 0 until trackGroup.length) {
                                // One entry per track across all video groups, named by height,
                                // e.g. 720 becomes "720p".
                                videoFrameList!!.add(trackGroup.getFormat(track).height.toString() + "p")
                            }
                        }
                    }
                    //AUDIOLANG
                    if (type == C.TRACK_TYPE_AUDIO) {
                        audioList = ArrayList()
                        for (i in 0 until mappedTrackInfo.getTrackGroups(rendererIndex).length) {
                            val trackGroup: TrackGroup =
                                mappedTrackInfo.getTrackGroups(rendererIndex)[i]
                            // Only the first format of each group is used. A null label
                            // stringifies to "null", hence the second check.
                            val trackLabel = trackGroup.getFormat(0).label.toString()
                            if (!TextUtils.isEmpty(trackLabel) && !trackLabel.contentEquals("null")) {
                                audioList!!.add(trackGroup.getFormat(0).label.toString())
                            }
                        }
                    }
                    if (type == C.TRACK_TYPE_TEXT)
                    //CC
                    {
                        ccList = ArrayList()
                        hasNullCC = false
                        for (i in 0 until mappedTrackInfo.getTrackGroups(rendererIndex).length) {
                            val trackGroup: TrackGroup =
                                mappedTrackInfo.getTrackGroups(rendererIndex)[i]
                            val trackLabel = trackGroup.getFormat(0).label.toString()
                            if (!TextUtils.isEmpty(trackLabel) && !trackLabel.contentEquals("null")) {
                                ccList!!.add(trackGroup.getFormat(0).label.toString())
                            } else {
                                hasNullCC = true
                            }
                        }
                    }
                }
            }

            // The caption panel appears only when some text track has a label. The saved on/off
            // state is then applied again.
            if (!ccList!!.isEmpty()) {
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

            if (!videoFrameList!!.isEmpty()) {
                val currentQuality = getCurrentQuality(
                    simpleExoPlayer!!.videoFormat!!.width.toString()
                )
                // A lookup result of -1 means no match, and the stored quality is left alone.
                if (currentQuality != -1 && currentQualityPos != currentQuality) {
                    setVideoFrame(currentQualityPos)
                }
            }

            if (!audioList!!.isEmpty()) {
                // If the audio format has no label, lang stays null. That passes both checks
                // below, so the stored track is applied.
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



            // The "more" control is hidden only when there is nothing to choose in any list.
            if (audioList!!.isEmpty() && ccList!!.isEmpty() && videoFrameList!!.isEmpty()) {
                val videoMoreTextView = findViewById<TextView>(R.id.videoMoreTextView)
                videoMoreTextView.visibility = View.GONE
            }
        }catch (exception: Exception){
            Log.e("TAG", "prepareVideoData Exception: "+exception.message )
        }
    }

    /**
     * Toggles between full screen and the inline layout. mIsFullScreenClicked says which way the
     * next call goes.
     */
    private fun setFullScreenforVideo() {
        val current = resources.configuration.orientation
        // A missing setting reads as 0, which is treated as auto-rotate off.
        if (Settings.System.getInt(
                mContext.contentResolver,
                Settings.System.ACCELEROMETER_ROTATION,
                0
            ) == 1
        ) {
            // With auto-rotate on, a phone already in landscape skips straight to restoring the
            // inline layout.
            if (DeviceUtils.isPhone(mContext) && current == Configuration.ORIENTATION_LANDSCAPE) {
                mIsFullScreenClicked = true
            }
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
                    // preMode records the requested controller mode: 0 for landscape, 1 for
                    // portrait.
                    preMode = 0
                } else {
                    HDKitabooAudioBookController.setLandReqMode()
                    preMode = 1
                }
            } else {
                mIsFullScreenClicked = false
                setPreviousMode()
                val orientation = resources.configuration.orientation
                val videoPlayRelativeLayout = findViewById<RelativeLayout>(R.id.videoPlayArea)
                val relativeLayoutParams =
                    videoPlayRelativeLayout.layoutParams as LayoutParams
                relativeLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
                // Inline heights are given in dp and scaled by density. Phone: 220 landscape, 300
                // portrait. Tablet: 400 landscape, 350 portrait. At density 2.0, 220 dp becomes
                // 440 px.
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
            if (!mIsFullScreenClicked) {
                mIsFullScreenClicked = true
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    HDKitabooAudioBookController.setLandScapeMode()
                    preMode = 0
                } else {
                    HDKitabooAudioBookController.setLandReqMode()
                    preMode = 1
                }
                // Only the auto-rotate-off path reports the zoom state to the controller.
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
                // The previous mode is restored before the current orientation is read for the
                // inline height.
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
                val videoChapterTitlesRelativeLayout2 =
                    findViewById<RelativeLayout>(R.id.videoChapterTitlesRelativeLayout)
                setRTLDirection(videoChapterTitlesRelativeLayout2)
            }
        }
    }

}
