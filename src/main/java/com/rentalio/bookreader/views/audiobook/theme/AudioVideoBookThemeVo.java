/*
 * Nests the player's colour strings the way the theme file lays them out: slider, on-video
 * controls and popups under one player object. Every field is public and starts null, so any part
 * the parser does not fill stays null.
 */
package com.rentalio.bookreader.views.audiobook.theme;

/** Colours of the audio/video book player, filled from the theme file by ThemeParser. */
public class AudioVideoBookThemeVo {
    public AudioVideoBookPlayer audioVideoBookPlayer;

    public AudioVideoBookPlayer getAudioVideoBookPlayer() {
        return audioVideoBookPlayer;
    }

    public static class AudioVideoBookPlayer {
        public AudioVideoSlider audioVideoSlider;
        public OnVideoPlayer onVideoPlayer;
        /**
         * allPopups has no getter and is read directly as a field.
         */
        public AllPopups allPopups;

        public AudioVideoSlider getAudioVideoSlider() {
            return audioVideoSlider;
        }

        public OnVideoPlayer getOnVideoPlayer() {
            return onVideoPlayer;
        }
    }

    public static class AudioVideoSlider {
        public String sliderColor, defaultTimetextColor, currentTimetextColor, chapterTitleColor, chapterCountTextColor,
                navigationArrowColor, disabledNavigationArrowColor, selectedIconColor, iconColor, selectedIconBg;

        public String getIconColor() {
            return iconColor;
        }

        public String getSelectedIconBg() {
            return selectedIconBg;
        }
    }

    public static class OnVideoPlayer {
        public String iconsColor, textColor;

        public String getIconsColor() {
            return iconsColor;
        }
    }
}
