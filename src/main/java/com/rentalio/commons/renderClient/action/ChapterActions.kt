/*
 * Plain classes sent as events on RxBus, where subscribers match them by type, as AudioBookService
 * does for PlayMediaAction. The first three classes carry no data.
 */
package com.rentalio.commons.renderClient.action

import com.rentalio.bookreader.views.audiobook.model.HDAudioBookModel

/** Bus actions of the audio/video book player. */
class ChapterChangeAction

class ChapterChangedAction

class NextChapterAction

/** Asks the player service to play other media; model is null for a video. */
class PlayMediaAction(
    val mediaUrl: String,
    val isOnline: Boolean,
    val imageUrl: String,
    val bookId: Long,
    val isAudio: Boolean,
    val model: HDAudioBookModel?
)
