/*
 * AudioBookChaptersAdapter parses titleColor and timeColor on every bind.
 */
package com.rentalio.bookreader.views.audiobook.theme;

/** Colours of the chapters and bookmarks lists. */
public class Sidepanel {
    public String titleColor, timeColor, deleteIconColor;
}
