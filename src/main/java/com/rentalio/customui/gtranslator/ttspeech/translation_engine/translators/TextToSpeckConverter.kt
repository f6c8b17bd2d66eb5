/*
 * Speaks one message through Android's TextToSpeech engine and reports its progress to a
 * ConversionCallback. initialize only creates the engine and returns at once. The locale, pitch,
 * rate and the speak call run later, in the engine's init listener. On API 21 and above
 * speakWithUtteranceId is used, otherwise speakLegacy. Both install a progress listener that
 * forwards the engine's events to the callback and releases the engine when the utterance
 * finishes. The textToSpeech field is shared by every method: initialize sets it, shutdownEngine
 * nulls it, so speaking again needs a new initialize call.
 */
package com.rentalio.customui.gtranslator.ttspeech.translation_engine.translators

import android.annotation.SuppressLint
import android.app.Activity
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import java.util.HashMap
import java.util.Locale

class TextToSpeckConverter(conversionCallback: ConversionCallback) : TranslatorFactory.IConverter {
    private val callback: ConversionCallback = conversionCallback
    private var textToSpeech: TextToSpeech? = null


    @SuppressLint("NewApi")
    override fun initialize(message: String, selectedLang: String, appContext: Activity): TranslatorFactory.IConverter {
        // The listener reaches the engine through the field, not a local, so it relies on the
        // field having been assigned by the time the engine reports its init status.
        textToSpeech = TextToSpeech(appContext, TextToSpeech.OnInitListener {
            // Any status other than ERROR counts as success. SUCCESS is 0 and ERROR is -1.
            if (it != TextToSpeech.ERROR) {
                // If the engine is already speaking, nothing is queued and the callback gets no
                // event at all.
                if (!textToSpeech!!.isSpeaking) {
                    selectedLang?.let {
                        // The whole string becomes the language code, for example "fr" gives
                        // French. Whether the engine supports that locale is not checked.
                        textToSpeech!!.language = Locale(it)
                    }
                    textToSpeech!!.setPitch(1.3f)
                    textToSpeech!!.setSpeechRate(1.0f)
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        speakWithUtteranceId(message)
                    } else {
                        speakLegacy(message)
                    }
                }
            } else {
                callback.onErrorOccurred("Failed to initialize TTS engine")
            }
        })
        // Returns before any speech starts, so results arrive only through the callback.
        return this
    }

    /**
     * Pause TTS
     */
    override fun pauseText() {
        // Stops playback and shuts the engine down rather than pausing it, so there is nothing to
        // resume; speaking again needs initialize.
        if (textToSpeech != null) {
            textToSpeech!!.stop()
            textToSpeech!!.shutdown()
            shutdownEngine()
        }
    }

    private fun shutdownEngine() {
        if (textToSpeech != null) {
            textToSpeech!!.stop()
            textToSpeech!!.shutdown()
            // Clearing the field marks the engine as released, so later calls see null and skip
            // it.
            textToSpeech = null
        }
    }

    @SuppressLint("NewApi")
    private fun speakWithUtteranceId(message: String) {
        // The utterance id is this converter's hashCode, so every message spoken by one instance
        // carries the same id.
        val utterenceId = this.hashCode().toString()
        textToSpeech!!.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String) {
                // onSuccess signals the start of speech, not its completion.
                callback.onSuccess(utteranceId)
            }

            override fun onDone(utteranceId: String) {
                callback.onCompletion()
                // The engine is released after each finished utterance.
                shutdownEngine()
            }

            override fun onError(utteranceId: String?, errorCode: Int) {
                callback.onErrorOccurred("Some Error Occurred " + getErrorText(errorCode))
            }

            override fun onError(utteranceId: String) {
                callback.onErrorOccurred("Some Error Occurred $utteranceId")
            }
        })
        // QUEUE_FLUSH drops anything already queued before speaking this message.
        textToSpeech!!.speak(message, TextToSpeech.QUEUE_FLUSH, null, utterenceId)
    }

    /**
     * Unlisted codes fall back to the default text, for example 42 gives "Didn't understand,
     * please try again."
     */
    override fun getErrorText(errorCode: Int): String {
        var errorText = "Didn't understand, please try again."
        when (errorCode) {
            TextToSpeech.ERROR_INVALID_REQUEST -> errorText = "Client side error, invalid request"
            TextToSpeech.ERROR_NOT_INSTALLED_YET -> errorText = "Insufficient download of the voice data"
            TextToSpeech.ERROR_NETWORK_TIMEOUT -> errorText = "Network timeout"
            TextToSpeech.ERROR_NETWORK -> errorText = "Network error"
            TextToSpeech.ERROR_OUTPUT -> errorText = "Failure in to the output (audio device or a file)"
            TextToSpeech.ERROR_SERVICE -> errorText = "error from server"
            TextToSpeech.ERROR_SYNTHESIS -> errorText = "Failure of a TTS engine to synthesize the given input."
            TextToSpeech.ERROR -> errorText = "Generic error"
            else -> errorText = "Didn't understand, please try again."
        }
        return errorText
    }

    @SuppressWarnings("deprecation")
    private fun speakLegacy(message: String) {
        val params = HashMap<String, String>()
        // The legacy speak overload has no utterance-id argument, so the id is passed in this
        // params map, together with the network-synthesis request.
        params.put(TextToSpeech.Engine.KEY_FEATURE_NETWORK_SYNTHESIS, "true")
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, this.hashCode().toString())
        textToSpeech!!.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            // Unlike the API 21 path, the start of speech is not reported to the callback here.
            override fun onStart(utteranceId: String) {
            }

            override fun onDone(utteranceId: String) {
                callback.onCompletion()
                shutdownEngine()
            }

            override fun onError(utteranceId: String?, errorCode: Int) {
                callback.onErrorOccurred("Some Error Occurred " + getErrorText(errorCode))
            }

            override fun onError(utteranceId: String) {
                callback.onErrorOccurred("Some Error Occurred $utteranceId")
            }
        })
        textToSpeech!!.speak(message, TextToSpeech.QUEUE_FLUSH, params)
    }
}
