/*
 * Logger contract with a static accessor that returns the DefaultLogger singleton, and a LogLevel
 * enum whose toString gives its lowercase label.
 */
package com.rentalio.commons.logging;

public interface Logger {

    static Logger getInstance() {
        return DefaultLogger.getInstance();
    }

    void logVerbose(String tag, String message);

    enum LogLevel {
        NONE("none"),
        VERBOSE("verbose");

        private String label;

        LogLevel(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
