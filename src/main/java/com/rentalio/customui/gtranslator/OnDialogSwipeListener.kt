/*
 * Set as a view's touch listener, it hands every event to a GestureDetector whose fling check
 * calls one of two open hooks, which do nothing until a subclass overrides them.
 */
package com.rentalio.customui.gtranslator

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Turns a mostly vertical fling on the view into onSwipeTop or onSwipeBottom.
 */
open class OnDialogSwipeListener(ctx: Context?) : View.OnTouchListener {

    val gestureDetector = GestureDetector(ctx, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (e1 == null) return false
            val dy = e2.y - e1.y
            // A fling counts only if vertical travel beats horizontal, reaches 100 pixels and
            // vertical speed reaches 100; e.g. dx 30, dy -150, velocityY -400 passes and, with y
            // growing downward, calls onSwipeTop.
            if (abs(dy) <= abs(e2.x - e1.x) || abs(dy) < SWIPE_DISTANCE || abs(velocityY) < SWIPE_VELOCITY) return false
            if (dy > 0) onSwipeBottom() else onSwipeTop()
            return true
        }
    })

    open fun onSwipeTop() {}

    open fun onSwipeBottom() {}

    override fun onTouch(view: View, event: MotionEvent): Boolean = gestureDetector.onTouchEvent(event)

    private companion object {
        const val SWIPE_DISTANCE = 100
        const val SWIPE_VELOCITY = 100
    }
}
