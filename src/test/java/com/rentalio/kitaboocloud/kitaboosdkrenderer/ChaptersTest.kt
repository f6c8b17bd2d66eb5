/*
 * Opens the chapters list under the player. It checks that tapping a chapter's row seeks to that
 * chapter and plays it, while tapping the row of the chapter already playing only pauses. The
 * w360dp-h640dp screen gives the list enough height for its row views to exist, which
 * findViewHolderForAdapterPosition needs.
 */
package com.rentalio.kitaboocloud.kitaboosdkrenderer

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.rentalio.bookreader.views.audiobook.services.AudioBookService
import com.rentalio.epubreader.R
import com.rentalio.kitaboocloud.kitaboosdkrenderer.BookScreen.idleFor
import com.rentalio.kitaboocloud.kitaboosdkrenderer.BookScreen.idleUntil
import com.rentalio.kitaboocloud.kitaboosdkrenderer.BookScreen.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp") // a phone with room for the list under the player
class ChaptersTest {
    @Test
    fun tapOnChapterSeeksAndPlaysItTapOnThePlayingOnePausesIt() {
        val (activity, player) = BookScreen.openReady(1001)
        val exo = (BookScreen.service.onBind(null) as AudioBookService.AudioBookServiceBinder).exoPlayerInstance
        activity.findViewById<View>(com.rentalio.kitaboocloud.R.id.chaptersButton).performClick()
        idleFor(100)
        val list = activity.findViewById<RecyclerView>(R.id.chaptersRecyclerView)
        assertEquals("Chapter 2: The Harbour", text(list.findViewHolderForAdapterPosition(1)!!.itemView, R.id.chapterTitleTextView))

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idleFor(100)
        assertTrue(exo.playWhenReady)
        // Chapter 2 starts at 60 s; the 10 s window allows for playback running during the 100 ms
        // waits.
        assertTrue("${exo.currentPosition}", exo.currentPosition in 60000 until 70000)
        assertEquals("Chapter 2 of 3", text(player, R.id.chapterOfTextView))

        val at = exo.currentPosition
        // A second tap on the same row must pause and keep the position, not seek back to the
        // chapter start.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idleFor(100)
        assertFalse(exo.playWhenReady)
        assertTrue("no seek back to the start", exo.currentPosition >= at)
    }
}
