/*
 * Bundles the values for one audio item; audioBookModel may be null, the other fields may not.
 */
package com.rentalio.commons.renderClient.action

import com.rentalio.bookreader.views.audiobook.model.HDAudioBookModel

class AudioBookParams(
    val audioUrl: String,
    val autoPlay: Boolean,
    val imageThumbnail: String,
    val duration: Long,
    val looping: Boolean,
    val audioBookModel: HDAudioBookModel?
)
