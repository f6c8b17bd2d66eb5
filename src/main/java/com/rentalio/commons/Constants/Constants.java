/*
 * Keeps the book storage location in mutable statics. The books root path is empty until set, and
 * setRootFolder changes the folder name for all later readers.
 */
package com.rentalio.commons.Constants;

/** Where the SDK keeps its books: the root folder name and the books root path. */
public class Constants {
    public static String ALLBOOKROOTPATH = "";
    private static String rootFolder = "KitabooSDK";

    public static String getROOTFOLDER() {
        return rootFolder;
    }

    public static void setRootFolder(String path) {
        rootFolder = path;
    }
}
