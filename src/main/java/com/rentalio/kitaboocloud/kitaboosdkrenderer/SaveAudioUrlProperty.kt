/*
 * Property reference bound to one AudioBookActivity that reads and writes its mAudioUrl. Its set
 * accepts only a non-null String and throws on anything else.
 */
package com.rentalio.kitaboocloud.kitaboosdkrenderer

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class SaveAudioUrlProperty(activity: AudioBookActivity) : MutablePropertyReference0Impl(activity, AudioBookActivity::class.java, "mAudioUrl", "getMAudioUrl()Ljava/lang/String;", 0) {
    override fun get(): Any? {
        return (receiver as AudioBookActivity).mAudioUrl
    }

    override fun set(value: Any?) {
        (receiver as AudioBookActivity).mAudioUrl = value as String
    }
}
