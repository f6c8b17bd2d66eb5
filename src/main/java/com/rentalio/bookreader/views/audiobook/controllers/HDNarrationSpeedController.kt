/*
 * Supplies the fixed speed and sleep-timer choices for the player's popups, and forwards the speed
 * popup's apply and cancel to the registered player. Both lists are built anew on each call, so a
 * caller may change its copy without affecting others.
 */
package com.rentalio.bookreader.views.audiobook.controllers

import android.content.Context
import com.rentalio.bookreader.views.audiobook.model.AudioNarrationSpeedModel
import com.rentalio.bookreader.views.audiobook.model.AudioSleepTimerModel

/** Narration speed and sleep timer choices of the player, and the speed popup's buttons. */
object HDNarrationSpeedController {
    /** Index 2 (1x) is the player's default speed. */
    fun getAudioNarrationSpeedList(ctx: Context): ArrayList<AudioNarrationSpeedModel> = arrayListOf(
        AudioNarrationSpeedModel("0.5x", 0.5f), AudioNarrationSpeedModel("0.75x", 0.75f),
        AudioNarrationSpeedModel("1x", 1f), AudioNarrationSpeedModel("1.25x", 1.25f),
        AudioNarrationSpeedModel("1.5x", 1.5f), AudioNarrationSpeedModel("2x", 2f)
    )

    /** Minutes of each preset; 0 turns the timer off and the last entry opens the custom picker. */
    fun getSleepTimerModeList(ctx: Context): ArrayList<AudioSleepTimerModel> = arrayListOf(
        AudioSleepTimerModel("Off", 0), AudioSleepTimerModel("15 minutes", 15),
        AudioSleepTimerModel("30 minutes", 30), AudioSleepTimerModel("45 minutes", 45),
        AudioSleepTimerModel("60 minutes", 60), AudioSleepTimerModel("Custom", -1)
    )

    /**
     * position indexes the list from getAudioNarrationSpeedList; for example, 4 is 1.5x.
     */
    fun applySpeed(position: Int) = HDKitabooAudioBookController.player.setAudioSpeed(position)

    /**
     * Tells the player that the speed popup was closed without applying a choice.
     */
    fun cancelSpeed() = HDKitabooAudioBookController.player.speedSetCancel()
}
