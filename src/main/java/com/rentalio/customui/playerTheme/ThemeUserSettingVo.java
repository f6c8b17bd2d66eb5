/*
 * ThemeParser fills these fields from the JSON members of the same names; a member the file lacks
 * leaves its field null.
 */
package com.rentalio.customui.playerTheme;

import com.rentalio.bookreader.views.audiobook.theme.AllPopups;
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo;
import com.rentalio.bookreader.views.audiobook.theme.Sidepanel;

/** The user's theme, read from the theme file: the player, side panel and popup colours. */
public class ThemeUserSettingVo {
    public AudioVideoBookThemeVo audioVideoBookTheme;
    public Sidepanel sidepanel;
    public AllPopups allPopups;
}
