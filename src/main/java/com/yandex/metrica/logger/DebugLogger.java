/*
 * Formats debug log lines as the thread id, the calling class and method, and the message, under a
 * fixed tag with an empty prefix. Arguments are applied with the US locale only when some are
 * given, so a message that contains % passes through unchanged when there are none.
 */
package com.yandex.metrica.logger;

import java.util.Locale;

public class DebugLogger extends BaseLogger {
    public DebugLogger(boolean value) {
        super(value);
    }

    @Override
    public String formatMessage(String message, Object[] args) {
        if (args != null && args.length != 0) {
            message = String.format(Locale.US, message, args);
        }
        // A new Throwable captures the current call stack, which the loop below searches for the
        // first frame outside the logger.
        StackTraceElement[] stacktrace = new Throwable().fillInStackTrace().getStackTrace();
        String caller = "<unknown>";
        // Skip the logger's own frames to find the calling class and method
        for (int i = 5; i < stacktrace.length; i++) {
            // Frames of any class in LOGGER_CLASSES are passed over as well; if no frame remains,
            // caller stays "<unknown>".
            if (!SinkLogger.LOGGER_CLASSES.contains(stacktrace[i].getClassName())) {
                String className = stacktrace[i].getClassName();
                // Example: a frame in com.example.Foo$Bar.run yields Bar.run, since the package is
                // cut at the last '.' and the outer class at the last '$'.
                className = className.substring(className.lastIndexOf('.') + 1);
                caller = new StringBuilder(className.substring(className.lastIndexOf('$') + 1)).append(".").append(stacktrace[i].getMethodName()).toString();
                break;
            }
        }
        // Example output: "[12] Bar.run: message", where 12 is the current thread's id.
        return String.format(Locale.US, "[%d] %s: %s", new Object[]{Long.valueOf(Thread.currentThread().getId()), caller, message});
    }

    @Override
    public String getPrefix() {
        return "";
    }

    @Override
    public String getTag() {
        return "AppMetricaDebug";
    }
}
