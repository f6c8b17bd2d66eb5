package com.rentalio.bookreader.views.audiobook

import android.content.Context
import android.media.AudioManager
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.controllers.HDNarrationSpeedController
import com.rentalio.bookreader.views.audiobook.model.HDAudioBookModel
import com.rentalio.bookreader.views.audiobook.model.HDVideoBookModel
import com.rentalio.bookreader.views.audiobook.services.AudioBookService
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.bookreader.views.audiobook.views.AudioBookMarkFragment
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar
import com.rentalio.commons.AccessibilityUtils
import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.commons.renderClient.action.ChapterChangeAction
import com.rentalio.commons.renderClient.bus.RxBus
import com.rentalio.customui.datamodel.BookMarkVO
import com.rentalio.epubreader.R
import com.rentalio.epubreader.database.DatabaseManager
import com.rentalio.exoplayer3.PlaybackParameters
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import java.util.ArrayList

class CustomAudioBookPlayers : RelativeLayout, View.OnClickListener,
    Player.EventListener {

    private var fileName: String? = null
    private var bookId: Long = 0
    private var playingChapterPosition: Int = 0
    /**
     * Index into the narration speed list used until a speed is chosen.
     */
    private var speedPosition = 2

    fun onRestoreInstanceState(
        isPlaying: Boolean,
        speedPos: Int,
        pLastPlayedPosition: Int
    ) {
        // State is applied only once the player exists.
        if (simpleExoPlayer != null) {
            setPlayPause(isPlaying)
            setAudioSpeed(speedPos)
        }
    }

    fun onResume() {
        if (mAudioBookService != null)
            setPlayPause(mAudioBookService!!.playStatus)
    }

    fun onSleepTimerClicked(sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener) {
        openSleepTimer(sleepTimerSetListener)
        this.sleepTimerSetListener = sleepTimerSetListener
    }

    fun onStopCalled() {
        // Only video playback is paused on stop; audio is left running.
        if (!isMediaAudio)
            simpleExoPlayer?.playWhenReady = false
    }

    fun onVolumeDown(audioManager: AudioManager?) {
        // The ratio is 0 only when the music stream volume is 0, which is when the button switches
        // to sound off.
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
        // Sound is turned back on only if the button currently shows sound off.
        if (findViewById<TextView>(R.id.btn_sound)!!.text == PlayerUIConstants.SOUND_OFF) {
            setSoundOn()
            findViewById<TextView>(R.id.btn_sound)!!.text = PlayerUIConstants.SOUND_ON
        }
    }

    fun playBookMark(bookMark: BookMarkVO) {
        simpleExoPlayer?.run {
            if (!this@CustomAudioBookPlayers.isPlaying) {
                playWhenReady = true
                this@CustomAudioBookPlayers.isPlaying = true
            }
            setPlayPause(this@CustomAudioBookPlayers.isPlaying)
            // Bookmark time is in seconds and seekTo takes milliseconds.
            seekTo(bookMark.currentTime.toLong() * 1000)
        }
    }

    fun playPause() {
        if (isMediaAudio)
            findViewById<TextView>(R.id.audioPlayPauseButtonTextView).requestFocus()
        setPlayPause(!isPlaying)
    }

    fun previousChapter() {
        if (isMediaAudio) {
            // playingChapterPosition is 1-based, so the TOC index is one less; the range starts at
            // 2 so chapter 1 never steps back, and 0 falls outside it.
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
            // Sent on every call in audio mode, even when the chapter did not change.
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
        playMedia()
    }

    fun rewindChapter() {
        // rewinds 15 seconds when more than 16 seconds have been played
        if (simpleExoPlayer!!.currentPosition > 16000) {
            simpleExoPlayer!!.seekTo(simpleExoPlayer!!.currentPosition - 15000)
            // While paused the seek bar, counted in seconds, is updated here because playback
            // progress updates do not move it.
            if (!isPlaying) {
                audioSeekBar.progress = simpleExoPlayer!!.currentPosition.toInt() / 1000
            }
        }
    }

    fun saveBookMarkData(title: String, folioId: String, timeInInt: Int) {
        val vo = BookMarkVO()
        vo.bookmarkTitle = title
        if (isMediaAudio)
            // A position of 0 maps to the first entry, so an unset chapter still gets a name.
            vo.chaptername =
                hdAudioBookModel.toc[if (playingChapterPosition == 0) 0 else playingChapterPosition.minus(1)].name
        else
            vo.chaptername =
                hdVideoBookModel.content[if (playingChapterPosition == 0) 0 else playingChapterPosition.minus(1)].title
        vo.fileName = fileName
        // Bookmarks store whole seconds, truncating, so 12345 ms is saved as 12; playBookMark
        // multiplies back by 1000, so the sub-second part is lost.
        vo.currentTime = timeInInt / 1000
        vo.dateTime = dateTime
        vo.mode = "N"
        vo.folioID = folioId
        // folioId must be numeric, because toInt throws NumberFormatException otherwise.
        vo.bookmarkPageID = folioId.toInt()
        vo.isSyncStatus = false
        val id =
            DatabaseManager.getInstance(mContext).insertBookMark(vo, HDKitabooAudioBookController.userId, bookId)
        id.let {
            // An id of -1 means the insert failed; the bookmark then is not added to the list,
            // seek bar ticks or fragment.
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
        // -1 keeps the current speed; any other value must be a valid index into the narration
        // speed list.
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
        // The 60L literals make the sum Long, so large hour values cannot overflow Int; for
        // example 1h 2m 3s gives 3723 s, which is 3723000 ms.
        val millisecond: Long = ((hours * 60L * 60L) + (minutes * 60L) + seconds) * 1000
        Log.d("tick", "new")
        // Cancels any running timer so only one sleep timer counts down at a time.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(millisecond, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                Log.d("tick ok", millisUntilFinished.toString())
                sleepTimerSetListener.timeInMillis(millisUntilFinished)
            }

            override fun onFinish() {
                // Pauses only if playback is on, then reports 0 so the listener can clear its
                // display.
                if (simpleExoPlayer!!.playWhenReady)
                    setPlayPause(false)
                sleepTimerSetListener.timeInMillis(0)
            }
        }
        countDownTimer?.start()
        // A user-started timer also starts playback.
        if (isUserStarted) {
            setPlayPause(true)
        }
    }

    fun setCurrentFragmentData(fragment: Fragment) {
        currentFragment = fragment
        // The bookmark fragment is given the current list before it refreshes.
        if (fragment is AudioBookMarkFragment) {
            HDKitabooAudioBookController.initAllBookMarks(bookMarkVOs)
            (currentFragment as AudioBookMarkFragment).updateBookMarks()
        }
    }

    private lateinit var audioSeekBar: AudioBookSeekBar
    lateinit var mContext: Context
    private var isPlaying: Boolean = false
    private var isMediaAudio: Boolean = false
    private var sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener? = null
    lateinit var audioVideoBookTheme: AudioVideoBookThemeVo
    private var currentFragment: Fragment? = null
    lateinit var hdAudioBookModel: HDAudioBookModel
    lateinit var hdVideoBookModel: HDVideoBookModel
    private var simpleExoPlayer: SimpleExoPlayer? = null
    private var countDownTimer: CountDownTimer? = null
    private var bookMarkVOs: ArrayList<BookMarkVO> = ArrayList()
    private var rxBus: RxBus? = null
    private var mAudioBookService: AudioBookService? = null
}
