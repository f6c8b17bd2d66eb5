/*
 * Failure listener that ignores the exception, so failed identifications report nothing.
 */
package com.rentalio.customui.gtranslator

import com.google.android.gms.tasks.OnFailureListener

internal object NoOpFailureListener : OnFailureListener {
    override fun onFailure(e: Exception) {
    }

}
