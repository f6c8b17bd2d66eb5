package com.rentalio.bookreader.views.audiobook

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.model.HDAudioBookModel
import com.rentalio.bookreader.views.audiobook.model.HDVideoBookModel
import com.rentalio.commons.utils.Utils
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import com.rentalio.exoplayer3.ui.SimpleExoPlayerView
import java.util.concurrent.TimeUnit

class CustomAudioBookPlayers : RelativeLayout, View.OnClickListener, Player.EventListener {
    lateinit var hdAudioBookModel: HDAudioBookModel
    lateinit var hdVideoBookModel: HDVideoBookModel
    private var isMediaAudio = false
    private var isPlaying = false
    private var isPlayingSong = 0
    private var lastPlayedPosition = 0
    private var playingChapterPosition = 0

    private var simpleExoPlayer: SimpleExoPlayer? = null
    private var speedPosition: Int = 2

    lateinit var mContext: Context

    // Attaches the player to the video view when needed, then restores position, speed,
    // play state and chapter titles once the media is ready.
    private fun onMediaReady() {
        Log.e("TAG", "Service onMediaReady ")
        if (!isMediaAudio) {
            findViewById<SimpleExoPlayerView>(R.id.videoView).player = simpleExoPlayer
            findViewById<RelativeLayout>(R.id.videoChapterTitlesRelativeLayout).visibility = View.VISIBLE
            HDKitabooAudioBookController.updateMediaAspectRatio(findViewById<SimpleExoPlayerView>(R.id.videoView).height, findViewById<SimpleExoPlayerView>(R.id.videoView).width)
            updatePlayerButtonVisibility(false)
        }
        // Runs on a later turn of the calling thread's looper, so the calling thread must have one
        // or `!!` throws.
        Handler(Looper.myLooper()!!).post {
            initSeekBar()
            setProgress()
            // A saved position at or beyond the media's duration restarts playback from the
            // beginning instead of seeking past the end.
            if (lastPlayedPosition >= simpleExoPlayer!!.duration) {
                lastPlayedPosition = 0
            }
            simpleExoPlayer!!.seekTo(lastPlayedPosition.toLong())
            // Only the values -1 and 1 resume playback; any other value restores a paused state.
            isPlaying = isPlayingSong == -1 || isPlayingSong == 1
            setAudioSpeed(speedPosition)
            setPlayPause(isPlaying)
            // Positions are kept in milliseconds and passed on in whole seconds, so 90500 ms
            // becomes 90.
            doProgressChange(lastPlayedPosition / 1000, false)
            HDKitabooAudioBookController.audioSeekBarDragged(lastPlayedPosition / 1000, false)
            if (isMediaAudio) {
                // Chapter positions are 1-based, so chapter 3 reads entry 2. Zero or out-of-range
                // positions leave the titles unchanged.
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
        // Minutes and seconds are what remains after removing whole hours and whole minutes, so
        // 3725000 ms formats as "01:02:05".
        val hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished), TimeUnit.MILLISECONDS
                .toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))
        findViewById<TextView>(R.id.tvSleepTime).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvSleepTime).text = convertString(hms)
        com.rentalio.exoplayer3.util.Log.d("tick", "visible")
        var sleepHr = 0
        var sleepMin = 0
        var sleepSec = 0
        // Each field keeps its default of 0 when it reads "00".
        if (hms.split(":")[0] != "00") {
            sleepHr = hms.split(":")[0].toInt()
        }
        if (hms.split(":")[1] != "00") {
            sleepMin = hms.split(":")[1].toInt()
        }
        if (hms.split(":")[2] != "00") {
            sleepSec = hms.split(":")[2].toInt()
        }
        // All three parts are stored on every tick, so the saved values always match the latest
        // remaining time.
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_hours", "sleep_hours", sleepHr)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_mins", "sleep_mins", sleepMin)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", sleepSec)
    }
}
