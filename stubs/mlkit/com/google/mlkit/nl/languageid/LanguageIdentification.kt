// Stand-in for ML Kit's language identification (com.google.mlkit:language-id), which is not served
// here. It keeps that library's call form and hands the text on to the optimaize language detector
// with its built-in language profiles; "und" means that no language was determined.
package com.google.mlkit.nl.languageid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.optimaize.langdetect.LanguageDetector
import com.optimaize.langdetect.LanguageDetectorBuilder
import com.optimaize.langdetect.ngram.NgramExtractors
import com.optimaize.langdetect.profiles.LanguageProfileReader
import com.optimaize.langdetect.text.CommonTextObjectFactories

object LanguageIdentification {
    @JvmStatic
    fun getClient(): LanguageIdentifier = LanguageIdentifier()
}

class LanguageIdentifier internal constructor() {

    fun identifyLanguage(text: String): Task<String> = try {
        val found = detector.detect(CommonTextObjectFactories.forDetectingShortCleanText().forText(text))
        Tasks.forResult(if (found.isPresent) found.get().language else "und")
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    // The detector is shared by all clients, so a client holds nothing of its own to release.
    fun close() {}

    private companion object {
        val detector: LanguageDetector by lazy {
            LanguageDetectorBuilder.create(NgramExtractors.standard())
                .withProfiles(LanguageProfileReader().readAllBuiltIn())
                .build()
        }
    }
}
