/*
 * Plain mutable bookmark record, read and written through getters and setters; its fields default
 * to zero, false and null until set. currentTime feeds the seek bar's tick marks and must use the
 * same scale as the bar's max. mode and syncStatus track the bookmark's state for syncing.
 */
package com.rentalio.customui.datamodel;

/** A bookmark of an audio or video book, as saved in the database and synced to the server. */
public class BookMarkVO {
    private int currentTime;
    private String bookmarkTitle;
    private String chaptername;
    private String fileName;
    private String dateTime;
    private String mode;
    private String folioID;
    private int bookmarkPageID;
    private boolean syncStatus;
    private long localID;

    /** Position of the bookmark in whole seconds. */
    public int getCurrentTime() { return currentTime; }
    /**
     * AudioBookSeekBar uses this value unscaled against its max; for example, 90 places a tick a
     * quarter of the way along a bar with max 360.
     */
    public void setCurrentTime(int currentTime) { this.currentTime = currentTime; }
    public String getBookmarkTitle() { return bookmarkTitle; }
    public void setBookmarkTitle(String bookmarkTitle) { this.bookmarkTitle = bookmarkTitle; }
    public String getChaptername() { return chaptername; }
    public void setChaptername(String chaptername) { this.chaptername = chaptername; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getDateTime() { return dateTime; }
    public void setDateTime(String dateTime) { this.dateTime = dateTime; }
    /** "N" new, "D" deleted. */
    public String getMode() { return mode; }
    /**
     * Accepts any string; nothing here checks that it is N or D.
     */
    public void setMode(String mode) { this.mode = mode; }
    public String getFolioID() { return folioID; }
    public void setFolioID(String folioID) { this.folioID = folioID; }
    public int getBookmarkPageID() { return bookmarkPageID; }
    public void setBookmarkPageID(int bookmarkPageID) { this.bookmarkPageID = bookmarkPageID; }
    public boolean isSyncStatus() { return syncStatus; }
    public void setSyncStatus(boolean syncStatus) { this.syncStatus = syncStatus; }
    public long getLocalID() { return localID; }
    public void setLocalID(long localID) { this.localID = localID; }
}
