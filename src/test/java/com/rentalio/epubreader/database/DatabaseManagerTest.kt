/*
 * Tests DatabaseManager's bookmark storage and its queue of unsynced UGC rows for user 42 and book
 * 1001. add() inserts a bookmark of mode "N", whose time sets its title, and keeps the returned
 * local id; ugc() reads the unsynced rows in pages of the given size.
 */
package com.rentalio.epubreader.database

import com.rentalio.customui.datamodel.BookMarkVO
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseManagerTest {
    private val db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication())

    private fun add(time: Int, user: Long = 42, book: Long = 1001): BookMarkVO {
        val vo = BookMarkVO().apply { currentTime = time; mode = "N"; bookmarkTitle = "t$time"; folioID = "1" }
        vo.localID = db.insertBookMark(vo, user, book)
        return vo
    }

    private fun ugc(chunk: Int = 10) = db.getUGCDataPagenated(42, 1001, chunk)

    @Test
    fun bookmarksAreKeptPerUserAndBook() {
        add(10); add(20); add(30, user = 7); add(40, book = 2001)
        assertEquals(listOf("t10", "t20"), db.getBookMarks(42, 1001).map { it.bookmarkTitle })
        add(50); add(60)
        // Rows for user 42 and book 1001 are t10, t20, t50 and t60; pages of 3 give sizes 3 and 1.
        assertEquals(listOf(3, 1), ugc(3).map { it.length() })
    }

    @Test
    fun deletingUnsyncedBookmarkRemovesIt() {
        val vo = add(10)
        add(20)
        // A bookmark that was never synced is removed outright, so only t20 remains to sync.
        db.deleteORUpdateUGCData(vo.apply { mode = "D" }, 42, 1001)
        assertEquals(listOf("t20"), db.getBookMarks(42, 1001).map { it.bookmarkTitle })
        assertEquals(1, ugc()[0].length())
    }

    @Test
    fun deletingSyncedBookmarkKeepsItForSyncUntilSynced() {
        val vo = add(10)
        db.markUGCSynced(42, 1001, ugc()[0], "2024-01-01 10:00:00")
        assertEquals(emptyList<JSONArray>(), ugc())
        // After a sync, deleting keeps a "D" row to send, hidden from getBookMarks, until that row
        // is marked synced too.
        db.deleteORUpdateUGCData(vo.apply { mode = "D" }, 42, 1001)
        assertEquals(emptyList<BookMarkVO>(), db.getBookMarks(42, 1001))
        val page = ugc()[0]
        assertEquals("D", page.getJSONObject(0).getString("mode"))
        db.markUGCSynced(42, 1001, page, "2024-01-01 11:00:00")
        assertEquals(emptyList<JSONArray>(), ugc())
        assertEquals("2024-01-01 11:00:00", db.getLastSyncedDateTime(42, 1001))
    }
}
