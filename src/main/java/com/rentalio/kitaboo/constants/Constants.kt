package com.rentalio.kitaboo.constants

/** App switches. */
object Constants {
    /** Prints the stack traces of handled errors. */
    @JvmField
    var IS_DEBUG_ENABLED = false
}
