/*
 * Singleton Logger that keeps debug and log flags, both starting true. Of its log methods, only
 * logError produces output, printing the stack trace of the error it is given.
 */
package com.rentalio.commons.logging;

public class DefaultLogger implements Logger{
    private static DefaultLogger instance;
    private boolean debugEnabled = true;
    private boolean logEnabled = true;

    private DefaultLogger() {
        LogLevel logLevel = LogLevel.NONE;
    }

    public static DefaultLogger getInstance() {
        if (instance == null) {
            instance = new DefaultLogger();
        }
        return instance;
    }

    public void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public void logDebug(String tag, String message) {
    }

    public void logVerbose(String tag, String message) {
    }

    /**
     * A null error prints nothing; tag and message are not written.
     */
    public void logError(String tag, String message, Throwable error) {
        if (error != null) {
            error.printStackTrace();
        }
    }

    public void logInfo(String tag, String message) {
    }

    public void logWarning(String tag, String message) {
    }

    public void setLogLevel(Logger.LogLevel logLevel) {
    }
}
