package com.rentalio.bookreader.views.audiobook

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.model.HDAudioBookModel
import com.rentalio.bookreader.views.audiobook.model.HDVideoBookModel
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.bookreader.views.audiobook.views.AudioBookMarkFragment
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar
import com.rentalio.bookreader.views.audiobook.views.AudioChaptersFragment
import com.rentalio.commons.renderClient.action.ChapterChangedAction
import com.rentalio.commons.renderClient.bus.RxBus
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.customui.datamodel.BookMarkVO
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import java.util.ArrayList

/**
 * Player view for both audio and video books. isMediaAudio picks whether hdAudioBookModel or
 * hdVideoBookModel drives chapter tracking.
 */
class CustomAudioBookPlayers : RelativeLayout, View.OnClickListener, Player.EventListener {

    private var simpleExoPlayer: SimpleExoPlayer? = null

    var hdAudioBookModel: HDAudioBookModel? = null

    var hdVideoBookModel: HDVideoBookModel? = null

    private lateinit var audioSeekBar: AudioBookSeekBar

    private var isMediaAudio = false

    lateinit var mContext: Context

    private var isPlaying = false

    private var rxBus: RxBus? = null

    private var playingChapterPosition = 0

    lateinit var audioVideoBookTheme: AudioVideoBookThemeVo

    private var currentFragment: Fragment? = null

    private lateinit var bookMarkVOs: ArrayList<BookMarkVO>

    /**
     * Only an AudioBookMarkFragment is refreshed; any other current fragment is left as is.
     */
    private fun updateBookMarksInFragment() {
        if (currentFragment is AudioBookMarkFragment) {
            (currentFragment as AudioBookMarkFragment).updateBookMarks()
        }
    }

    /**
     * The list is 0-based while playingChapterPosition is 1-based, hence the -1. This does nothing
     * unless the chapters fragment is the one shown.
     */
    private fun updateChaptersInFragment() {
        if (currentFragment is AudioChaptersFragment) {
            (currentFragment as AudioChaptersFragment).updateList(
                playingChapterPosition - 1,
                isPlaying
            )
        }
    }

    fun changeAudio(lang: Int) {
        changeAudioTrack(lang)
    }

    fun changeMediaQuality(quality: Int) {
        setVideoFrame(quality)
    }

    fun changeSubTitle(lang: Int) {
        setSubtitles(lang)
    }

    /**
     * When the selected language is "ar" (any case), each ASCII digit becomes its Arabic-Indic
     * form. The replacements produce non-ASCII characters, so their order does not matter.
     */
    fun convertString(str: String): String {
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

    /**
     * The bookmark is removed first, so the controller and the seek bar tick marks get the list
     * without it.
     */
    fun deleteBookMark(bookMark: BookMarkVO) {
        bookMarkVOs.remove(bookMark)
        Log.e("after delete", "" + bookMarkVOs.size)
        setIconForBookMark(bookMark.currentTime)
        HDKitabooAudioBookController.initAllBookMarks(bookMarkVOs)
        audioSeekBar.setTickMarkCount(bookMarkVOs)
    }

    /**
     * Maps a slider position in seconds to the chapter it falls in, then updates the title, the
     * "chapter of" text, the chapter list, the bookmark icon and the arrow colours. Audio chapters
     * come from the TOC urls and video chapters from content seek_time.
     */
    fun doProgressChange(progress: Int, fromUser: Boolean) {
        if (fromUser) {
            // progress is in seconds and seekTo takes milliseconds, so 90 becomes 90000.
            simpleExoPlayer!!.seekTo((progress * 1000).toLong())
            audioSeekBar.progress = progress
        }
        val l = progress.toLong()

        if (isMediaAudio) {
            if (hdAudioBookModel != null) {
                val toc = hdAudioBookModel!!.toc
                // A chapter's start time is the value after "=" in its TOC url.
                if (l <= toc[0].url.split("=")[1].toLong()) {
                    if (currentFragment is AudioChaptersFragment) (currentFragment as AudioChaptersFragment).updateList(
                        -1,
                        isPlaying
                    )
                }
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
                    // A chapter i matches when its start <= l < next start; l > start - 1 is the
                    // same as l >= start for whole seconds. The last chapter has no next start, so
                    // 0 marks it open-ended. For starts 0, 120 and 300, l = 150 gives chapSTime1 =
                    // 119 and next = 300, so chapter 2 is selected.
                    if (l > chapSTime1 && (nextChapStime == 0L || l < nextChapStime)) {
                        // playingChapterPosition is 1-based: 0 means none matched yet, and
                        // toc.size means the last chapter.
                        playingChapterPosition = i + 1
                        val audioTitleTextView = findViewById<TextView>(R.id.audioTitleTextView)
                        audioTitleTextView.text = toc[i].name
                        (findViewById<View>(R.id.chapterOfTextView) as TextView).text =
                            mContext.getString(
                                R.string.chapter_of,
                                playingChapterPosition,
                                toc.size
                            )

                        // ChapterChangedAction is posted only when the bus exists and has
                        // observers. It fires on every progress update that lands in a chapter,
                        // not only when the chapter changes.
                        rxBus?.let {
                            if (it.hasObservers())
                                it.send(ChapterChangedAction())
                        }

                        updateChaptersInFragment()
                        setIconForBookMark(l)
                    }
                }
                // The previous arrow is drawn with the disabled colour only on the first chapter,
                // and the next arrow below only on the last.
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
                    val previousAudioTextView = findViewById<TextView>(R.id.nextAudioTextView)
                    previousAudioTextView.setTextColor(
                        Color.parseColor(
                            audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.disabledNavigationArrowColor
                        )
                    )
                } else {
                    val previousAudioTextView = findViewById<TextView>(R.id.nextAudioTextView)
                    previousAudioTextView.setTextColor(
                        Color.parseColor(
                            audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.navigationArrowColor
                        )
                    )
                }
            }


        } else {
            if (hdVideoBookModel != null) {
                val content = hdVideoBookModel!!.content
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
                    // Same range rule as the audio branch, with seek_time used directly as the
                    // chapter start.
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
                        // In video mode the bookmark icon is refreshed only after the first 2
                        // seconds, whereas audio refreshes it on every match.
                        if (l > 2) {
                            setIconForBookMark(l)
                        }
                    }
                }
                if (playingChapterPosition == 1) {
                    val previousAudioTextView = findViewById<TextView>(R.id.prevPosVideoTextView)
                    previousAudioTextView.setTextColor(
                        Color.parseColor(
                            audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.disabledNavigationArrowColor
                        )
                    )
                } else {
                    val previousAudioTextView = findViewById<TextView>(R.id.prevPosVideoTextView)
                    previousAudioTextView.setTextColor(
                        Color.parseColor(
                            audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.navigationArrowColor
                        )
                    )
                }
                if (playingChapterPosition == content.size) {
                    val previousAudioTextView = findViewById<TextView>(R.id.nextChapVideoTextView)
                    previousAudioTextView.setTextColor(
                        Color.parseColor(
                            audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.disabledNavigationArrowColor
                        )
                    )
                } else {
                    val previousAudioTextView = findViewById<TextView>(R.id.nextChapVideoTextView)
                    previousAudioTextView.setTextColor(
                        Color.parseColor(
                            audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.navigationArrowColor
                        )
                    )
                }
            }
        }
    }

}
