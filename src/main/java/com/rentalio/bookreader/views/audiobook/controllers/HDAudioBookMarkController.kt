/*
 * Passes a new bookmark's title, folio id and time in milliseconds to the player; register must
 * have run first.
 */
package com.rentalio.bookreader.views.audiobook.controllers


/** Hands the add-bookmark popup's result to the player. */
object HDAudioBookMarkController {
    fun addBookMark(title: String, folioId: String, timeMs: Int) = HDKitabooAudioBookController.player.saveBookMarkData(title, folioId, timeMs)
}
