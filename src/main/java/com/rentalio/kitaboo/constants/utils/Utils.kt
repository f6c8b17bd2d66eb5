/*
 * Error codes are looked up by their decimal text, and the language checks compare the SDK's
 * selected language code with a fixed code.
 */
package com.rentalio.kitaboo.constants.utils

import android.content.Context
import android.net.ConnectivityManager
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.kitaboocloud.common.ErrorMSG_fromCode

/** App helpers: error texts, network state and the reader's language. */
object Utils {
    @JvmStatic
    fun getMessageForError(ctx: Context, code: Int): String? = ErrorMSG_fromCode.getMessageFromCode(ctx, code.toString())

    @JvmStatic
    fun isOnline(ctx: Context): Boolean {
        val manager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network yields null, which the comparison with true turns into false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun isArabicLanguage(ctx: Context): Boolean = SDKManager.getInstance().selectedLanguage == "ar"

    @JvmStatic
    fun isHebrewLanguage(ctx: Context): Boolean = SDKManager.getInstance().selectedLanguage == "hb"
}
