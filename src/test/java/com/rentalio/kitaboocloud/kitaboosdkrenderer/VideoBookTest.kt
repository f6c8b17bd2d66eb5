package com.rentalio.kitaboocloud.kitaboosdkrenderer

import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.rentalio.bookreader.views.audiobook.CustomAudioBookPlayers
import com.rentalio.bookreader.views.audiobook.services.AudioBookService
import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.epubreader.R
import com.rentalio.kitaboocloud.kitaboosdkrenderer.BookScreen.idleUntil
import com.rentalio.kitaboocloud.kitaboosdkrenderer.BookScreen.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class VideoBookTest {
    private val exo get() = (BookScreen.service.onBind(null) as AudioBookService.AudioBookServiceBinder).exoPlayerInstance

    private fun open(): ActivityController<AudioBookActivity> = BookScreen.open(2001, isAudio = false).also { c ->
        idleUntil { BookScreen.player(c.get())?.let { text(it, R.id.videoEndTime) != "" } == true }
    }

    private fun click(view: View, id: Int) = view.findViewById<View>(id).performClick().also { BookScreen.idleFor(50) }

    /** The format ExoPlayer plays for the track type, or null when that renderer plays nothing. */
    private fun playing(type: Int): Format? =
        (0 until exo.rendererCount).first { exo.getRendererType(it) == type }.let { exo.currentTrackSelections[it]?.getFormat(0) }

    /** Opens a row of the more-options popup; returns the chooser's rows and the chooser. */
    private fun chooser(player: CustomAudioBookPlayers, row: Int): Pair<List<String>, View> {
        click(player, R.id.videoMoreTextView)
        click(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView, row)
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        val rows = dialog.findViewById<RecyclerView>(R.id.speedRecyclerView)
        return (0 until rows.childCount).map { text(rows.getChildAt(it), R.id.audioSpeedTextView) } to dialog
    }

    private fun choose(dialog: View, row: Int) {
        dialog.findViewById<RecyclerView>(R.id.speedRecyclerView).getChildAt(row).performClick()
        click(dialog, R.id.applySpeedButton)
    }

    @Test
    fun opensAtFirstPartWithItsTimes() {
        val (_, player) = BookScreen.openReady(2001, isAudio = false)
        assertEquals("Part 1: Opening", text(player, R.id.videoTitleTextView))
        assertEquals("Chapter 1 of 3", text(player, R.id.chapterOfVideoTextView))
        assertEquals("00:30", text(player, R.id.videoEndTime))
    }

    @Test
    fun playPauseForwardRewindAndParts() {
        val (_, player) = BookScreen.openReady(2001, isAudio = false)
        click(player, R.id.nextChapVideoTextView)
        assertEquals("Part 2: The Middle", text(player, R.id.videoTitleTextView))
        assertEquals(10000, exo.currentPosition)
        click(player, R.id.videoForwardTextView)
        assertEquals(25000, exo.currentPosition)
        assertEquals("Part 3: Closing", text(player, R.id.videoTitleTextView))
        click(player, R.id.rewindVideoTextView)
        assertEquals(10000, exo.currentPosition)
        click(player, R.id.prevPosVideoTextView)
        assertEquals("Part 1: Opening", text(player, R.id.videoTitleTextView))
        assertEquals(0, exo.currentPosition)
        click(player, R.id.videoPlayPauseTextView)
        assertTrue(exo.playWhenReady)
        click(player, R.id.videoPlayPauseTextView)
        assertEquals(false, exo.playWhenReady)
    }

    @Test
    fun moreOptionsApplyTracksAndReopeningRestoresThem() {
        val first = open()
        val player = BookScreen.player(first.get())!!
        val (languages, langDialog) = chooser(player, R.id.llLangLayout)
        assertEquals(listOf("English", "French"), languages)
        choose(langDialog, 1)
        val (qualities, qualityDialog) = chooser(player, R.id.llQualityLayout)
        assertEquals(listOf("90p", "180p"), qualities)
        choose(qualityDialog, 1)
        val (subtitles, subtitleDialog) = chooser(player, R.id.llSubtitleLayout)
        assertEquals(listOf("English", "Spanish"), subtitles)
        click(subtitleDialog, R.id.switch_cc)
        choose(subtitleDialog, 1)
        idleUntil { playing(C.TRACK_TYPE_AUDIO)?.label == "French" && playing(C.TRACK_TYPE_VIDEO)?.height == 180
            && playing(C.TRACK_TYPE_TEXT)?.language == "es" }
        first.pause().stop().destroy()

        val (_, again) = BookScreen.openReady(2001, isAudio = false)
        idleUntil { playing(C.TRACK_TYPE_AUDIO)?.label == "French" && playing(C.TRACK_TYPE_VIDEO)?.height == 180 }
        click(again, R.id.videoCCTextView)
        idleUntil { playing(C.TRACK_TYPE_TEXT)?.language == "es" }
    }

    @Test
    fun ccButtonTurnsSubtitlesOnAndOff() {
        val (_, player) = BookScreen.openReady(2001, isAudio = false)
        click(player, R.id.videoCCTextView)
        idleUntil { playing(C.TRACK_TYPE_TEXT)?.language == "en" }
        assertEquals(PlayerUIConstants.CC_SUBTITLE_VIDEO_IC_TEXT_FILL, text(player, R.id.videoCCTextView))
        click(player, R.id.videoCCTextView)
        idleUntil { playing(C.TRACK_TYPE_TEXT) == null }
        assertEquals(PlayerUIConstants.CC_SUBTITLE_VIDEO_IC_TEXT, text(player, R.id.videoCCTextView))
    }

    @Test
    fun fullScreenTurnsToLandscapeAndBack() {
        val screen = open()
        var player = BookScreen.player(screen.get())!!
        val inline = player.findViewById<View>(R.id.videoPlayArea).layoutParams.height
        click(player, R.id.fullscreen)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.get().requestedOrientation)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.findViewById<View>(R.id.videoPlayArea).layoutParams.height)
        assertEquals(View.GONE, player.findViewById<View>(R.id.videoChapterTitlesRelativeLayout).visibility)
        player = rotate(screen, "+land")
        assertEquals("(", text(player, R.id.fullscreen))
        click(player, R.id.fullscreen)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.get().requestedOrientation)
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.videoChapterTitlesRelativeLayout).visibility)
        player = rotate(screen, "+port")
        assertEquals(inline, player.findViewById<View>(R.id.videoPlayArea).layoutParams.height)
        assertEquals(")", text(player, R.id.fullscreen))
        click(player, R.id.fullscreen)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.get().requestedOrientation)
    }

    /** As Android does when the requested orientation turns the screen: the screen is made again. */
    private fun rotate(screen: ActivityController<AudioBookActivity>, qualifier: String): CustomAudioBookPlayers {
        RuntimeEnvironment.setQualifiers(qualifier)
        screen.configurationChange()
        idleUntil { BookScreen.player(screen.get())?.let { text(it, R.id.videoEndTime) != "" } == true }
        return BookScreen.player(screen.get())!!
    }

    @Test
    fun muteButtonAndVolumeKeysSwitchTheSound() {
        val audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0)
        val (activity, player) = BookScreen.openReady(2001, isAudio = false)
        assertEquals(PlayerUIConstants.SOUND_ON, text(player, R.id.btn_sound))
        click(player, R.id.btn_sound)
        assertEquals(PlayerUIConstants.SOUND_OFF, text(player, R.id.btn_sound))
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC))
        click(player, R.id.btn_sound)
        assertEquals(PlayerUIConstants.SOUND_ON, text(player, R.id.btn_sound))
        // Robolectric's audio manager lowers no further than 1: the last step down starts at 0 here
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
        assertEquals(PlayerUIConstants.SOUND_OFF, text(player, R.id.btn_sound))
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        assertEquals(PlayerUIConstants.SOUND_ON, text(player, R.id.btn_sound))
    }

    @Test
    fun backButtonClosesTheScreen() {
        val (activity, player) = BookScreen.openReady(2001, isAudio = false)
        click(player, R.id.backButtonTextView)
        assertTrue(activity.isFinishing)
    }
}
