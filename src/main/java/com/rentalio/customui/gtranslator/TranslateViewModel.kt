/*
 * Views set the three inputs, translatedText relays each change to translate, and translate builds
 * an ML Kit client per call that answers asynchronously. Results and failures arrive through
 * postValue, so they reach the main thread later. The sources are watched only while
 * translatedText has an active observer.
 */
package com.rentalio.customui.gtranslator

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.google.mlkit.nl.translate.TranslateLanguage
import com.google.mlkit.nl.translate.Translation
import com.google.mlkit.nl.translate.TranslatorOptions
import java.util.Locale

/**
 * The languages on offer, the chosen source and target language and the source text. Whenever one
 * of them changes and all three are set, the text is translated and the outcome posted on
 * translatedText; availableModels lists the languages that translations have used so far.
 */
class TranslateViewModel : ViewModel() {

    val availableLanguages: List<Language> = ArrayList(TranslateLanguage.getAllLanguages().map { Language(it) })
    val sourceLang = MutableLiveData<Language>()
    val targetLang = MutableLiveData<Language>()
    val sourceText = MutableLiveData<String>()
    val translatedText = MediatorLiveData<ResultOrError?>()
    val availableModels = MutableLiveData<List<String>>()
    private val usedModels = LinkedHashSet<String>()

    init {
        // One observer serves all three sources, so any change re-translates the current text with
        // the current language pair.
        val onChange = Observer<Any?> { translate() }
        translatedText.addSource(sourceText, onChange)
        translatedText.addSource(sourceLang, onChange)
        translatedText.addSource(targetLang, onChange)
    }

    private fun translate() {
        val text = sourceText.value
        // Missing or empty text, or an unset language, posts nothing, so the previous result stays
        // on translatedText.
        val source = sourceLang.value ?: return
        val target = targetLang.value ?: return
        if (text.isNullOrEmpty()) return
        val options = TranslatorOptions.Builder()
            .setSourceLanguage(source.code)
            .setTargetLanguage(target.code)
            .build()
        Translation.getClient(options).translate(text)
            .addOnSuccessListener { result ->
                usedModels.add(source.code)
                usedModels.add(target.code)
                availableModels.postValue(usedModels.toList())
                translatedText.postValue(ResultOrError(result, null))
            }
            .addOnFailureListener { translatedText.postValue(ResultOrError(null, it)) }
    }

    /** A language by its code; shown as "<code> - <display name>", equal when the codes are. */
    class Language(val code: String) {
        /**
         * Equality by code alone lets a Language built anew match an entry of availableLanguages.
         */
        override fun equals(other: Any?): Boolean = other is Language && other.code == code

        override fun hashCode(): Int = code.hashCode()

        override fun toString(): String = code + " - " + Locale(code).displayName
    }

    class ResultOrError(val result: String?, val error: Throwable?)
}
