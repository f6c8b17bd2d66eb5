package com.rentalio.bookreader.views.audiobook

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.media.AudioManager
import android.os.CountDownTimer
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.model.Content
import com.rentalio.bookreader.views.audiobook.model.FolioTimeIndex
import com.rentalio.bookreader.views.audiobook.model.HDAudioBookModel
import com.rentalio.bookreader.views.audiobook.model.HDVideoBookModel
import com.rentalio.bookreader.views.audiobook.model.TocItem
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.commons.utils.Utils
import com.rentalio.customui.datamodel.BookMarkVO
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import com.rentalio.exoplayer3.source.TrackGroupArray
import com.rentalio.exoplayer3.trackselection.TrackSelectionArray
import com.rentalio.exoplayer3.ui.SimpleExoPlayerView
import java.util.ArrayList
import java.util.Formatter
import java.util.Locale

// This file shows part of the class CustomAudioBookPlayers: the final section, which holds
// the sleep timer, playback and bookmark helpers and the player event callbacks. It uses these
// members declared in the other parts:
//   private fun fetchAndSetBookMarkFromDB(afterResponse: Boolean)
//   private fun setPlayPause(play: Boolean)
//   fun convertString(str: String): String
//   fun nextChapter()
//   fun previousChapter()
//   fun setCountDownTimer(hours: Int, minutes: Int, seconds: Int, isUserStarted: Boolean, sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener)
class CustomAudioBookPlayers : RelativeLayout, View.OnClickListener, Player.EventListener {
    private var playingChapterPosition: Int = 0
    private var isPlaying: Boolean = false
    var isManualPause:Boolean? =false

    lateinit var hdAudioBookModel: HDAudioBookModel
    lateinit var hdVideoBookModel: HDVideoBookModel
    var mAudioManager: AudioManager? = null

    private lateinit var countDownTimer: CountDownTimer
    private var mIsFullScreenClicked: Boolean = false
    private lateinit var audioSeekBar: AudioBookSeekBar
    private lateinit var progreesbar: ProgressBar
    private var simpleExoPlayer: SimpleExoPlayer? = null
    private lateinit var sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener

