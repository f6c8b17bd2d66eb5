/*
 * Drives the audio player's controls through clicks and touches, and checks both the views and the
 * player held by the service that BookScreen.open creates and binds. Each test opens book 1001
 * afresh and reaches the player through the service's binder. The tests cover play and pause,
 * skipping and its swap for Arabic, chapter moves and seeking, the speed popup, session and book
 * errors, network return, recreation, and the stopping of the service on exit.
 */
package com.rentalio.kitaboocloud.kitaboosdkrenderer

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rentalio.bookreader.views.audiobook.CustomAudioBookPlayers
import com.rentalio.bookreader.views.audiobook.services.AudioBookService
import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.commons.renderClient.action.PlayMediaAction
import com.rentalio.commons.renderClient.bus.RxBus
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.epubreader.R
import com.rentalio.kitaboocloud.common.ErrorMSG_fromCode
import com.rentalio.kitaboocloud.kitaboosdkrenderer.BookScreen.idleFor
import com.rentalio.kitaboocloud.kitaboosdkrenderer.BookScreen.idleUntil
import com.rentalio.kitaboocloud.kitaboosdkrenderer.BookScreen.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AudioControlsTest {
    /**
     * A getter rather than a stored value: BookScreen.service is replaced on every open, so
     * reading it once would keep an older player.
     */
    private val exo get() = (BookScreen.service.onBind(null) as AudioBookService.AudioBookServiceBinder).exoPlayerInstance

    /**
     * Waits for a non-empty end time, the sign that the player has loaded its media; it returns
     * Unit, so it can be chained with also after open.
     */
    private fun ready(c: ActivityController<AudioBookActivity>) =
        idleUntil { BookScreen.player(c.get())?.let { text(it, R.id.endTimeTextView) != "" } == true }

    private fun CustomAudioBookPlayers.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun playPauseSwitchesIconAndPlayer() {
        val (_, player) = BookScreen.openReady(1001)
        assertEquals(PlayerUIConstants.ONLINE_VIDIEO_PLAY_IC_TEXT, text(player, R.id.audioPlayPauseButtonTextView))
        // Each click flips both the icon text and the player's playWhenReady; the second click
        // returns both to the paused state.
        player.click(R.id.audioPlayPauseButtonTextView)
        assertEquals(PlayerUIConstants.DOWNLOAD_PAUSE_IC_TEXT, text(player, R.id.audioPlayPauseButtonTextView))
        assertTrue(exo.playWhenReady)
        player.click(R.id.audioPlayPauseButtonTextView)
        assertEquals(PlayerUIConstants.ONLINE_VIDIEO_PLAY_IC_TEXT, text(player, R.id.audioPlayPauseButtonTextView))
        assertEquals(false, exo.playWhenReady)
    }

    @Test
    fun forwardAndRewindMove15SecondsRewindOnlyPast16AndSwapForArabic() {
        val (_, player) = BookScreen.openReady(1001)
        // Forward from 0 adds 15 s, giving 15000 ms.
        player.click(R.id.audioForwardTextViewView)
        assertEquals(15000L, exo.currentPosition)
        // At 15 s rewind leaves the position unchanged; after another forward (30 s), rewind goes
        // back to 15 s, so rewind acts only above that point.
        player.click(R.id.audioRewindTextView)
        assertEquals(15000L, exo.currentPosition)
        player.click(R.id.audioForwardTextViewView)
        player.click(R.id.audioRewindTextView)
        assertEquals(15000L, exo.currentPosition)
        // With the language "ar" the buttons swap roles: rewind moves 15 s to 30 s and forward
        // moves 30 s back to 15 s. The finally block restores "en" on the shared SDKManager
        // instance even if an assertion fails.
        SDKManager.getInstance().selectedLanguage = "ar"
        try {
            player.click(R.id.audioRewindTextView)
            assertEquals(30000L, exo.currentPosition)
            player.click(R.id.audioForwardTextViewView)
            assertEquals(15000L, exo.currentPosition)
        } finally {
            SDKManager.getInstance().selectedLanguage = "en"
        }
    }

    @Test
    fun nextPreviousAndSeekFollowTitleAndCounter() {
        val (_, player) = BookScreen.openReady(1001)
        // Next jumps to the start of chapter 2, which the player's position shows is 60 s.
        player.click(R.id.nextAudioTextView)
        assertEquals("Chapter 2: The Harbour", text(player, R.id.audioTitleTextView))
        assertEquals("Chapter 2 of 3", text(player, R.id.chapterOfTextView))
        assertEquals(60000L, exo.currentPosition)
        player.click(R.id.previousAudioTextView)
        assertEquals("Chapter 1: Arrival", text(player, R.id.audioTitleTextView))
        assertEquals("Chapter 1 of 3", text(player, R.id.chapterOfTextView))
        val bar = player.findViewById<SeekBar>(R.id.audioSeekBar)
        // x is the pixel where progress 130 sits: the left padding plus the track width scaled by
        // 130/max; for example, a 300 px track with max 180 gives about 216.7 px plus the padding.
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * 130f / bar.max
        // A down and an up at the same point make the seek bar jump there. Progress is in seconds,
        // so the player must sit at progress × 1000 ms, and rounding of the touch allows 129 to
        // 131.
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.height / 2f, 0))
        // 130 s falls in chapter 3, so the title and the counter follow the seek.
        assertEquals("Chapter 3: Departure", text(player, R.id.audioTitleTextView))
        assertEquals("Chapter 3 of 3", text(player, R.id.chapterOfTextView))
        assertEquals(bar.progress * 1000L, exo.currentPosition)
        assertTrue(bar.progress in 129..131)
    }

    /**
     * Opens the speed popup and waits 50 ms so its list lays out and has row views. It then picks
     * a row and presses apply or cancel; either button must close the dialog.
     */
    private fun pickSpeed(player: CustomAudioBookPlayers, row: Int, button: Int) {
        player.click(R.id.audioSpeedTextView)
        idleFor(50)
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.speedRecyclerView)
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        dialog.findViewById<View>(button).performClick()
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun speedPopupAppliesOrCancels() {
        val (_, player) = BookScreen.openReady(1001)
        // Row 4 is the 1.5x entry. Row 5 is then picked but cancelled, so both the label and the
        // player's speed must stay at 1.5.
        pickSpeed(player, 4, R.id.applySpeedButton)
        assertEquals("1.5x", text(player, R.id.audioSpeedTextView))
        assertEquals(1.5f, exo.playbackParameters.speed)
        pickSpeed(player, 5, R.id.cancelSpeedButton)
        assertEquals("1.5x", text(player, R.id.audioSpeedTextView))
        assertEquals(1.5f, exo.playbackParameters.speed)
    }

    @Test
    fun badTokenGetsSessionExpiredAndUnknownBookItsMessage() {
        val app = RuntimeEnvironment.getApplication()
        // With the default autoLogOff of true, a rejected token must end in a dialog carrying the
        // session_expired text.
        BookScreen.open(1001, token = "bad")
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(app.getString(com.rentalio.kitaboocloud.R.string.session_expired),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        // An unknown book id is reported by a toast with the message the app maps from code 4005.
        BookScreen.open(9999)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(ErrorMSG_fromCode.getMessageFromCode(app, "4005"), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun badTokenWithoutAutoLogOffShowsNothing() {
        val activity = BookScreen.open(1001, token = "bad", autoLogOff = false).get()
        // With autoLogOff false the same bad token must show nothing. The test waits for the
        // loading bar to hide, then 300 ms more, so a late dialog or toast would still be caught.
        idleUntil { activity.findViewById<View>(com.rentalio.kitaboocloud.R.id.loadingProgressBar).visibility == View.GONE }
        BookScreen.idleFor(300)
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun networkComingBackMakesThePlayerRetry() {
        BookScreen.openReady(1001)
        val app = RuntimeEnvironment.getApplication()
        // Records every PlayMediaAction posted on the bus from this point on.
        val retries = RxBus.getInstance().toObservable().filter { it is PlayMediaAction }.test()
        val network = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Going offline must post nothing and coming back must post exactly one retry, so the
        // count is 0 after the first broadcast and 1 after the second; idling the main looper
        // delivers each broadcast.
        for (state in listOf(NetworkInfo.State.DISCONNECTED, NetworkInfo.State.CONNECTED)) {
            network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state))
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(if (state == NetworkInfo.State.CONNECTED) 1 else 0, retries.valueCount())
        }
    }

    @Test
    fun configurationChangeKeepsPositionPlayStateAndSpeed() {
        // Before recreating, the test moves forward to 15 s, sets speed index 4 (1.5x, as asserted
        // below) and presses play. The service must survive recreation, so no stop request may be
        // queued, and the new screen must show the same state.
        val controller = BookScreen.open(1001).also(::ready)
        val player = BookScreen.player(controller.get())!!
        player.click(R.id.audioForwardTextViewView)
        player.setAudioSpeed(4)
        player.click(R.id.audioPlayPauseButtonTextView)
        val before = exo.currentPosition
        controller.recreate()
        ready(controller)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStoppedService)
        val again = BookScreen.player(controller.get())!!
        // Playback continues across recreate, so the position can only have moved forward.
        assertTrue("${exo.currentPosition} < $before", exo.currentPosition >= before)
        assertTrue(exo.playWhenReady)
        assertEquals(PlayerUIConstants.DOWNLOAD_PAUSE_IC_TEXT, text(again, R.id.audioPlayPauseButtonTextView))
        assertEquals(1.5f, exo.playbackParameters.speed)
        assertEquals("1.5x", text(again, R.id.audioSpeedTextView))
    }

    @Test
    fun leavingTheBookStopsTheService() {
        val controller = BookScreen.open(1001).also(::ready)
        // Calling finish before destroy makes this a real exit rather than a recreation; only then
        // is the service's stop request expected.
        controller.get().finish()
        controller.pause().stop().destroy()
        val stopped = shadowOf(RuntimeEnvironment.getApplication()).nextStoppedService
        assertEquals(AudioBookService::class.java.name, stopped?.component?.className)
    }
}
