/*
 * Maps the same server error codes as ErrorMSG_fromCode to localized messages, returning null for
 * any code not listed. Codes 1008, 1009 and 4005 read the same resources as that class. Codes
 * 1005, 1006, 1007 and 1010 read separate access-code strings.
 */
package com.rentalio.kitaboocloud.common

import android.content.Context

import com.rentalio.kitaboocloud.R

class NavneetErrorMSG_fromCode
{
    companion object
    {

        fun getMessageFromCode(context: Context, errorCode: String): String?
        {

            return when (errorCode) {
                "1007" -> {
                    context.resources.getString(R.string.navneet_accesscode_invalid)
                }
                "1005" -> {
                    // Codes 1005 and 1006 separate an access code already redeemed by this user
                    // from one redeemed by another user.
                    context.resources.getString(R.string.navneet_accesscode_redeemed_by_same_user)
                }
                "1006" -> {
                    context.resources.getString(R.string.navneet_accesscode_redeemed_by_different_user)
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
                    context.resources.getString(R.string.navneet_alert_InvalidAccessCode)
                }
                 else -> null
            }
        }
    }
}
