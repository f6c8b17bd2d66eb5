/*
 * Immutable label and minutes pair. The custom choice in HDNarrationSpeedController uses -1, so
 * check for it before treating value as a length.
 */
package com.rentalio.bookreader.views.audiobook.model;

/** A sleep timer choice: its label and its length in minutes (0 turns the timer off). */
public class AudioSleepTimerModel {
    private final String mode;
    private final int value;

    public AudioSleepTimerModel(String mode, int value) {
        this.mode = mode;
        this.value = value;
    }

    public String getMode() {
        return mode;
    }

    public int getValue() {
        return value;
    }
}
