package com.rentalio.bookreader.views.audiobook.model

/** A narration speed: its label ("1.5x") and the playback speed. */
class AudioNarrationSpeedModel(val speed: String, val speedInfo: Float)
