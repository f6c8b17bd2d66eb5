/*
 * Checks that book 1001 opens on its first chapter: its title, a counter of three chapters and the
 * 03:00 end time that the player shows once its media has loaded.
 */
package com.rentalio.kitaboocloud.kitaboosdkrenderer

import com.rentalio.epubreader.R
import com.rentalio.kitaboocloud.kitaboosdkrenderer.BookScreen.idleUntil
import com.rentalio.kitaboocloud.kitaboosdkrenderer.BookScreen.text
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AudioBookTest {
    @Test
    fun opensBookAtFirstChapterWithItsDuration() {
        val (_, player) = BookScreen.openReady(1001)
        assertEquals("Chapter 1: Arrival", text(player, R.id.audioTitleTextView))
        assertEquals("Chapter 1 of 3", text(player, R.id.chapterOfTextView))
        assertEquals("03:00", text(player, R.id.endTimeTextView))
    }
}
