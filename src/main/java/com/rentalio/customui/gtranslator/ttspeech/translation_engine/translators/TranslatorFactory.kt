/*
 * Singleton factory that hands out IConverter instances wired to a ConversionCallback. Callers
 * take the single instance from getInstance, pick a converter with with(), then call initialize on
 * it to start work. Both TRANSLATORS values produce a TextToSpeckConverter.
 */
package com.rentalio.customui.gtranslator.ttspeech.translation_engine.translators

import android.app.Activity

class TranslatorFactory private constructor() {

    fun with(translators: TRANSLATORS, conversionCallback: ConversionCallback): TranslatorFactory.IConverter {
        // The when is exhaustive over the enum, so adding a TRANSLATORS value will not compile
        // until a branch is added.
        val converter: TranslatorFactory.IConverter = when (translators) {
            TRANSLATORS.TEXT_TO_SPEECH ->
                TextToSpeckConverter(conversionCallback)
            TRANSLATORS.SPEECH_TO_TEXT ->
                TextToSpeckConverter(conversionCallback)
        }
        return converter
    }

    enum class TRANSLATORS {
        TEXT_TO_SPEECH,
        SPEECH_TO_TEXT
    }

    interface IConverter {
        fun pauseText()
        fun getErrorText(errorCode: Int): String
        /**
         * The return type is nullable; the shown implementation returns itself for chaining.
         */
        fun initialize(message: String,selectedLang: String, appContext: Activity): IConverter?
    }


    companion object {
        private val instance = TranslatorFactory()

        fun getInstance(): TranslatorFactory {
            return instance
        }
    }
}
