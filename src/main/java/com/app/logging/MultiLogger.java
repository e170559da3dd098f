/*
 * Sends each log call to every registered appender that accepts its priority and tag. A tag set
 * through tag() is stored per thread and used by the next debug or info call on that thread, which
 * then clears it. The message is formatted, and dispatch then appends any throwable's stack trace
 * and swaps empty text for a placeholder. Appenders are walked under the instance lock.
 */
package com.app.logging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class MultiLogger implements Logger {
    private final ThreadLocal<String> tagLocal = new ThreadLocal<>();
    private final List<LogAppender> appenders = new ArrayList<>();

    void addAppender(LogAppender appender) {
        appenders.add(appender);
    }

    public Logger tag(String tag) {
        if (tag != null) {
            // A null tag leaves any tag already waiting on this thread in place.
            this.tagLocal.set(tag);
        }
        return this;
    }

    public void debug(Object message) {
        String msg = LogUtil.format(message);
        // Debug passes priority 3 and info passes 4; each appender's isLoggable decides on these
        // values together with the tag.
        this.dispatchFormatted(3, null, msg);
    }

    public void info(String message, Object... args) {
        this.dispatchFormatted(4, null, message, args);
    }

    public synchronized void dispatch(int priority, String tag, String message, Throwable t) {
        String finalMessage = message;
        if (t != null && message != null) {
            finalMessage = message + " : " + LogUtil.stackTrace(t);
        }

        if (t != null && finalMessage == null) {
            finalMessage = LogUtil.stackTrace(t);
        }

        // Any text that LogUtil.isEmpty rejects is replaced with a fixed placeholder, so appenders
        // always get some text.
        if (LogUtil.isEmpty(finalMessage)) {
            finalMessage = "Empty/NULL log message";
        }

        Iterator iterator = this.appenders.iterator();

        while(iterator.hasNext()) {
            LogAppender appender = (LogAppender)iterator.next();
            if (appender.isLoggable(priority, tag)) {
                appender.log(priority, tag, finalMessage);
            }
        }
    }

    /**
     * This holds the same monitor as dispatch; Java monitors are reentrant, so the nested dispatch
     * call does not block.
     */
    private synchronized void dispatchFormatted(int priority, Throwable t, String message, Object... args) {
        String tag = this.takeTag();
        String finalMessage = this.formatMessage(message, args);
        this.dispatch(priority, tag, finalMessage, t);
    }

    // Returns the one-shot tag set for the current thread and clears it.
    private String takeTag() {
        String tag = tagLocal.get();
        if (tag != null) {
            tagLocal.remove();
        } else {
            tag = null;
        }

        return tag;
    }

    private String formatMessage(String message, Object... args) {
        // With no args the message is returned as is, so a literal % in a plain message never goes
        // through String.format.
        return args != null && args.length != 0 ? String.format(message, args) : message;
    }
}
