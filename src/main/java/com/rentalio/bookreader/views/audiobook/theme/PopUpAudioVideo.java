/*
 * Holds one popup's colour strings: its texts and background, the speed list's selected and plain
 * rows, the cancel and main action buttons, and a delete button. Each button has text, border and
 * background colours.
 */
package com.rentalio.bookreader.views.audiobook.theme;

/** Colours of one popup: texts, check icon, list rows and its buttons. */
public class PopUpAudioVideo {
    public String titleTextColor, hintTextColor, inputTextColor, timeTextColor, background, checkIconColor,
            selectedSpeedTextColor, speedTextColor;
    public ActionButton actionButton;
    public ButtonColors deleteButton;

    public static class ActionButton {
        public ButtonColors cancel, main;
    }

    public static class ButtonColors {
        public String textColor, borderColor, background;

        public String getBackground() {
            return background;
        }
    }
}
