package com.rentalio.bookreader.views.audiobook.model

/** A video book's parts, from its toc.json. */
class HDVideoBookModel(val content: List<Content>)

/** A part of a video book, starting at seek_time seconds. */
class Content(val title: String, val seek_time: String)
