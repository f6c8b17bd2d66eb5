/*
 * Wraps shared preferences for the player. Int values go to whichever preference file the caller
 * names, while boolean values always go to one fixed SDK file, so a boolean key has to be read
 * back through these helpers.
 */
package com.rentalio.commons.utils

import android.content.Context

/** Preference helpers of the player (int values in named preference files, boolean values in the SDK's file). */
object Utils {
    private const val SDK_PREFERENCES = "kitabooSDKPreference"

    /**
     * apply writes in the background, but a read made right afterwards already sees the new value.
     */
    fun insertSharedPrefernceIntValues(ctx: Context, prefsName: String, key: String, value: Int) =
        ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt(key, value).apply()

    fun getSharedPreferenceIntValue(ctx: Context, prefsName: String, key: String, default: Int): Int =
        ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, default)

    fun insertSharedPreferenceBooleanValue(ctx: Context, key: String, value: Boolean) =
        ctx.getSharedPreferences(SDK_PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply()

    fun getSharedPreferenceBooleanValue(ctx: Context, key: String, default: Boolean): Boolean =
        ctx.getSharedPreferences(SDK_PREFERENCES, Context.MODE_PRIVATE).getBoolean(key, default)

    /** The SDK sets no font file of its own, so callers use their default font (kitabooread.ttf). */
    fun getFontFilePath(): String? = null
}
