/*
 * Every getInstance call returns a new wrapper over the same private preferences file, so
 * instances share state. Getters read fresh values on each access, and saveSession writes all five
 * keys in one asynchronous apply.
 */
package com.rentalio.kitaboocloud.controller

import android.content.Context
import android.content.SharedPreferences

/** The user's session as a login saved it (token, user id, auto log-off, book chosen), kept in preferences. */
class UserController private constructor(private val prefs: SharedPreferences) {
    val userSettings: UserSettings
        get() = UserSettings(prefs.getBoolean(AUTO_LOG_OFF, false))

    /**
     * Missing values read as an empty token and user id 0, never null.
     */
    val userVO: UserVO
        get() = UserVO(prefs.getString(TOKEN, "") ?: "", prefs.getLong(USER_ID, 0))

    val selectedBook: SelectedBook
        get() = SelectedBook(prefs.getLong(BOOK_ID, 0), prefs.getString(BOOK_VERSION, "") ?: "")

    /**
     * apply returns before the write reaches disk, but getters on any instance see the new values
     * at once.
     */
    fun saveSession(token: String, userId: Long, autoLogOff: Boolean, bookId: Long, bookVersion: String) {
        prefs.edit().putString(TOKEN, token).putLong(USER_ID, userId).putBoolean(AUTO_LOG_OFF, autoLogOff)
            .putLong(BOOK_ID, bookId).putString(BOOK_VERSION, bookVersion).apply()
    }

    class UserSettings(val isAutoLogOffEnabled: Boolean)

    class SelectedBook(val bookID: Long, val updatedBookVersion: String)

    companion object {
        private const val TOKEN = "token"
        private const val USER_ID = "userId"
        private const val AUTO_LOG_OFF = "autoLogOff"
        private const val BOOK_ID = "bookId"
        private const val BOOK_VERSION = "bookVersion"

        @JvmStatic
        fun getInstance(ctx: Context) =
            UserController(ctx.applicationContext.getSharedPreferences("UserController", Context.MODE_PRIVATE))
    }
}
