/*
 * A plain holder with no behaviour; audioSrc starts empty and every other member starts null.
 */
package com.rentalio.epubreader.datamodel

/** One par element of a SMIL file: its id, text source and word id, and its audio clip. */
class AudioVO {
    var id: String? = null
    var chapSrc: String? = null
    var wordId: String? = null
    var clipBegin: String? = null
    var clipEnd: String? = null
    var audioSrc: String = ""
}
