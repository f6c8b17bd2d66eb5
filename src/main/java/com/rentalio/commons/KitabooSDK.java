/*
 * Static entry point that keeps the application, client id and theme state, and writes service
 * URLs and book paths into shared static constants. initializeSDK must run first: it creates the
 * theme parser and stores the application that getRootFolderPath and setTheme rely on. It
 * registers the model only when a client id is given, then sets the book root to the root folder
 * under external files. setTheme parses a theme file and registers the model again, so the model
 * holds the new settings.
 */
package com.rentalio.commons;

import android.app.Application;

import com.rentalio.commons.Constants.Constants;
import com.rentalio.commons.logging.DefaultLogger;
import com.rentalio.commons.logging.Logger;
import com.rentalio.customui.playerTheme.ThemeParser;
import com.rentalio.customui.playerTheme.ThemeUserSettingVo;
import com.rentalio.service.serviceconstant.ServiceConstant;

import java.io.File;

public class KitabooSDK {

    static Application context;
    static String mclientID;

    static ThemeUserSettingVo themeUserSettingVo;
    static ThemeParser themeParser;
    static String themefilepath;
    /**
     * Creates the directory tree when it is missing and returns the path.
     * Constants.getROOTFOLDER() is read at call time, so the folder in effect when initializeSDK
     * runs decides ALLBOOKROOTPATH.
     */
    private static String getRootFolderPath() {
        File path_ = new File(context.getExternalFilesDir("") + "/" + Constants.getROOTFOLDER());
        if (!path_.exists()) {
            path_.mkdirs();
        }
        return context.getExternalFilesDir("") + "/" + Constants.getROOTFOLDER();
    }

    public static void initializeSDK(Application application, String clientID) {
        // Checked before any field is assigned, so a rejected call leaves earlier state as it was.
        if (application == null) throw new IllegalArgumentException("Context can not be null");

        themeParser=new ThemeParser();
        context = application;
        mclientID = clientID;

        // With a null clientID the model gets no context or preferences until setTheme calls
        // initializeModel.
        if (clientID != null ){
            KitabooSDK.initializeModel(application, clientID);
        }
        setProjectBookPath(getRootFolderPath());
    }

    public static void logEnable(boolean enabled) {
        DefaultLogger.getInstance().setLogEnabled(enabled);
    }

    public static void logEnable(boolean enabled, Logger.LogLevel level) {
        DefaultLogger.getInstance().setLogEnabled(enabled);
        DefaultLogger.getInstance().setLogLevel(level);
    }

    public static void setApplicationDetails(String appName, String appVr) {
        KitabooSDKModel.getInstance().setAppName(appName);
        KitabooSDKModel.getInstance().setAppVr(appVr);
    }

    /**
     * These URL setters overwrite static fields shared by the whole process, so the last call
     * wins.
     */
    public static void setContentServiceUrl(String url) {
        ServiceConstant.SERVICE_AUTH_CONTENT_ROOT = url;
    }

    public static void setDownloadUrlForOnline(String url) {
        ServiceConstant.SERVICE_GET_MEDIA_URL_ROOT = url;
    }

    public static void setProjectBookPath(String path) {
        Constants.ALLBOOKROOTPATH = path;
    }

    public static void setRootFolder(String path) {
        Constants.setRootFolder(path);
    }

    public static void setServiceUrl(String url) {

        ServiceConstant.SERVICE_SERVER_ROOT = url;
    }

    /**
     * Needs initializeSDK first, because themeParser and context are only set there.
     */
    public static void setTheme(String filepath) {
        themefilepath=filepath;
        themeUserSettingVo = themeParser.setDefaultThemeColor(context,filepath);
        initializeModel(context, mclientID);

    }
    /**
     * The context is registered first because that call creates the preferences the model's user
     * setters write to. From initializeSDK the theme passed on is null unless setTheme ran
     * earlier.
     */
    private static void initializeModel(Application context, String clientID) {
        KitabooSDKModel.getInstance().registerApplicationContext(context);
        KitabooSDKModel.getInstance().setClientID(clientID);
        KitabooSDKModel.setThemeUserSettingVo(themeUserSettingVo);
        KitabooSDKModel.getInstance().initializeRequestQueue();
    }

    public static void logDebug(String text) {
    }

    public static ThemeUserSettingVo getThemeUserSettingVo(){
        return themeUserSettingVo;
    }
}
