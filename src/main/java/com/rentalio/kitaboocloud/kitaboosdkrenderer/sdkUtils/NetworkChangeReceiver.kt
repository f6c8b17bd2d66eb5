/*
 * Keeps the last seen online state between broadcasts, read first when the receiver is built, so
 * the callback fires once per offline-to-online change and not on every connectivity broadcast.
 */
package com.rentalio.kitaboocloud.kitaboosdkrenderer.sdkUtils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.rentalio.kitaboo.constants.utils.Utils

/** Calls onNetworkBack when the device goes from offline to online. */
class NetworkChangeReceiver(context: Context, private val onNetworkBack: () -> Unit) : BroadcastReceiver() {
    private var wasOnline = Utils.isOnline(context)

    override fun onReceive(context: Context, intent: Intent) {
        val online = Utils.isOnline(context)
        if (online && !wasOnline) onNetworkBack()
        wasOnline = online
    }
}
