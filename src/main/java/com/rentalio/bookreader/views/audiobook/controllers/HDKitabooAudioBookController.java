/*
 * Keeps the open book's session (user, book, version, token, media kind and content server) in
 * static fields. It routes calls from the player's controls in two directions: media actions go to
 * the registered player, and screen actions such as orientation, back and next or previous video
 * go to the host. register must run before any routed call, because player and host are read
 * without checks and are null until then. The state is process-wide, so a second register replaces
 * the first pair.
 */
package com.rentalio.bookreader.views.audiobook.controllers;

import com.rentalio.bookreader.views.audiobook.CustomAudioBookPlayers;
import com.rentalio.customui.datamodel.BookMarkVO;

import java.util.ArrayList;

/**
 * Static bridge between the player view, its fragments and the host screen. The host registers
 * the player and itself (for what only a host can do: back, orientation, video navigation) and
 * sets the session of the open book.
 */
public class HDKitabooAudioBookController {

    /** Sleep timer events that the player reports to the host. */
    public interface OnSleepTimerSetListener {
        void onSleepTimeSetError();

        void isTimeSet(boolean set);

        void timeInMillis(long millisLeft);
    }

    /** What only the host screen can do for the player. */
    public interface Host {
        void backButtonPressed();

        void setLandScapeMode();

        void setLandReqMode();

        void setPortMode();

        void setLandHalfMode();

        void setZoomInOutStatus(boolean zoomed);

        void updateMediaAspectRatio(int height, int width);

        void playNextVideo();

        void playPreviousVideo();
    }

    /**
     * The session fields are public and are written directly by the host; the getters below only
     * read them.
     */
    public static long userId;
    public static long bookID;
    /**
     * bookVersion and userToken start empty rather than null, so their getters return a string
     * before the host sets them.
     */
    public static String bookVersion = "";
    public static String userToken = "";
    /**
     * Defaults to audio until the host sets it for a video book.
     */
    public static boolean isAudio = true;
    public static String contentServerUrls;
    /**
     * Package-private so the other controllers in this package reach the player directly.
     */
    static CustomAudioBookPlayers player;
    private static Host host;

    public static void register(CustomAudioBookPlayers audioBookPlayer, Host bookHost) {
        player = audioBookPlayer;
        host = bookHost;
    }

    public static long getUserId() {
        return userId;
    }

    public static long getBookID() {
        return bookID;
    }

    public static String getBookVersions() {
        return bookVersion;
    }

    public static String getUserToken() {
        return userToken;
    }

    public static void setContentServerUrl(String url) {
        contentServerUrls = url;
    }

    /** Keeps the bookmarks where the chapters and bookmarks lists read them. */
    public static void initAllBookMarks(ArrayList<BookMarkVO> list) {
        // A null list is replaced by an empty one, so readers get an empty list instead of null. A
        // non-null list is stored as given, without a copy.
        HDAudioTOCController.bookMarkData = list != null ? list : new ArrayList<>();
    }

    public static void changeAudioLanguage(int pos) {
        player.changeAudio(pos);
    }

    public static void changeQuality(int pos) {
        player.changeMediaQuality(pos);
    }

    public static void changeSubtitle(int pos) {
        player.changeSubTitle(pos);
    }

    /**
     * Goes to the host because resizing the video surface is a screen concern; height comes before
     * width.
     */
    public static void updateMediaAspectRatio(int height, int width) {
        host.updateMediaAspectRatio(height, width);
    }

    /**
     * seconds is the seek bar's value, and fromUser tells the player whether the user dragged it.
     */
    public static void audioSeekBarDragged(int seconds, boolean fromUser) {
        player.doProgressChange(seconds, fromUser);
    }

    public static void setLandScapeMode() {
        host.setLandScapeMode();
    }

    public static void setLandReqMode() {
        host.setLandReqMode();
    }

    public static void setZoomInOutStatus(boolean zoomed) {
        host.setZoomInOutStatus(zoomed);
    }

    public static void setPortMode() {
        host.setPortMode();
    }

    public static void setLandHalfMode() {
        host.setLandHalfMode();
    }

    public static void playAndPause() {
        player.playPause();
    }

    public static void rewind() {
        player.rewindChapter();
    }

    public static void forward() {
        player.forwardChapter();
    }

    public static void playNextChapter() {
        player.nextChapter();
    }

    public static void playPreviousChapter() {
        player.previousChapter();
    }

    public static void playPreviousVideo() {
        host.playPreviousVideo();
    }

    public static void playNextVideo() {
        host.playNextVideo();
    }

    public static void onOffSubtitle(boolean on) {
        player.onOffSubtitle(on);
    }

    public static void backButtonPressed() {
        host.backButtonPressed();
    }
}
