/*
 * displayToast builds the toast, places it at the given gravity with zero x and y offsets, and
 * shows it.
 */
package com.rentalio.kitaboo.constants.dialog

import android.content.Context
import android.widget.Toast

/** Small dialogs of the app. */
object DialogUtils {
    @JvmStatic
    fun displayToast(ctx: Context, msg: String?, duration: Int, gravity: Int) {
        val toast = Toast.makeText(ctx, msg, duration)
        toast.setGravity(gravity, 0, 0)
        toast.show()
    }
}
