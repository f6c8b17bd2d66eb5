package com.rentalio.bookreader.views.audiobook

import app.common.device.util.DeviceUtils
import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.model.AudioSleepTimerModel
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar
import com.rentalio.commons.AccessibilityUtils
import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.commons.utils.Utils
import com.rentalio.customui.datamodel.BookMarkVO
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import java.util.ArrayList

/**
 * One layout drives both audio and video controls; isMediaAudio picks which set of views each
 * method updates.
 */
public class CustomAudioBookPlayers: RelativeLayout, View.OnClickListener, Player.EventListener {

	private var isPlaying = false
	private var isMediaAudio = false

	lateinit var mContext:Context

	lateinit var audioVideoBookTheme:AudioVideoBookThemeVo
	private var bookMarkVOs:ArrayList<BookMarkVO> = ArrayList()
	/**
	 * A value of 1 restores portrait in setPreviousMode; any other value restores landscape half
	 * mode.
	 */
	private var preMode=0
	private lateinit var countDownTimer: CountDownTimer

	private var handlers: Handler? = null

	private var simpleExoPlayer:SimpleExoPlayer? = null
	private lateinit var audioSeekBar:AudioBookSeekBar

	/**
	 * Shows the bookmark icon as set when a bookmark lies within one second of the current time.
	 */
	private fun setIconForBookMark(currentTime: Long) {
		var currentPos=currentTime
		Log.e("currentprogress",""+currentPos)
		// The window is inclusive on both sides, so a current time of 42 matches bookmarks at 41,
		// 42 and 43.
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
				// In video mode both states use the same icon colour, so only the glyph shows
				// whether a bookmark is present.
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
		// isPlaying must be set before setProgress runs, or its update loop would stop on the
		// first pass.
		isPlaying = isPlay
		simpleExoPlayer!!.setPlayWhenReady(isPlaying)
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
			// The seek bar counts whole seconds, so 12750 ms truncates to 12, matching the max set
			// in setProgress.
			var progress = simpleExoPlayer!!.currentPosition.toInt() / 1000
			audioSeekBar.setProgress(progress)
		} else {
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
		// Runs after every play or pause change, whichever branch was taken.
		updateChaptersInFragment()
	}

	private fun setPreviousMode(){
		// Portrait-only devices always return to portrait mode, whatever preMode holds.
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
		// The duration in milliseconds becomes the max in whole seconds, e.g. 185400 ms gives 185.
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

		// The handler is created once and reused for every later loop.
		if (handlers == null) handlers = Handler()
		handlers!!.post(object : Runnable {
			override fun run() {
				// The runnable reposts itself every 300 ms only while playing; after a pause it
				// stops at its next run.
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
		// A value of 0 cancels the timer instead of starting one.
		if (remainTime.getValue() == 0) {
			// countDownTimer is lateinit, so it is cancelled only once it has been assigned;
			// otherwise reading it throws.
			if (::countDownTimer.isInitialized) {
				countDownTimer.cancel()
			}
			Log.d("tick", "cancelled");
			findViewById<TextView>(R.id.tvSleepTime).setVisibility(View.GONE)
			// All stored sleep fields are reset to 0 so no stale countdown remains saved.
			Utils.insertSharedPrefernceIntValues(mContext, "sleep_hours", "sleep_hours", 0)
			Utils.insertSharedPrefernceIntValues(mContext, "sleep_mins", "sleep_mins", 0)
			Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", 0)
			Utils.insertSharedPrefernceIntValues(mContext, "position", "position", 0)
			sleepTimerSetListener.isTimeSet(false)
		} else if (remainTime.getValue() != 0) {
			// Any running timer stops first, so only one countdown is active.
			stopCountDownTimer()
			// A nonzero value is stored as minutes only, e.g. 30 gives 0 h 30 min 0 s.
			Utils.insertSharedPrefernceIntValues(mContext, "sleep_hours", "sleep_hours", 0)
			Utils.insertSharedPrefernceIntValues(mContext, "sleep_mins", "sleep_mins", remainTime.getValue())
			Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", 0)
			val position = java.lang.Integer.valueOf(remainTime.getValue().toString())
			setCountDownTimer(0, position, 0, true, sleepTimerSetListener)
		}
	}
}
