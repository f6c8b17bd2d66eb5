/*
 * Wraps the single colour set that every player popup uses.
 */
package com.rentalio.bookreader.views.audiobook.theme;

/** Colours of the player's popups and dialogs. */
public class AllPopups {
    public PopUpAudioVideo popup;
}
