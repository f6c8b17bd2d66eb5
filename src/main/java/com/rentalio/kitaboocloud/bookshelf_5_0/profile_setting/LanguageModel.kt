package com.rentalio.kitaboocloud.bookshelf_5_0.profile_setting

/** One language offered in the language list. */
class LanguageModel(val languageTitle: String)
