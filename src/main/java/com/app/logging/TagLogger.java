package com.app.logging;

import android.util.Log;

/** The app's tagged logger: TagLogger.tag(tag) then debug, info or log; lines go to logcat. */
public final class TagLogger {
    private static final MultiLogger LOGGER = new MultiLogger();

    static {
        LOGGER.addAppender(new LogAppender() {
            public boolean isLoggable(int priority, String tag) {
                return true;
            }

            public void log(int priority, String tag, String msg) {
                Log.println(priority, tag == null ? "app" : tag, msg);
            }
        });
    }

    private TagLogger() {
    }

    public static Logger tag(String tag) {
        return LOGGER.tag(tag);
    }
}
