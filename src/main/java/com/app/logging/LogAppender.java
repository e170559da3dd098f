package com.app.logging;

/** A destination of log lines: MultiLogger hands each line to every appender that takes it. */
public interface LogAppender {
    boolean isLoggable(int priority, String tag);

    void log(int priority, String tag, String msg);
}
