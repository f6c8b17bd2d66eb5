/*
 * Callers share one helper through getInstance, add bookmarks with insertBookMark, list the
 * visible ones with getBookMarks and remove them with deleteORUpdateUGCData. A sync goes in three
 * steps. getUGCDataPagenated builds pages of unsynced rows and the caller sends each page.
 * markUGCSynced then settles those rows and stamps the time in ugcsync, which
 * getLastSyncedDateTime reads back.
 */
package com.rentalio.epubreader.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.rentalio.customui.datamodel.BookMarkVO
import org.json.JSONArray
import org.json.JSONObject

/**
 * The reader's SQLite store: bookmarks per user and book, and when they were last synced with the server.
 * A bookmark is unsynced (syncStatus 0) until the server took it; a deleted synced one stays with mode "D"
 * until its deletion is synced.
 */
class DatabaseManager private constructor(private val context: Context) :
    SQLiteOpenHelper(context, "reader.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // AUTOINCREMENT keeps localID growing and never reused, and every query orders by it, so
        // lists come in creation order.
        db.execSQL("CREATE TABLE bookmarks (localID INTEGER PRIMARY KEY AUTOINCREMENT, userID INTEGER, bookID INTEGER, " +
                "currentTime INTEGER, bookmarkTitle TEXT, chaptername TEXT, fileName TEXT, dateTime TEXT, mode TEXT, " +
                "folioID TEXT, bookmarkPageID INTEGER, syncStatus INTEGER)")
        // The composite key holds one stamp per user and book, which the replace in markUGCSynced
        // relies on.
        db.execSQL("CREATE TABLE ugcsync (userID INTEGER, bookID INTEGER, lastSyncDateTime TEXT, PRIMARY KEY (userID, bookID))")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun getBookMarks(userId: Long, bookId: Long): ArrayList<BookMarkVO> {
        val list = ArrayList<BookMarkVO>()
        // IS NOT, unlike !=, also keeps rows whose mode is NULL; only unsynced deletions, with
        // mode D, are hidden.
        readableDatabase.rawQuery("SELECT * FROM bookmarks WHERE userID = ? AND bookID = ? AND mode IS NOT ? ORDER BY localID",
            arrayOf(userId.toString(), bookId.toString(), "D")).use { c ->
            while (c.moveToNext()) list.add(toBookMark(c))
        }
        return list
    }

    /** Returns the new row id, or -1 when the row could not be written. */
    fun insertBookMark(vo: BookMarkVO, userId: Long, bookId: Long): Long {
        // localID is left out, so SQLite assigns it and the localID in vo is ignored.
        val values = ContentValues()
        values.put("userID", userId)
        values.put("bookID", bookId)
        values.put("currentTime", vo.currentTime)
        values.put("bookmarkTitle", vo.bookmarkTitle)
        values.put("chaptername", vo.chaptername)
        values.put("fileName", vo.fileName)
        values.put("dateTime", vo.dateTime)
        values.put("mode", vo.mode)
        values.put("folioID", vo.folioID)
        values.put("bookmarkPageID", vo.bookmarkPageID)
        values.put("syncStatus", if (vo.isSyncStatus) 1 else 0)
        return writableDatabase.insert("bookmarks", null, values)
    }

    /** A bookmark the server never had is removed; a synced one is kept as an unsynced deletion (mode "D"). */
    fun deleteORUpdateUGCData(vo: BookMarkVO, userId: Long, bookId: Long) {
        val args = arrayOf(vo.localID.toString(), userId.toString(), bookId.toString())
        // Only an unsynced row is deleted; a synced row, or no matching row, leaves deleted at 0.
        val deleted = writableDatabase.delete("bookmarks", "localID = ? AND userID = ? AND bookID = ? AND syncStatus = 0", args)
        if (deleted == 0) {
            val values = ContentValues()
            values.put("mode", "D")
            values.put("syncStatus", 0)
            // This turns a synced bookmark into an unsynced deletion; if no row has this id, user
            // and book, nothing changes.
            writableDatabase.update("bookmarks", values, "localID = ? AND userID = ? AND bookID = ?", args)
        }
    }

    /** The unsynced bookmarks (new and deleted) as JSON objects, chunkSize per page. */
    fun getUGCDataPagenated(userId: Long, bookId: Long, chunkSize: Int): ArrayList<JSONArray> {
        val pages = ArrayList<JSONArray>()
        readableDatabase.rawQuery("SELECT * FROM bookmarks WHERE userID = ? AND bookID = ? AND syncStatus = 0 ORDER BY localID",
            arrayOf(userId.toString(), bookId.toString())).use { c ->
            while (c.moveToNext()) {
                // A new page starts when there is none yet or the last one is full. E.g. 5 rows
                // with chunkSize 2 give pages of 2, 2 and 1, and chunkSize 0 gives one row per
                // page. No unsynced rows give an empty list.
                if (pages.isEmpty() || pages.last().length() >= chunkSize) pages.add(JSONArray())
                val vo = toBookMark(c)
                // userID, bookID and syncStatus are not sent; localID and mode are what
                // markUGCSynced reads back to match rows.
                pages.last().put(JSONObject().put("localID", vo.localID).put("currentTime", vo.currentTime)
                    .put("bookmarkTitle", vo.bookmarkTitle).put("chaptername", vo.chaptername).put("fileName", vo.fileName)
                    .put("dateTime", vo.dateTime).put("mode", vo.mode).put("folioID", vo.folioID)
                    .put("bookmarkPageID", vo.bookmarkPageID))
            }
        }
        return pages
    }

    fun getLastSyncedDateTime(userId: Long, bookId: Long): String? {
        readableDatabase.rawQuery("SELECT lastSyncDateTime FROM ugcsync WHERE userID = ? AND bookID = ?",
            arrayOf(userId.toString(), bookId.toString())).use { c ->
            return if (c.moveToFirst()) c.getString(0) else null
        }
    }

    /**
     * After the server took a page of UGC data: its bookmarks are synced (its deletions are gone)
     * as of syncDateTime; a row changed since the page was read stays unsynced.
     */
    fun markUGCSynced(userId: Long, bookId: Long, data: JSONArray, syncDateTime: String) {
        val db = writableDatabase
        // Every change, and the stamp, commits only if setTransactionSuccessful is reached; an
        // item lacking localID or mode throws JSONException first, and endTransaction then rolls
        // back the whole page.
        db.beginTransaction()
        try {
            for (i in 0 until data.length()) {
                val item = data.getJSONObject(i)
                // Matching on the sent mode as well leaves alone a row deleted after the page was
                // read. E.g. row 7 was sent with a mode other than D and deleted since, so it now
                // has mode D. It matches nothing here and stays unsynced for the next page.
                val where = "localID = ? AND userID = ? AND bookID = ? AND mode = ?"
                val args = arrayOf(item.getLong("localID").toString(), userId.toString(), bookId.toString(), item.getString("mode"))
                // A synced deletion removes the row for good; any other mode just sets syncStatus
                // to 1.
                if (item.getString("mode") == "D") {
                    db.delete("bookmarks", where, args)
                } else {
                    val values = ContentValues()
                    values.put("syncStatus", 1)
                    db.update("bookmarks", values, where, args)
                }
            }
            val values = ContentValues()
            values.put("userID", userId)
            values.put("bookID", bookId)
            values.put("lastSyncDateTime", syncDateTime)
            // REPLACE on the (userID, bookID) key overwrites the previous stamp instead of
            // failing.
            db.insertWithOnConflict("ugcsync", null, values, SQLiteDatabase.CONFLICT_REPLACE)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    private fun toBookMark(c: Cursor): BookMarkVO {
        val vo = BookMarkVO()
        vo.localID = c.getLong(c.getColumnIndexOrThrow("localID"))
        vo.currentTime = c.getInt(c.getColumnIndexOrThrow("currentTime"))
        vo.bookmarkTitle = c.getString(c.getColumnIndexOrThrow("bookmarkTitle"))
        vo.chaptername = c.getString(c.getColumnIndexOrThrow("chaptername"))
        vo.fileName = c.getString(c.getColumnIndexOrThrow("fileName"))
        vo.dateTime = c.getString(c.getColumnIndexOrThrow("dateTime"))
        vo.mode = c.getString(c.getColumnIndexOrThrow("mode"))
        vo.folioID = c.getString(c.getColumnIndexOrThrow("folioID"))
        vo.bookmarkPageID = c.getInt(c.getColumnIndexOrThrow("bookmarkPageID"))
        // Only a stored 1 reads as synced.
        vo.isSyncStatus = c.getInt(c.getColumnIndexOrThrow("syncStatus")) == 1
        return vo
    }

    companion object {
        private var instance: DatabaseManager? = null

        /** One store per application (a new application, as in each test, gets its own). */
        @JvmStatic
        @Synchronized
        fun getInstance(ctx: Context?): DatabaseManager {
            val app = ctx!!.applicationContext
            // The contexts are compared by identity: the same application context keeps the
            // helper, and another one closes it and opens a new one. A null ctx throws
            // NullPointerException above.
            if (instance?.context !== app) {
                instance?.close()
                instance = DatabaseManager(app)
            }
            return instance!!
        }
    }
}
