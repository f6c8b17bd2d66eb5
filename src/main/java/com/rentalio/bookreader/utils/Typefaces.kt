/*
 * Returns a font from the app's assets by path, sharing one loaded instance across callers, and
 * returns null for a null context, an empty path or a failed load.
 */
package com.rentalio.bookreader.utils

import android.content.Context
import android.graphics.Typeface

/** Loads a font from the app's assets once and keeps it; null when there is no such asset. */
object Typefaces {
    private val cache = HashMap<String, Typeface?>()

    fun get(ctx: Context?, assetPath: String?): Typeface? {
        if (ctx == null || assetPath.isNullOrEmpty()) return null
        return synchronized(cache) {
            // getOrPut treats a stored null as absent, so a path that failed to load is tried
            // again on every call.
            cache.getOrPut(assetPath) {
                try {
                    Typeface.createFromAsset(ctx.assets, assetPath)
                } catch (e: RuntimeException) {
                    null
                }
            }
        }
    }
}
