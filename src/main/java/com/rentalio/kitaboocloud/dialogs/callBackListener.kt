/*
 * One callback, receiving the chosen book's isbn as a string.
 */
package com.rentalio.kitaboocloud.dialogs

/** Told which book the user picked. */
interface callBackListener {
    fun onBookSelected(isbn: String)
}
