/*
 * Builds a translation panel: it inflates the translate layout, picks a font for the two speech
 * buttons, asks ML Kit for the language of the shown text and passes the result to the listener.
 * The host pushes languages in through the setters, which keep the (source, target) pair the
 * speech buttons read when they start text to speech. Only one converter is held at a time, and
 * starting either button pauses the previous one and re-enables the other button. setViewmodel
 * must be called before identification succeeds, since the success callback writes the view model.
 */
package com.rentalio.customui.gtranslator

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.tasks.OnSuccessListener
import com.google.mlkit.nl.languageid.LanguageIdentification
import com.rentalio.commons.utils.Utils
import com.rentalio.customui.gtranslator.ttspeech.translation_engine.translators.ConversionCallback
import com.rentalio.customui.gtranslator.ttspeech.translation_engine.translators.TranslatorFactory
import com.rentalio.bookreader.utils.Typefaces
import com.rentalio.customui.interfaces.IDestroyable
import com.rentalio.customui.playerTheme.ThemeUserSettingVo
import com.rentalio.epubreader.R

/**
 * Translation panel that identifies the language of the shown text and reads the
 * source and target text aloud through text to speech.
 */
class CustomGTLayout(
    mContext: Context,
    isMobile: Boolean,
    readerThemeSettingVo: ThemeUserSettingVo,
    hText: String,
    onlanguageIdentifyListener: OnlanguageIdentifyListener,
    lastPosition: Int
) :
    LinearLayout(mContext), View.OnClickListener, IDestroyable {

    interface OnlanguageIdentifyListener {
        fun onLanguageIdentify(language: String)
    }


    /**
     * The typeface lives in the companion, so every panel shares it and each new instance replaces
     * it with the font it resolves.
     */
    companion object {
        /**
         * Font applied to the speech buttons
         */
        private var typeface: Typeface? = null
    }

    private val context: Context
    private val inflater: LayoutInflater
    private val rootView: View
    private val text: String = hText
    private lateinit var viewModel: TranslateViewModel
    var lastPosition: Int
    /**
     * These defaults hold until the host calls the setters, and both must be non-empty before they
     * are copied into selectedLangs.
     */
    private var ttsFromLanguage: String = "en"
    private var ttsToLanguage: String = "en"
    /**
     * The source speech button reads the first language of this pair and the target speech button
     * reads the second.
     */
    private lateinit var selectedLangs: Pair<String, String>
    var onlanguageIdentifyListener: OnlanguageIdentifyListener
    private var currentTTSButton: TextView? = null
    /**
     * Holds the one active text to speech converter, which is replaced on each button press after
     * the previous one is paused.
     */
    private var converter: TranslatorFactory.IConverter? = null

    init {

        this.context = mContext
        this.onlanguageIdentifyListener = onlanguageIdentifyListener
        this.lastPosition = lastPosition
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // initialize layout
        rootView = inflater.inflate(R.layout.translate_layout, this)
        // A configured font path takes priority, and a null or empty path falls back to the
        // bundled font file.
        val path = Utils.getFontFilePath()
        if (!(path.isNullOrEmpty())) {
            typeface = Typefaces.get(context, path)
        } else {
            typeface = Typefaces.get(context, "kitabooread.ttf")
        }

        setupViews(rootView)

    }

    /**
     * Applies the font to the speech buttons, identifies the language of the current text
     * and wires up the source and target TTS buttons.
     */
    private fun setupViews(v: View) {

        val fromSpeech: TextView = findViewById(R.id.fromspeech)
        fromSpeech.typeface = typeface
        val toSpeech: TextView = findViewById(R.id.tospeech)
        toSpeech.typeface = typeface

        /**
         * Identifying language from given text
         */
        if (findViewById<EditText>(R.id.toEt).text.toString().isNotEmpty() && findViewById<EditText>(R.id.toEt).text.toString() != context.resources.getString(
                R.string.translate_progress
            )
        ) {
            // The target field's text is identified when it holds real content, while an empty
            // field or one still showing the progress string falls back to the text given to the
            // constructor.
            identifyLanguage(
                findViewById<EditText>(R.id.toEt).text.toString(),
                findViewById(R.id.fromlang)
            )
        } else {
            identifyLanguage(text, findViewById(R.id.fromlang))
        }

        // The button disables itself while speaking and is re-enabled on completion, on error or
        // on empty input, so a press cannot start a second overlapping utterance from it.
        findViewById<TextView>(R.id.fromspeech).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // Track the current button
                currentTTSButton = findViewById<TextView>(R.id.fromspeech)

                // Disable the button and set the alpha
                findViewById<TextView>(R.id.fromspeech).isEnabled = false
                findViewById<TextView>(R.id.fromspeech).alpha = 0.5f


                val text = findViewById<EditText>(R.id.fromEt).text.toString()
                if (!TextUtils.isEmpty(text)) {
                    // Pause any existing TTS before starting a new one
                    converter?.pauseText()
                    // The other button may still be disabled by its own playback, which the pause
                    // above cut short, so it is re-enabled here.
                    resetButtonState(findViewById(R.id.tospeech))
                    // The converter speaks in selectedLangs.first, the context must be an Activity
                    // for the cast to succeed, and selectedLangs must already have been set by
                    // saveSelectedLanguages.
                    converter = TranslatorFactory.getInstance().with(
                        TranslatorFactory.TRANSLATORS.TEXT_TO_SPEECH,
                        object : ConversionCallback {
                            override fun onSuccess(result: String) {

                            }

                            override fun onErrorOccurred(errorMessage: String) {
                                resetButtonState(findViewById(R.id.fromspeech))
                            }

                            override fun onCompletion() {
                                resetButtonState(findViewById(R.id.fromspeech))
                            }

                        }
                    )
                        .initialize(
                            text,
                            selectedLangs.first,
                            context as Activity
                        ) // check whether source language or target language?
                } else {
                    resetButtonState(findViewById(R.id.fromspeech))
                }

            }
        })


        // Mirrors the source button, but reads the target field and speaks in
        // selectedLangs.second.
        findViewById<TextView>(R.id.tospeech).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // Track the current button
                currentTTSButton = findViewById<TextView>(R.id.tospeech)
                // Disable the button and set the alpha
                findViewById<TextView>(R.id.tospeech).isEnabled = false
                findViewById<TextView>(R.id.tospeech).alpha = 0.5f
                val text = findViewById<EditText>(R.id.toEt).text.toString()
                if (!TextUtils.isEmpty(text)) {
                    // Pause any existing TTS before starting a new one
                    converter?.pauseText()
                    resetButtonState(findViewById(R.id.fromspeech))
                    converter = TranslatorFactory.getInstance().with(
                        TranslatorFactory.TRANSLATORS.TEXT_TO_SPEECH,
                        object : ConversionCallback {
                            override fun onSuccess(result: String) {

                            }

                            override fun onErrorOccurred(errorMessage: String) {
                                resetButtonState(findViewById(R.id.tospeech))
                            }

                            override fun onCompletion() {
                                resetButtonState(findViewById(R.id.tospeech))
                            }

                        }
                    )
                        .initialize(
                            text,
                            selectedLangs.second,
                            context as Activity
                        ) // check whether source language or target language?
                } else {
                    resetButtonState(findViewById(R.id.tospeech))
                }
            }
        })

    }

    /**
     * Identifies the language of the entered text.
     */
    fun identifyLanguage(enteredText: String?, textView: TextView) {
        // Delegates to the ML Kit variant, where the textView is only used when no language is
        // found.
        identifyLanguageUsingGoogleClient(enteredText, textView)
    }

    /**
     * Identifies the language with the ML Kit language identifier, stores it as source language
     * and reports it to the listener.
     */
    fun identifyLanguageUsingGoogleClient(text: String?, textView: TextView) {
        // A fresh client is created per call and closed in the complete listener, which runs after
        // success and after failure alike.
        val languageIdentifier = LanguageIdentification.getClient()
        languageIdentifier.identifyLanguage(text!!).addOnSuccessListener(
            object : OnSuccessListener<String> {
                override fun onSuccess(languageCode: String) {
                    Log.i("languageIdentifier", languageCode)
                    if (languageCode != "und") {
                        // This asynchronous callback requires setViewmodel to have been called
                        // before it runs.
                        viewModel.sourceLang.value =
                            TranslateViewModel.Language(languageCode)
                        val key = TranslateViewModel.Language(languageCode).toString()
                        if (key.isNotEmpty() && key.split("-").size > 0) {
                            // The listener gets the trimmed second hyphen-separated part of the
                            // Language's string form, so "a - b" gives "b".
                            onlanguageIdentifyListener.onLanguageIdentify(key.split("-")[1].trim())
                        }
                    } else {
                        // ML Kit returns "und" when it cannot determine the language, so the
                        // source label asks for a choice and the listener receives an empty
                        // language.
                        textView.text = "Select Langauge"
                        onlanguageIdentifyListener.onLanguageIdentify("")
                    }
                }
            })
            .addOnFailureListener(NoOpFailureListener)
            .addOnCompleteListener { languageIdentifier.close() }
    }

    override fun onClick(v: View) {

    }

    override fun destroy() {

    }

    /**
     * Re-enables whichever speech button started the current playback and then pauses the
     * converter, and with no playback the null checks skip both steps.
     */
    fun pauseTTS() {
        if (currentTTSButton != null) {
            resetButtonState(currentTTSButton!!)
        }
        converter?.pauseText()

    }

    /**
     * Shows the part after the first hyphen in the target label, so "x - French" shows "French",
     * or shows the whole value when it has no hyphen; an empty value leaves the label unchanged.
     */
    fun setLanguage(enteredText: String?) {
        if (enteredText!!.isNotEmpty()) {
            if (enteredText.split("-").size > 1) {
                findViewById<TextView>(R.id.tolang).text = enteredText.split("-")[1].trim()
            } else findViewById<TextView>(R.id.tolang).text = enteredText
        }
    }

    fun setSourceLanguage(enteredText: String?) {
        if (enteredText!!.isNotEmpty()) {
            if (enteredText.split("-").size > 1) {
                findViewById<TextView>(R.id.fromlang).text = enteredText.split("-")[1].trim()
            } else findViewById<TextView>(R.id.fromlang).text = enteredText
        }
    }

    /**
     * Stores the source language and rebuilds the pair, which also pauses playback unless the
     * source button is the current one.
     */
    fun setTTSFromLanguage(langFrom: String?) {
        ttsFromLanguage = langFrom!!
        saveSelectedLanguages()
    }

    /**
     * Any playback not started by the source button is paused before the target language changes.
     */
    fun setTTSToLanguage(langTo: String?) {

        if (currentTTSButton != findViewById<TextView>(R.id.fromspeech)) pauseTTS()
        ttsToLanguage = langTo!!
        if(ttsFromLanguage.isNotEmpty() && ttsToLanguage.isNotEmpty() ) {
            saveSelectedLanguages()
        }
    }

    fun setViewmodel(vModel: TranslateViewModel) {
        viewModel = vModel
    }

    // Method to reset the button state
    private fun resetButtonState(view: TextView) {
        // Posts the reset to the main looper, so the view change runs on the UI thread whichever
        // thread the callback arrives on.
        Handler(Looper.getMainLooper()).post(ResetButtonRunnable(view))
    }

    /**
     * The pair only changes when both languages are non-empty, and otherwise the last saved pair
     * stays in use.
     */
    private fun saveSelectedLanguages() {
        if (currentTTSButton != findViewById<TextView>(R.id.fromspeech)) pauseTTS()
        if (ttsFromLanguage.isNotEmpty() && ttsToLanguage.isNotEmpty()) {
            selectedLangs = Pair(ttsFromLanguage, ttsToLanguage)
        }
    }


}
