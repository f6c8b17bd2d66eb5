/*
 * Holds static state that the host fills before the chapters and bookmarks lists are shown, and
 * forwards their taps to the player kept by HDKitabooAudioBookController. The lists read theme,
 * typeface and data straight from these fields, so the host must set them first. Each forwarding
 * call reads the player without a check, so it needs register to have run.
 */
package com.rentalio.bookreader.views.audiobook.controllers;

import android.graphics.Typeface;

import com.rentalio.bookreader.views.audiobook.model.Content;
import com.rentalio.bookreader.views.audiobook.model.TocItem;
import com.rentalio.bookreader.views.audiobook.theme.AllPopups;
import com.rentalio.bookreader.views.audiobook.theme.Sidepanel;
import com.rentalio.customui.datamodel.BookMarkVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridge between the chapters and bookmarks fragments and the player: the data and theme the host
 * sets for them, and their taps forwarded to the player registered with HDKitabooAudioBookController.
 */
public class HDAudioTOCController {
    public static Sidepanel theme;
    public static List<TocItem> audioChapterData = new ArrayList<>();
    public static List<Content> videoChapterData = new ArrayList<>();
    public static Typeface typeface;
    public static AllPopups allPopUpTheme;
    /**
     * Package-private and replaced by initAllBookMarks. The getter hands out this same list, so a
     * change made through it is seen by every reader.
     */
    static ArrayList<BookMarkVO> bookMarkData = new ArrayList<>();
    public static Sidepanel getTheme() {
        return theme;
    }

    public static ArrayList<BookMarkVO> getBookMArkData() {
        return bookMarkData;
    }

    public static AllPopups getAllPopUpTheme() {
        return allPopUpTheme;
    }

    public static void playBookMark(BookMarkVO bookMark) {
        HDKitabooAudioBookController.player.playBookMark(bookMark);
    }

    public static void deleteBookMark(BookMarkVO bookMark) {
        HDKitabooAudioBookController.player.deleteBookMark(bookMark);
    }

    /**
     * The chapter, its row and selected go to the player unchanged.
     */
    public static void playPause(TocItem content, int position, boolean selected) {
        HDKitabooAudioBookController.player.tapOnPlayPause(content, position, selected);
    }

    public static void playPauseVideoFromToC(Content content, int position, boolean selected) {
        HDKitabooAudioBookController.player.tapOnVideoPlayPause(content, position, selected);
    }
}
