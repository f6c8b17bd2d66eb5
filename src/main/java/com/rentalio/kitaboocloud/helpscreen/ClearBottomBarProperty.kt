/*
 * Property reference bound to one ActionbarUtils instance, exposing its bottomActionbar field so
 * it can be read or replaced through the KMutableProperty0 interface.
 */
package com.rentalio.kitaboocloud.helpscreen

import com.rentalio.kitaboocloud.kitaboosdkrenderer.customviews.CustomKitabooActionbar

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ClearBottomBarProperty(utils: ActionbarUtils) : MutablePropertyReference0Impl(utils,ActionbarUtils::class.java, "bottomActionbar", "getBottomActionbar()Lcom/rentalio/kitaboocloud/kitaboosdkrenderer/customviews/CustomKitabooActionbar;", 0) {
    override fun get(): Any? {
        return (receiver as ActionbarUtils).bottomActionbar
    }

    /**
     * The cast rejects null or any other type with an exception.
     */
    override fun set(value: Any?) {
        (receiver as ActionbarUtils).bottomActionbar = value as CustomKitabooActionbar
    }
}
