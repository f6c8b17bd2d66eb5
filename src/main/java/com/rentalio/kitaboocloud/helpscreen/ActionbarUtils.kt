/*
 * Reading bottomActionbar before anything assigns it throws UninitializedPropertyAccessException.
 */
package com.rentalio.kitaboocloud.helpscreen

import com.rentalio.kitaboocloud.kitaboosdkrenderer.customviews.CustomKitabooActionbar

/** Holds the bottom action bar of the help screen. */
class ActionbarUtils {
    lateinit var bottomActionbar: CustomKitabooActionbar
}
