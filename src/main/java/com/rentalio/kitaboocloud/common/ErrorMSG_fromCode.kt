/*
 * Maps a server error code, given as a string, to a localized message read from the app's string
 * resources through the supplied context. Only 1005 to 1010 and 4005 are known. Any other code,
 * including an empty one, yields null so callers can fall back to their own text.
 */
package com.rentalio.kitaboocloud.common

import android.content.Context

import com.rentalio.kitaboocloud.R

class ErrorMSG_fromCode
{
    companion object
    {

        fun getMessageFromCode(context: Context, errorCode: String): String?
        {

            // Matching is exact on the string, so " 1007" or "1007.0" returns null.
            return when (errorCode) {
                "1007" -> {
                    context.resources.getString(R.string.ACCESS_INVALID_CODE)
                }
                "1005" -> {
                    context.resources.getString(R.string.ACCESS_REDEEM_LIB)
                }
                "1006" -> {
                    context.resources.getString(R.string.ACCESS_CONTACT_ADMIN)
                }
                "1008" -> {
                    context.resources.getString(R.string.ACCOUNT_LOCK_ADMIN)
                }
                "1009" -> {
                      context.resources.getString(R.string.ACCOUNT_DISABLE_ADMIN)
                }
                "4005" -> {
                    context.resources.getString(R.string.SERVICE_Failed)
                }
                "1010"->{
                    context.resources.getString(R.string.alert_InvalidAccessCode)

                }
                 else -> null
            }
        }
    }
}
