/*
 * Runs the book screen by hand instead of asserting: it opens a book chosen by system properties,
 * waits for loaded media or an error, and prints the player's labels before and after pressing
 * play. The six view ids are picked once for audio or video and then used only by index. Both
 * arrays must therefore keep the same order: title, chapter counter, current time, end time,
 * speed, play button.
 */
package com.rentalio.kitaboocloud

import android.os.SystemClock
import android.view.View
import com.rentalio.epubreader.R
import com.rentalio.kitaboocloud.kitaboosdkrenderer.BookScreen
import com.rentalio.kitaboocloud.kitaboosdkrenderer.BookScreen.idleUntil
import com.rentalio.kitaboocloud.kitaboosdkrenderer.BookScreen.text
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.widget.TextView

/**
 * Start command (README "Start"): starts the content server stand-in and the app's book screen for the book
 * `-Dbook=ID` (default 1001; `-Daudio=false` for a video book), presses play, lets 3 s of the screen's clock pass and
 * prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartBook {
    @Test
    fun start() {
        val book = System.getProperty("book", "1001").toLong()
        val audio = System.getProperty("audio", "true").toBoolean()
        val activity = BookScreen.open(book, audio).get()
        val ids = if (audio) intArrayOf(R.id.audioTitleTextView, R.id.chapterOfTextView, R.id.currentTimeTextView,
            R.id.endTimeTextView, R.id.audioSpeedTextView, R.id.audioPlayPauseButtonTextView)
        else intArrayOf(R.id.videoTitleTextView, R.id.chapterOfVideoTextView, R.id.videoStartTime,
            R.id.videoEndTime, R.id.videoSpeedTextView, R.id.videoPlayPauseTextView)
        // Stops at whichever comes first: a toast, a dialog, or a non-empty end time (ids[3]),
        // which only appears once media has loaded.
        idleUntil { ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() != null ||
            BookScreen.player(activity)?.let { text(it, ids[3]) != "" } == true }
        val player = BookScreen.player(activity)
        if (player == null || text(player, ids[3]) == "") {
            // A toast wins over a dialog; if only a dialog appeared, its standard message view
            // supplies the text.
            val message = ShadowToast.getTextOfLatestToast() ?: ShadowDialog.getLatestDialog()
                .findViewById<TextView>(android.R.id.message).text
            println("Book $book could not be opened: $message")
            return
        }
        fun show(what: String) = println("Book $book, $what: ${text(player, ids[0])} | ${text(player, ids[1])} | " +
            "${text(player, ids[2])} / ${text(player, ids[3])} | speed ${text(player, ids[4])}")
        show("opened")
        player.findViewById<View>(ids[5]).performClick()
        // The deadline is on the looper's uptime clock, which idleUntil moves 10 ms per pass, so
        // the 3 s is simulated time rather than wall time.
        val end = SystemClock.uptimeMillis() + 3000
        idleUntil { SystemClock.uptimeMillis() >= end }
        show("3 s after play")
    }
}
