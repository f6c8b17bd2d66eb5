/*
 * Property reference bound to one AudioBookActivity, giving read and write access to its
 * mNetworkReceiver through the KMutableProperty0 interface.
 */
package com.rentalio.kitaboocloud.kitaboosdkrenderer

import com.rentalio.kitaboocloud.kitaboosdkrenderer.sdkUtils.NetworkChangeReceiver

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class NetworkReceiverProperty(activity: AudioBookActivity) : MutablePropertyReference0Impl(activity,AudioBookActivity::class.java, "mNetworkReceiver", "getMNetworkReceiver()Lcom/rentalio/kitaboocloud/kitaboosdkrenderer/sdkUtils/NetworkChangeReceiver;", 0) {
    override fun get(): Any? {
        return (receiver as AudioBookActivity).mNetworkReceiver
    }

    /**
     * Only a NetworkChangeReceiver is accepted; null or another type throws on the cast.
     */
    override fun set(value: Any?) {
        (receiver as AudioBookActivity).mNetworkReceiver = value as NetworkChangeReceiver
    }
}
