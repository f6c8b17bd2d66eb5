/*
 * Every public entry point funnels into applyAccessibility, so changing it changes all of them.
 * Call it after setting the description: a view without one is marked important but is not made
 * screen-reader focusable.
 */
package com.rentalio.commons

import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView
import androidx.core.view.ViewCompat

/**
 * Accessibility helper used after a view's content description is set: the view becomes important
 * for accessibility, and, when it has a content description, focusable by screen readers.
 */
object AccessibilityUtils {

    @JvmStatic
    fun applyAccessibility(view: View) {
        view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        if (!view.contentDescription.isNullOrEmpty()) ViewCompat.setScreenReaderFocusable(view, true)
    }

    @JvmStatic
    fun applyBookmarkAccessibility(view: TextView) = applyAccessibility(view)

    @JvmStatic
    fun applyButtonAccessibility(view: TextView) = applyAccessibility(view)

    @JvmStatic
    fun enableAccessibility(view: View) = applyAccessibility(view)

    /** For a view whose content description has changed (play/pause, end time, mute). */
    @JvmStatic
    fun updateAccessibility(view: View) {
        applyAccessibility(view)
        // Sent after the view has been marked, so the event comes from a view that is already
        // important for accessibility.
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
    }
}