    fun setFullScreenIcon() {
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

        // The running timer is cancelled first so two countdowns never run at once. The new values
        // are saved before the countdown starts.
        stopCountDownTimer()
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_hours", "sleep_hours", hr)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_mins", "sleep_mins", min)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", sec)
        setCountDownTimer(hr, min, sec, true, sleepTimerSetListener)
    }

    fun setRTLDirection(view: View) {
        // The language codes "ar" and "hb" in any case give right-to-left layout; every other code
        // gives left-to-right.
        if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true) || SDKManager.getInstance().selectedLanguage.equals("hb", ignoreCase = true)) {
            view.layoutDirection = LAYOUT_DIRECTION_RTL
        } else {
            view.layoutDirection = LAYOUT_DIRECTION_LTR
        }
    }

    fun setTextDirection(textView: TextView) {
        if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true) || SDKManager.getInstance().selectedLanguage.equals("hb", ignoreCase = true)) {
            textView.textDirection = View.TEXT_DIRECTION_ANY_RTL
            textView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            textView.gravity = (Gravity.END)
        } else {
            textView.textDirection = View.TEXT_DIRECTION_LTR
            textView.gravity = (Gravity.START)
        }
    }

    private var bookMarkVOs: ArrayList<BookMarkVO>? = null

    fun updateBookmark(){
        // The fetch runs first. The controller and the seek bar then get the same bookMarkVOs,
        // which may still be null.
        fetchAndSetBookMarkFromDB(true)
        HDKitabooAudioBookController.initAllBookMarks(bookMarkVOs)
        audioSeekBar.setTickMarkCount(bookMarkVOs)
    }

    fun speedSetCancel() {
        Log.e("used in future", "")
    }

    fun stopCountDownTimer() {

        // The timer exists only after one has been set; cancelling before that is a no-op.
        if (::countDownTimer.isInitialized) {

            countDownTimer.cancel()
            Log.d("tick", "cancelled")
        }
    }

    fun stopTimeOnExoStateEnd() {
        if (::countDownTimer.isInitialized) {

            countDownTimer.cancel()

        }
        Log.d("tick", "cancelled")
        if (findViewById<TextView>(R.id.tvSleepTime) != null) {

            findViewById<TextView>(R.id.tvSleepTime).visibility = GONE

        }


        // All saved sleep values and "position" go back to zero so that a later read finds no
        // pending timer.
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_hours", "sleep_hours", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_mins", "sleep_mins", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "position", "position", 0)


        // The listener is only set once a timer has been set, so the check avoids an access error
        // before that.
        if(::sleepTimerSetListener.isInitialized){
            sleepTimerSetListener.isTimeSet(false)
        }


    }

    lateinit var mContext: Context


    lateinit var typeFace : Typeface


    fun stringForTime(timeMs: Int): String {
        val mFormatBuilder = StringBuilder()
        val mFormatter = Formatter(mFormatBuilder, Locale.getDefault())

        // Integer division drops the remainder: 3725000 ms gives 3725 s, which is 1 h, 2 min and 5
        // s and formats as "1:02:05". 65000 ms has no hours and gives "01:05".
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
        findViewById<View>(R.id.llCcLayout).visibility = if (disable) View.GONE else View.VISIBLE
        findViewById<View>(R.id.videoBookMarkImageView).visibility = if (disable) View.GONE else View.VISIBLE
        findViewById<View>(R.id.videoSpeedTextView).visibility = if (disable) View.GONE else View.VISIBLE
        findViewById<View>(R.id.videoMoreTextView).visibility = if (disable) View.GONE else View.VISIBLE
        findViewById<View>(R.id.player_controller_layout).visibility = if (disable) View.GONE else View.VISIBLE
        findViewById<View>(R.id.videoBottomRelativeLayout).visibility = if (disable) View.GONE else View.VISIBLE
        // The seek bar may not be assigned yet. The other views are looked up without a null check
        // and must exist in the layout.
        if (::audioSeekBar.isInitialized) {
            audioSeekBar.visibility = if (disable) View.GONE else View.VISIBLE
        }
    }


    override fun onLoadingChanged(isLoading: Boolean) {

    }

    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {

    }


    private var isMediaLoadingCompleted: Boolean = false
    private var isMediaAudio: Boolean = false
    fun onPlayerError(fromPlayer: Boolean) {
        if(fromPlayer){
            // For video, the player is attached to the view again before the controls are shown.
            if(simpleExoPlayer!=null && !isMediaAudio){
                findViewById<SimpleExoPlayerView>(R.id.videoView).player = simpleExoPlayer
                updatePlayerButtonVisibility(true)
                findViewById<View>(R.id.player_controller_layout).visibility =  View.VISIBLE
            }

            // Extra buttons are hidden, but the controller layout and progress bar stay visible
            // after an error.
            updatePlayerButtonVisibility(true)
            findViewById<View>(R.id.player_controller_layout).visibility =  View.VISIBLE
            progreesbar.visibility = View.VISIBLE
        }

        // This is cleared on every error, including ones not raised by the player.
        isMediaLoadingCompleted = false

    }

    lateinit var folioTimeIndexList:List<FolioTimeIndex>
    fun tapOnPlayPause(content: TocItem, position: Int, selected: Boolean) {


        // A tap on the selected row only toggles play and pause. Any other row starts playback,
        // seeks to that chapter's start and records its position.
        if (selected && isPlaying) {
            setPlayPause(false)
        } else if (selected && !isPlaying) {
            setPlayPause(true)
        } else {
            setPlayPause(true)
            // The seek time in seconds follows the "=" in the chapter url
            val timeSplitAfterEqualTo = content.url.split("=")
            // The url must hold "=" followed by a whole number of seconds, or the index and toLong
            // calls throw. For example, a url ending in "=90" seeks to 90000 ms.
            simpleExoPlayer!!.seekTo(timeSplitAfterEqualTo[1].toLong() * 1000)

            playingChapterPosition = position
            if (isMediaAudio) {
                findViewById<TextView>(R.id.audioTitleTextView).text = content.name
                findViewById<TextView>(R.id.chapterOfTextView).text = resources.getString(R.string.chapter_of, playingChapterPosition, hdAudioBookModel.toc.size)
            }

        }

    }


    fun tapOnVideoPlayPause(content: Content, position: Int, selected: Boolean) {


        if (selected && isPlaying) {
            setPlayPause(false)
        } else if (selected && !isPlaying) {
            setPlayPause(true)
        } else {
            setPlayPause(true)
            val timeSplitAfterEqualTo = content.seek_time
            simpleExoPlayer!!.seekTo((timeSplitAfterEqualTo).toLong()*1000)

            playingChapterPosition = position
            // Unlike the audio path, the title and chapter text are always updated here.
            findViewById<TextView>(R.id.videoTitleTextView).text = content.title
            findViewById<TextView>(R.id.chapterOfVideoTextView).text = resources.getString(R.string.chapter_of, playingChapterPosition, hdVideoBookModel.content.size)

        }

    }


    fun updatePlayAndProgress(playPauseAction: Boolean, playPause: Boolean, seekTime: Long, nextPreviousIndex: Int) {
        // -1 moves to the next chapter, -2 to the previous one
        if (nextPreviousIndex == -1) {

            nextChapter()

        } else if (nextPreviousIndex == -2) {
            // Position 1 is the first chapter, so a previous request there does nothing.
            if (playingChapterPosition != 1) {

                previousChapter()
            }
        } else if (playPauseAction) {
            setPlayPause(playPause)
        } else {
            // With no action and no chapter change, setPlayPause is called again with the player's
            // current playWhenReady state. This keeps the controls in step without changing
            // playback.
            if (simpleExoPlayer!!.playWhenReady) {
                setPlayPause(true)
            } else {
                setPlayPause(false)
            }
        }

    }

    companion object {
        /**
         * This is shared by every instance of the player.
         */
        var isSoundMute: Boolean = false
    }

}
