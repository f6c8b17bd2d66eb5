/*
 * Maps each player button to one character of the icon font. The icon appears only when that font
 * is the TextView's typeface, as the chapters list sets it. The chapters list picks between the
 * play and pause entries from the play state.
 */
package com.rentalio.commons.Constants

/** Glyphs of the player's icon font (assets, R.string.kitaboo_font_file_name) shown on its buttons. */
object PlayerUIConstants {
    const val AUDIO_BOOK_PREV_CHAPTER = "\u04b0"
    const val AUDIO_BOOK_NEXT_CHAPTER = "\u04b1"
    const val ONLINE_VIDIEO_PLAY_IC_TEXT = "\u04b2"
    const val DOWNLOAD_PAUSE_IC_TEXT = "\u04b3"
    const val CC_SUBTITLE_VIDEO_IC_TEXT = "\u04b5"
    const val CC_SUBTITLE_VIDEO_IC_TEXT_FILL = "\u04b6"
    const val CC_SUBTITLE__1_VIDEO_IC_TEXT = "\u04b7"
    const val LANGUAGE_IC_TEXT = "\u04b9"
    const val QUALITY_VIDEO_IC_TEXT = "\u04ba"
    const val TB_MENU_ICON = "\u04bb"
    const val PREV_VIDEO_PLAY_IC_TEXT = "\u04bd"
    const val NEXT_VIDEO_PLAY_IC_TEXT = "\u04be"
    const val SOUND_ON = "\u04bf"
    const val SOUND_OFF = "\u04c0"
}
