/*
 * Declares a taggable logging API whose generic log call forwards to info.
 */
package com.app.logging;

public interface Logger {
    Logger tag(String tag);
    void debug(Object message);
    void info(String message, Object... args);

    default void log(String message, Object... args) {
        info(message, args);
    }
}
