/*
 * Property reference bound to one AudioBookActivity, exposing its customAudioBookPlayer so it can
 * be read or set through the KMutableProperty0 interface.
 */
package com.rentalio.kitaboocloud.kitaboosdkrenderer

import com.rentalio.bookreader.views.audiobook.CustomAudioBookPlayers

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class MediaPlayerProperty(activity: AudioBookActivity) : MutablePropertyReference0Impl(activity, AudioBookActivity::class.java, "customAudioBookPlayer", "getCustomAudioBookPlayer()Lcom/rentalio/bookreader/views/audiobook/CustomAudioBookPlayers;", 0) {
    override fun get(): Any? {
        return (receiver as AudioBookActivity).customAudioBookPlayer
    }

    /**
     * The cast means null or a different type throws instead of being stored.
     */
    override fun set(value: Any?) {
        (receiver as AudioBookActivity).customAudioBookPlayer = value as CustomAudioBookPlayers
    }
}
