/*
 * Tests the sleep timer on a playing book by moving the main looper's clock in minutes, while the
 * player's playback looper is paused so the book never reaches its end. chooseTimer opens the
 * timer dialog from the activity's button, picks a row and returns the newest dialog, which for
 * the custom row holds the hour and minute pickers. The After hook unpauses the playback looper so
 * that it is not left held.
 */
package com.rentalio.kitaboocloud.kitaboosdkrenderer

import android.app.Dialog
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.NumberPicker
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player
import com.rentalio.bookreader.views.audiobook.CustomAudioBookPlayers
import com.rentalio.bookreader.views.audiobook.services.AudioBookService
import com.rentalio.commons.utils.Utils
import com.rentalio.epubreader.R
import com.rentalio.kitaboocloud.kitaboosdkrenderer.BookScreen.text
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SleepTimerTest {
    /**
     * Set by open(), which every test must call first.
     */
    private lateinit var player: CustomAudioBookPlayers
    private val exo get() = (BookScreen.service.onBind(null) as AudioBookService.AudioBookServiceBinder).exoPlayerInstance

    /** Opens the book with its playback thread held, as a book longer than the timer (the fake audio device plays faster than real time). */
    private fun open() {
        player = BookScreen.openReady(1001).second
        shadowOf(exo.playbackLooper).pause()
    }

    @After
    fun release() = shadowOf(exo.playbackLooper).unPause()

    private fun chooseTimer(row: Int): Dialog {
        (player.context as AudioBookActivity).findViewById<View>(com.rentalio.kitaboocloud.R.id.sleepTimerButton).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Idling lets the timer list lay out, so its row views exist.
        shadowOf(getMainLooper()).idle()
        dialog.findViewById<RecyclerView>(R.id.rvTimer).findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        // Returns the latest dialog, not the first: picking the custom row opens another one.
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Unlike BookScreen.idleFor, this moves only simulated time, in a single step and without
     * sleeping.
     */
    private fun idleFor(duration: Duration) = shadowOf(getMainLooper()).idleFor(duration)
    /**
     * Reads an int preference whose file and key share the same name, or -1 when it is absent.
     */
    private fun pref(name: String) = Utils.getSharedPreferenceIntValue(RuntimeEnvironment.getApplication(), name, name, -1)
    private val sleepTime get() = player.findViewById<View>(R.id.tvSleepTime)

    @Test
    fun presetCountsDownAndPausesPlaybackWhenItEnds() {
        open()
        // Row 1 is a 15-minute preset; the label reads 00:15:00 or 00:14:59 depending on whether
        // the first tick has run.
        chooseTimer(1).findViewById<View>(R.id.applyTimerButton).performClick()
        idleFor(Duration.ZERO)
        assertTrue(text(player, R.id.tvSleepTime) in listOf("00:15:00", "00:14:59"))
        assertTrue(exo.playWhenReady)
        // At 14 min 59 s one second is left and playback goes on. One more second pauses playback
        // and hides the label, and the state is not ended, so the pause came from the timer.
        idleFor(Duration.ofMinutes(15).minusSeconds(1))
        assertEquals("00:00:01", text(player, R.id.tvSleepTime))
        assertTrue(exo.playWhenReady)
        idleFor(Duration.ofSeconds(1))
        assertFalse(exo.playWhenReady)
        assertEquals(View.GONE, sleepTime.visibility)
        assertNotEquals(Player.STATE_ENDED, exo.playbackState)
    }

    @Test
    fun offClearsTheTimer() {
        open()
        chooseTimer(1).findViewById<View>(R.id.applyTimerButton).performClick()
        idleFor(Duration.ofMinutes(1))
        // Row 0 turns the timer off, zeroing the saved hours, minutes and seconds; playback then
        // continues through 15 more minutes.
        chooseTimer(0).findViewById<View>(R.id.applyTimerButton).performClick()
        assertEquals(View.GONE, sleepTime.visibility)
        assertEquals(listOf(0, 0, 0), listOf("sleep_hours", "sleep_mins", "sleep_secs").map { pref(it) })
        idleFor(Duration.ofMinutes(15))
        assertTrue(exo.playWhenReady)
        assertEquals(View.GONE, sleepTime.visibility)
    }

    @Test
    fun customTimerStartsFromPickedHoursAndMinutes() {
        open()
        val custom = chooseTimer(5)
        // 1 h 5 min is 65 min: after 64 min 59 s one second remains, and the next second pauses
        // playback.
        custom.findViewById<NumberPicker>(R.id.npHours).value = 1
        custom.findViewById<NumberPicker>(R.id.npMinutes).value = 5
        custom.findViewById<View>(R.id.applyTimerButton).performClick()
        assertEquals(listOf(1, 5), listOf("sleep_hours", "sleep_mins").map { pref(it) })
        idleFor(Duration.ofMinutes(65).minusSeconds(1))
        assertEquals("00:00:01", text(player, R.id.tvSleepTime))
        assertTrue(exo.playWhenReady)
        idleFor(Duration.ofSeconds(1))
        assertFalse(exo.playWhenReady)
    }
}
