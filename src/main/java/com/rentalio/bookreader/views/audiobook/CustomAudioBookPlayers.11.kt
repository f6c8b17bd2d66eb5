package com.rentalio.bookreader.views.audiobook

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Typeface
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.rentalio.bookreader.views.audiobook.model.HDAudioBookModel
import com.rentalio.bookreader.views.audiobook.services.AudioBookService
import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.commons.renderClient.bus.RxBus
import com.rentalio.commons.utils.Utils
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import com.rentalio.exoplayer3.trackselection.DefaultTrackSelector
import com.rentalio.exoplayer3.trackselection.MappingTrackSelector
import com.rentalio.exoplayer3.util.Assertions

// Audio book player view: sound and subtitle/video-quality selection, the sleep timer end,
// and the binding to the playback service.
class CustomAudioBookPlayers : RelativeLayout, View.OnClickListener,
    Player.EventListener {

    private var hasNullCC = false
    private var currentSubtitlePos: Int = 0
    private var currentQualityPos: Int = 0
    internal var _audioList: ArrayList<String>? = null
    internal var _videoFrameList: ArrayList<String>? = null
    internal var _ccList: ArrayList<String>? = null

    lateinit var hdAudioBookModel: HDAudioBookModel
    lateinit var mContext: Context
    lateinit var typeFace: Typeface

    companion object {
        /**
         * Kept in the companion, so the mute state is shared by every instance of this view.
         */
        private var isSoundMute = false
    }

    private var isSubsTitleOn = false
    private var bookId: Long = 0
    private var mAudioManager: AudioManager? = null
    private var isMediaLoadingCompleted = false

    private var simpleExoPlayer: SimpleExoPlayer? = null
    private var trackSelector: DefaultTrackSelector? = null
    private var mMediaUrl = ""
    private var audioImageUrl: String = ""
    private var isOnlineVideoPlaying: Boolean = false
    private var isMediaAudio: Boolean = false
    private var mAudioBookService: AudioBookService? = null
    private lateinit var connection: ServiceConnection
    private var intent: Intent? = null

    private var rxBus: RxBus? = null

    private fun setSoundOff() {
        isSoundMute = true
        // Read before muting so the stored value is the level in use before the mute.
        val lastVolumeValue = mAudioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
        Utils.insertSharedPrefernceIntValues(
            mContext,
            "kitabooSDKPreference",
            "last_audio_volume",
            lastVolumeValue
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Flag 0 mutes without the system volume panel; the unmute below passes 1
            // (FLAG_SHOW_UI), which shows it.
            mAudioManager!!.adjustStreamVolume(
                AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0
            )
        } else {
            // Pre-M devices have no ADJUST_MUTE, so the older mute call is used.
            mAudioManager!!.setStreamMute(AudioManager.STREAM_MUSIC, true)
        }
    }

    private fun setSoundOn() {

        isSoundMute = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mAudioManager!!.adjustStreamVolume(
                AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 1
            )
        } else {
            mAudioManager!!.setStreamMute(AudioManager.STREAM_MUSIC, false)
        }

        // Sets the stream to its own current level with no UI; the value saved in
        // last_audio_volume is not read here.
        mAudioManager!!.setStreamVolume(
            AudioManager.STREAM_MUSIC, mAudioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC), 0
        )

    }

    private fun setSubtitleOff() {
        try {
            isSubsTitleOn = false
            (findViewById<View>(R.id.videoCCTextView) as TextView).text = PlayerUIConstants.CC_SUBTITLE_VIDEO_IC_TEXT
            (findViewById<View>(R.id.videoCCLineTextView) as TextView).visibility = View.INVISIBLE

            // The caption views are updated before this check, so if no tracks are mapped the
            // views show "off" while the selector and stored status stay unchanged.
            val mappedTrackInfo: MappingTrackSelector.MappedTrackInfo =
                Assertions.checkNotNull(trackSelector!!.currentMappedTrackInfo)
            val parameters: DefaultTrackSelector.ParametersBuilder =
                trackSelector!!.parameters.buildUpon()
            var localSelectionOverride: DefaultTrackSelector.SelectionOverride
            var rendererIndex = 0
            val rendererCount = mappedTrackInfo.rendererCount
            while (rendererIndex < rendererCount) {
                // 3 = text renderer
                if (mappedTrackInfo.getRendererType(rendererIndex) == 3) {
                    // Clearing first leaves this renderer with only the override set below. The
                    // renderer is also disabled, so no text track plays whatever group the
                    // override names.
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
            // Saved per book, so each book keeps its own caption on/off state.
            trackSelector!!.setParameters(parameters)
            Utils.insertSharedPreferenceBooleanValue(
                mContext, "SUBTITLE_STATUS_" + bookId, false
            )

        } catch (e: Exception) {
        }
    }

    private fun setSubtitleOn() {
        try {
            isSubsTitleOn = true
            (findViewById<View>(R.id.videoCCTextView) as TextView).text =
                PlayerUIConstants.CC_SUBTITLE_VIDEO_IC_TEXT_FILL
            (findViewById<View>(R.id.videoCCLineTextView) as TextView).visibility = View.VISIBLE
            val mappedTrackInfo: MappingTrackSelector.MappedTrackInfo =
                Assertions.checkNotNull(trackSelector!!.currentMappedTrackInfo)
            val parameters = trackSelector!!.parameters.buildUpon()
            val rendererCount = mappedTrackInfo.rendererCount
            var rendererIndex = 0
            while (rendererIndex < rendererCount) {
                // 3 = text renderer
                if (mappedTrackInfo.getRendererType(rendererIndex) == 3) {
                    parameters.clearSelectionOverrides(rendererIndex)
                        .setRendererDisabled(rendererIndex, false)

                    // The override picks track group currentSubtitlePos + 1, track 0, so position
                    // 0 selects group 1 and position 2 selects group 3.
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
            Utils.insertSharedPreferenceBooleanValue(
                mContext, "SUBTITLE_STATUS_" + bookId, true
            )
        } catch (e: Exception) {
        }
    }

    private fun setSubtitles(track: Int) {
        try {
            currentSubtitlePos = track
            (findViewById<View>(R.id.videoCCTextView) as TextView).text =
                PlayerUIConstants.CC_SUBTITLE_VIDEO_IC_TEXT_FILL
            (findViewById<View>(R.id.videoCCLineTextView) as TextView).visibility = View.VISIBLE

            // Throws while the player has no mapped tracks yet; the catch below then skips the
            // selection and the preference, but the caption texts above stay changed.
            val mappedTrackInfo: MappingTrackSelector.MappedTrackInfo =
                Assertions.checkNotNull(trackSelector!!.currentMappedTrackInfo)
            val parameters: DefaultTrackSelector.ParametersBuilder =
                trackSelector!!.parameters.buildUpon()
            val rendererCount = mappedTrackInfo.rendererCount
            var rendererIndex = 0
            while (rendererIndex < rendererCount) {
                // 3 = text renderer
                if (mappedTrackInfo.getRendererType(rendererIndex) == 3) {


                    parameters.clearSelectionOverrides(rendererIndex)
                        .setRendererDisabled(rendererIndex, false)
                    // With one entry in _ccList, or when hasNullCC is false, group 0 is always
                    // chosen; only with hasNullCC and several entries is the position shifted by
                    // one, e.g. position 2 selects group 3, track 0.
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
            Utils.insertSharedPrefernceIntValues(
                mContext, "currentSubTitle", "AUDIO_SUBTITLE_$bookId", currentSubtitlePos
            )
        } catch (e: Exception) {
        }
    }


    private fun setVideoFrame(track: Int) {

        try {
            currentQualityPos = track
            val mappedTrackInfo: MappingTrackSelector.MappedTrackInfo =
                Assertions.checkNotNull(trackSelector!!.currentMappedTrackInfo)
            val parameters: DefaultTrackSelector.ParametersBuilder =
                trackSelector!!.parameters.buildUpon()
            val rendererCount = mappedTrackInfo.rendererCount
            var rendererIndex = 0
            while (rendererIndex < rendererCount) {
                // 2 = video renderer
                if (mappedTrackInfo.getRendererType(rendererIndex) == 2) {
                    parameters.clearSelectionOverrides(rendererIndex)
                        .setRendererDisabled(rendererIndex, false)

                    // The renderer index is passed as the group index and the stored quality
                    // position as the track index within it.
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
            Utils.insertSharedPrefernceIntValues(
                mContext, "currentVideoFrame", "VIDEO_FRAME_$bookId", currentQualityPos
            )
        } catch (e: Exception) {
        }
    }


    private fun showMoreVideoOptionPopupMenu(moreView: View) {

        val popup = PopupMenu(moreView.context, moreView)
        if (isMediaLoadingCompleted) {
            // The lists must be non-null once loading has completed, or the !! calls throw. If all
            // three are empty, no popup is shown.
            if ((!_audioList!!.isEmpty() || !_ccList!!.isEmpty() || !_videoFrameList!!.isEmpty()) && isMediaLoadingCompleted) {
                val view =
                    LayoutInflater.from(mContext).inflate(R.layout.custom_video_more_option, null)
                // Fixed 500 px width, matching the PopupWindow below.
                val params = RelativeLayout.LayoutParams(500, RelativeLayout.LayoutParams.WRAP_CONTENT)
                params.setMargins(16, 16, 16, 0)

                view.layoutParams = params

                val popupWindow =
                    PopupWindow(view, 500, RelativeLayout.LayoutParams.WRAP_CONTENT)
                val ll_lang_layout = view.findViewById<LinearLayout>(R.id.llLangLayout)
                val ll_quality_layout = view.findViewById<LinearLayout>(R.id.llQualityLayout)
                val ll_subtitle_layout = view.findViewById<LinearLayout>(R.id.llSubtitleLayout)

                // Each row is shown only when its list has entries; rows stay in their layout
                // default state otherwise.
                if (!_audioList!!.isEmpty()) {
                    ll_lang_layout.visibility = View.VISIBLE

                    var textActivity = view.findViewById(R.id.iconlang) as TextView
                    textActivity.typeface = typeFace
                    textActivity.text = PlayerUIConstants.LANGUAGE_IC_TEXT
                    ll_lang_layout.setOnClickListener(
                        LanguageOptionClickListener(
                            popupWindow, this, moreView
                        )
                    )
                }

                if (!_videoFrameList!!.isEmpty()) {
                    ll_quality_layout.visibility = View.VISIBLE
                    val textActivity = view.findViewById(R.id.iconQuality) as TextView
                    textActivity.typeface = typeFace
                    textActivity.text = PlayerUIConstants.QUALITY_VIDEO_IC_TEXT
                    ll_quality_layout.setOnClickListener(
                        QualityOptionClickListener(
                            popupWindow, this, moreView
                        )
                    )
                }

                if (!_ccList!!.isEmpty()) {
                    ll_subtitle_layout.visibility = View.VISIBLE
                    val textActivity = view.findViewById(R.id.iconSubtitle) as TextView
                    textActivity.typeface = typeFace
                    textActivity.text = PlayerUIConstants.CC_SUBTITLE__1_VIDEO_IC_TEXT
                    ll_subtitle_layout.setOnClickListener(
                        SubtitleOptionClickListener(
                            popupWindow, this, moreView
                        )
                    )
                }

                try {
                    // Outside-touchable plus focusable lets a tap outside the window dismiss it.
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
        com.rentalio.exoplayer3.util.Log.d("tick", "gone")
        stopCountDownTimer()
        Log.d("tick", "cancelled")
        // The view may be absent from the inflated layout, so it is looked up before hiding.
        if (findViewById<TextView?>(R.id.tvSleepTime) != null) {
            val tvSleepTime = findViewById<TextView>(R.id.tvSleepTime)
            tvSleepTime.visibility = View.GONE
        }

        // All stored sleep timer fields and the position are zeroed, so the finished timer leaves
        // no values behind.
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
        // Must be assigned before startBoundService, which passes it to bindService.
        connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                // Binders of any other type are ignored, leaving the player and track selector
                // null; until this runs the track methods fail their !! checks and their catch
                // blocks skip them.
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
        intent = Intent(mContext, AudioBookService::class.java)
        intent?.putExtra("audioUrl", mMediaUrl)
        intent?.putExtra("isOnline", isOnlineVideoPlaying)
        intent?.putExtra("imageThumbnail", audioImageUrl)
        intent?.putExtra("bookId", bookId)
        intent?.putExtra("isAudio", isMediaAudio)
        val mBundle = Bundle()
        // The chapter model is only attached for audio media.
        if (isMediaAudio){
            mBundle.putParcelable("chapters", hdAudioBookModel)
        }
        intent?.putExtras(mBundle)
        // Binding with BIND_AUTO_CREATE creates the service if needed; the extra startService call
        // keeps it running after this view unbinds, until it is stopped.
        mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        mContext.startService(intent)
    }

    private fun unbindService() {
        Log.e("TAG", "Service unbindService: " + mMediaUrl)
        // Guards against calling before startAndInflateService assigned the connection.
        // unbindService throws if the connection is not currently bound, so this must run once per
        // bind.
        if (::connection.isInitialized){
            mContext.unbindService(connection)
        }

    }


}
