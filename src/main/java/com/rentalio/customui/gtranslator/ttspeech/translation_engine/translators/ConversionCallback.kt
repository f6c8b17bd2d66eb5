/*
 * Results arrive as text, and failures arrive as a message string rather than an exception.
 */
package com.rentalio.customui.gtranslator.ttspeech.translation_engine.translators

/** Reports a converter's start, end and failure. */
interface ConversionCallback {
    fun onSuccess(result: String)
    fun onErrorOccurred(errorMessage: String)
    fun onCompletion()
}
