/*
 * Follows one book's bookmarks from creation to deletion. It adds bookmarks at chosen positions
 * through the dialog, reopens the screen to list them and plays one. It then deletes both,
 * checking the local database and the bodies posted to the server. saved() reads user 42's
 * bookmarks for book 1001, the same ids that open saves in the session, so it sees exactly what
 * the screen wrote.
 */
package com.rentalio.kitaboocloud.kitaboosdkrenderer

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rentalio.bookreader.views.audiobook.services.AudioBookService
import com.rentalio.epubreader.R
import com.rentalio.epubreader.database.DatabaseManager
import com.rentalio.kitaboocloud.kitaboosdkrenderer.BookScreen.idleFor
import com.rentalio.kitaboocloud.kitaboosdkrenderer.BookScreen.idleUntil
import com.rentalio.kitaboocloud.kitaboosdkrenderer.BookScreen.text
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp") // a phone with room for the list under the player
class BookmarksTest {
    private val exo get() = (BookScreen.service.onBind(null) as AudioBookService.AudioBookServiceBinder).exoPlayerInstance
    private fun saved() = DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getBookMarks(42, 1001)

    @Test
    fun addsBookmarksWithFolioListsThemAfterReopeningPlaysAndDeletesThemOnServer() {
        var screen = BookScreen.open(1001)
        idleUntil { BookScreen.player(screen.get())?.let { text(it, R.id.endTimeTextView) != "" } == true }
        val player = BookScreen.player(screen.get())!!
        player.doProgressChange(45, true) // as the seek bar does when dragged
        // Gives the progress change time to reach the views before the bookmark button reads them.
        idleFor(100)
        player.findViewById<View>(R.id.audioBookMarkTextViewView).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Chapter 1: Arrival", dialog.findViewById<EditText>(R.id.audioBookMarkEditText).text.toString())
        assertEquals("00:45", dialog.findViewById<TextView>(R.id.audioBookMarkDurationTextView).text.toString())
        dialog.findViewById<View>(R.id.addBookMarkButton).performClick()
        // 45 s lies in chapter 1, and the bookmark is stored with folio "2".
        assertEquals(listOf(45 to "2"), saved().map { it.currentTime to it.folioID })

        // 46 s is one second after the existing bookmark; it is refused with a toast, so the count
        // stays at 1.
        player.doProgressChange(46, true)
        idleFor(100)
        player.findViewById<View>(R.id.audioBookMarkTextViewView).performClick()
        assertEquals("A bookmark already exists at this time", ShadowToast.getTextOfLatestToast())
        assertEquals(1, saved().size)
        // 120 s gets a second bookmark, added without checking the dialog's fields.
        player.doProgressChange(120, true)
        idleFor(100)
        player.findViewById<View>(R.id.audioBookMarkTextViewView).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.addBookMarkButton).performClick()

        // Destroying and reopening the screen shows that the list comes from storage, not from the
        // old screen.
        screen.pause().stop().destroy()
        screen = BookScreen.open(1001)
        idleUntil { BookScreen.player(screen.get())?.let { text(it, R.id.endTimeTextView) != "" } == true }
        screen.get().findViewById<View>(com.rentalio.kitaboocloud.R.id.bookmarksButton).performClick()
        idleFor(100)
        val list = screen.get().findViewById<RecyclerView>(R.id.chaptersRecyclerView)
        assertEquals(2, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Chapter 1: Arrival", text(row, R.id.bookMarkTitleTextView))
        assertEquals("00:45", text(row, R.id.bookMarkDurationTextView))
        // Tapping a bookmark starts playback at its time: 45 s, that is 45000 ms.
        row.performClick()
        assertTrue(exo.playWhenReady)
        assertEquals(45000, exo.currentPosition)

        // each deletion sends the unsynced bookmarks to the server, which marks them synced
        val db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication())
        val server = BookScreen.server
        // Each stored request has the path at index 0 and the body at index 2. Only bookmark posts
        // for user 42 and book 1001 are kept, each read as its ugcList array.
        fun ugcPosts() = server.stored().filter { it[0] == "/ugc/42/1001" }.map { JSONObject(it[2]).getJSONArray("ugcList") }
        // Counting from here ignores posts made earlier in the test.
        val before = ugcPosts().size
        row.findViewById<View>(R.id.deleteBookMarkTextView).performClick()
        val confirm = ShadowDialog.getLatestDialog()
        // the theme's popup background and title colour
        assertEquals(Color.parseColor("#FFFFFF"), (confirm.findViewById<View>(R.id.deleteBookMarkLayout).background as ColorDrawable).color)
        assertEquals(Color.parseColor("#202124"), confirm.findViewById<TextView>(R.id.bookMarkTextView).currentTextColor)
        confirm.findViewById<View>(R.id.deleteBookMarkButton).performClick()
        // Waits until the paged query of unsynced items is empty, which happens once the server's
        // reply has been applied.
        idleUntil { db.getUGCDataPagenated(42, 1001, 3).isEmpty() }
        assertEquals(1, list.adapter!!.itemCount)
        // The first deletion sends exactly one post, holding only the 120 s bookmark in mode "N",
        // and that bookmark stays saved.
        val sent = ugcPosts().drop(before).single()
        assertEquals(listOf(120 to "N"), (0 until sent.length()).map { sent.getJSONObject(it).let { b -> b.getInt("currentTime") to b.getString("mode") } })
        assertEquals(listOf(120), saved().map { it.currentTime })

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.deleteBookMarkTextView).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.deleteBookMarkButton).performClick()
        idleUntil { db.getUGCDataPagenated(42, 1001, 3).isEmpty() }
        assertEquals(0, list.adapter!!.itemCount)
        // The second deletion posts the 120 s bookmark in mode "D". Afterwards no row is left in
        // the bookmarks table at all, not just none returned by getBookMarks.
        val deleted = ugcPosts().drop(before + 1).single().getJSONObject(0)
        assertEquals(120 to "D", deleted.getInt("currentTime") to deleted.getString("mode"))
        assertEquals(0, saved().size)
        assertEquals(0L, db.readableDatabase.compileStatement("SELECT COUNT(*) FROM bookmarks").simpleQueryForLong())
    }
}
