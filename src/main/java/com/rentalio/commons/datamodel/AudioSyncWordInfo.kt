/*
 * Mutable holder filled one field at a time; points are 0 and the ids are null until set.
 */
package com.rentalio.commons.datamodel

/** One word of a read-aloud book: its clip in seconds, its word id and its audio file. */
class AudioSyncWordInfo {
    var startPoint = 0f
    var endPoint = 0f
    var wordId: String? = null
    var audioSrc: String? = null
}
