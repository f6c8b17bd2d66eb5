package com.rentalio.bookreader.views.audiobook

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.model.HDAudioBookModel
import com.rentalio.bookreader.views.audiobook.model.HDVideoBookModel
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar
import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.commons.renderClient.action.NextChapterAction
import com.rentalio.commons.renderClient.bus.RxBus
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.customui.datamodel.BookMarkVO
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.ExoPlaybackException
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import java.io.File
import org.apache.commons.io.FilenameUtils

/**
 * Player view that serves both audio books and video books. It handles taps on its controls and
 * reacts to player events.
 */
class CustomAudioBookPlayers : RelativeLayout, View.OnClickListener, Player.EventListener {


    private var isSubsTitleOn: Boolean = false

    private var isPlaying: Boolean = false
    /**
     * Set to true only when a video that is playing is paused from the play/pause control.
     */
    var isManualPause: Boolean? = false

    private var isMediaAudio: Boolean = false

    private var isMediaLoadingCompleted = false
    lateinit var mContext : Context
    private var rxBus: RxBus? = null
    private lateinit var audioSeekBar : AudioBookSeekBar


    private lateinit var progreesbar: ProgressBar
    /**
     * Counts from 1, as shown in the "chapter X of N" text. Read as a zero-based index, it
     * therefore points at the next chapter's entry.
     */
    private var playingChapterPosition: Int = 0
    private lateinit var bookMarkVOs: java.util.ArrayList<BookMarkVO>
    lateinit var hdAudioBookModel : HDAudioBookModel
    lateinit var hdVideoBookModel : HDVideoBookModel
    private var sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener?=null

    private var simpleExoPlayer : SimpleExoPlayer ?= null

    /**
     * Used to derive the "_encrypt" file that is deleted on a final destroy.
     */
    private var mMediaUrl: String = ""

    private var intent: Intent? = null

    /**
     * This method is used to mirror text for right to left languages.
     */
    fun mirrorText(textView: TextView) {


        // Only the language codes "ar" and "hb" are flipped. For other languages the view is left
        // as it is.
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
            // On the last chapter (position == size), or at 0, nothing seeks. Example: at chapter
            // 2 of 5, this seeks to toc[2], the third entry, and the position becomes 3.
            if (playingChapterPosition > 0 && playingChapterPosition < hdAudioBookModel.toc.size) {
                // While playing, only the seek happens. The title, counter and seek bar are left
                // unchanged.
                if (!isPlaying) {
                    // chapter urls carry the start time in seconds after "="
                    simpleExoPlayer!!.seekTo(hdAudioBookModel.toc[playingChapterPosition].url.split("=")[1].toLong() * 1000)
                    if (playingChapterPosition < hdAudioBookModel.toc.size) {
                        playingChapterPosition++
                    }
                    findViewById<TextView>(R.id.audioTitleTextView).text = hdAudioBookModel.toc[playingChapterPosition - 1].name
                    findViewById<TextView>(R.id.chapterOfTextView).text = mContext.getString(R.string.chapter_of, playingChapterPosition, hdAudioBookModel.toc.size)
                    // The seek bar works in seconds. The player position is in milliseconds.
                    audioSeekBar.progress = simpleExoPlayer!!.currentPosition.toInt() / 1000
                    updateChaptersInFragment()
                } else {
                    simpleExoPlayer!!.seekTo(hdAudioBookModel.toc[playingChapterPosition].url.split("=")[1].toLong() * 1000)
                }
            }
            // Copied to a local so the null check holds for the call. The action is sent even when
            // no seek happened.
            val bus = rxBus
            if (bus != null && bus.hasObservers()) {
                bus.send(NextChapterAction())
            }
        } else {
            if (playingChapterPosition > 0 && playingChapterPosition < hdVideoBookModel.content.size) {
                if (!isPlaying) {
                    // seek_time is in seconds. For example, 90 becomes 90000 ms.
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

                val tickToAdd = simpleExoPlayer!!.currentPosition
                Log.e("tickToAdd","" + tickToAdd)
                // A position of 0 ms is never bookmarked.
                if (tickToAdd == 0L) {
                    return
                }
                var bookmarkAlreadyExist = false

                val count=bookMarkVOs.count()
                for(i in 0 until count) {

                    // Any bookmark within one second counts as a duplicate. For example, 65400 ms
                    // becomes 65 s, which matches bookmarks at 64, 65 or 66.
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



                    // Passes both the formatted time and the raw position in milliseconds.
                    navigateToBookMarkPopUp(stringForTime(simpleExoPlayer!!.currentPosition.toInt()),simpleExoPlayer!!.currentPosition.toInt())
                }
            }

            R.id.audioPlayPauseButtonTextView , R.id.videoPlayPauseTextView -> {
                // Audio never sets the manual-pause flag here.
                if(!isMediaAudio) {
                    if (isPlaying) {
                        isManualPause = true
                    }
                }
                HDKitabooAudioBookController.playAndPause()
            }

            R.id.audioForwardTextViewView, R.id.videoForwardTextView ->{

                // For "ar" and "hb", forward and rewind swap, matching the mirrored controls.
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

            // The same swap applies to next and previous video for "ar" and "hb".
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
                // Starts false, so the first tap turns subtitles on.
                if(isSubsTitleOn)
                    isSubsTitleOn=false
                else
                    isSubsTitleOn=true

                HDKitabooAudioBookController.onOffSubtitle(isSubsTitleOn)
            }

            R.id.btn_sound ->{

                // The button's own text holds the sound state. Anything other than SOUND_ON is
                // treated as off.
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

        // Every playback error goes to the overload with true.
        onPlayerError(true)

    }

    /**
     * This method is executed when media player state changes
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {


        Log.e("playerState","Service onPlayerStateChanged "+ playbackState)
        when (playbackState) {

            Player.STATE_BUFFERING -> {


                progreesbar.visibility = View.VISIBLE
            }
            Player.STATE_READY -> {


                // The first READY after loading runs onMediaReady and prepareVideoData once. Later
                // READY states, after buffering or seeks, only hide the spinner and refresh
                // progress.
                if (!isMediaLoadingCompleted) {
                    onMediaReady()
                    isMediaLoadingCompleted = true
                    prepareVideoData()
                }

                progreesbar.visibility = View.GONE
                setProgress()
            }
            Player.STATE_ENDED -> {
                // When the media ends, the play/pause control is reset. Any sleep-timer listener
                // is told no time is set.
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


            // Only on a real destroy, the "_encrypt" sibling of the media file is removed. For
            // example, "/x/book.mp3" gives "/x/book_encrypt.mp3".
            if (!configChange) {
                val obj = File(FilenameUtils.removeExtension(mMediaUrl) + "_encrypt." + FilenameUtils.getExtension(mMediaUrl))

                if (obj.exists()) {
                    obj.delete()
                }
            }



        // Unbinding happens on every destroy. Stopping the service happens only when this is not a
        // configuration change.
        unbindService()

        if (!configChange && intent != null) {
            mContext.stopService(intent)
        }
        // A configuration change only stops the countdown. A final destroy calls dissolvedTimer.
        if(configChange)
            stopCountDownTimer()
        else
            dissolvedTimer()
    }


}
