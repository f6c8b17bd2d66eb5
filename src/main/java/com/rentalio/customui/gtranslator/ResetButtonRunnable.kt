/*
 * Runnable that re-enables a speech button and restores its full opacity.
 */
package com.rentalio.customui.gtranslator

import android.widget.TextView

internal class ResetButtonRunnable(val view: TextView) : Runnable {
    override fun run() {
        view.isEnabled = true
        view.alpha = 1.0f
    }

}
