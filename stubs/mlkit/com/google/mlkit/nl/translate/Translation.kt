// Stand-in for ML Kit's on-device translation (com.google.mlkit:translate), which is not served here;
// no served package translates. It keeps that library's call form but knows only a tiny word table:
// the words it knows are swapped one by one (through English), the others stay as they are, and a
// text with no known word comes back marked with the target code, e.g. "[de] text".
package com.google.mlkit.nl.translate

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object TranslateLanguage {
    // The same words in each language, in the same order.
    internal val WORDS = mapOf(
        "en" to listOf("the", "book", "is", "on", "table", "cat", "house", "hello", "good", "day"),
        "de" to listOf("das", "Buch", "ist", "auf", "Tisch", "Katze", "Haus", "hallo", "gut", "Tag"),
        "es" to listOf("el", "libro", "está", "en", "mesa", "gato", "casa", "hola", "bueno", "día"),
        "fr" to listOf("le", "livre", "est", "sur", "table", "chat", "maison", "bonjour", "bon", "jour"),
        "it" to listOf("il", "libro", "è", "sul", "tavolo", "gatto", "casa", "ciao", "buono", "giorno")
    )

    @JvmStatic
    fun getAllLanguages(): List<String> = WORDS.keys.toList()
}

class TranslatorOptions private constructor(val sourceLanguage: String, val targetLanguage: String) {
    class Builder {
        private var source = ""
        private var target = ""
        fun setSourceLanguage(language: String) = apply { source = language }
        fun setTargetLanguage(language: String) = apply { target = language }
        fun build() = TranslatorOptions(source, target)
    }
}

object Translation {
    @JvmStatic
    fun getClient(options: TranslatorOptions): Translator = Translator(options)
}

class Translator internal constructor(private val options: TranslatorOptions) {

    fun translate(text: String): Task<String> {
        if (options.sourceLanguage == options.targetLanguage) return Tasks.forResult(text)
        val from = TranslateLanguage.WORDS[options.sourceLanguage]
        val to = TranslateLanguage.WORDS[options.targetLanguage]
        var known = false
        val words = if (from == null || to == null) text else Regex("\\p{L}+").replace(text) { word ->
            val i = from.indexOfFirst { it.equals(word.value, ignoreCase = true) }
            if (i < 0) word.value else to[i].also { known = true }
        }
        return Tasks.forResult(if (known) words else "[${options.targetLanguage}] $text")
    }
}
