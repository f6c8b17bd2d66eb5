package com.rentalio.bookreader.views.audiobook.model

/** The folios of one chapter, from time-index.json. */
class FolioTimeIndex(val chapterTitle: String?, val content: List<FolioTime?>?)

/** A folio and its time range "a-b" in seconds. */
class FolioTime(val folio: String?, val time: String?)
