/*
 * Text helpers for the loggers: format turns an object into its toString or null, stackTrace
 * captures a throwable's printed trace as a string, and isEmpty treats null and zero-length text
 * alike.
 */
package com.app.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Text helpers of the loggers. */
public final class LogUtil {
    private LogUtil() {
    }

    public static String format(Object message) {
        return message == null ? null : message.toString();
    }

    public static String stackTrace(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
