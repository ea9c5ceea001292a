package com.yandex.metrica.logger;

import android.util.Log;

/**
 * Writes to the Android log under getTag(). The log, info, warning and error methods print only
 * while enabled, and the force methods print always.
 */
public abstract class BaseLogger {
    /**
     * This is volatile so that enable or disable on one thread is seen by logging calls on other
     * threads.
     */
    private volatile boolean enabled = false;

    public abstract String formatMessage(String str, Object[] objArr);

    public abstract String getTag();

    public abstract String getPrefix();

    public BaseLogger(boolean enable) {
        this.enabled = enable;
    }

    private static String nonNull(String s) {
        return s != null ? s : "";
    }

    private String withPrefix(String message) {
        return getPrefix() + nonNull(message);
    }

    public String getFallbackMessage() {
        return getPrefix();
    }

    public void enable() {
        this.enabled = true;
    }

    public void disable() {
        this.enabled = false;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isLogging() {
        return this.enabled;
    }

    public void info(String message) {
        log(Log.INFO, message);
    }

    public void info(String message, Object... args) {
        log(Log.INFO, message, args);
    }

    public void forceInfo(String message, Object... args) {
        Log.println(Log.INFO, getTag(), format(message, args));
    }

    public void warning(String message, Object... args) {
        log(Log.WARN, message, args);
    }

    public void warning(String message) {
        log(Log.WARN, message);
    }

    public void forceWarning(String message, Object... args) {
        Log.println(Log.WARN, getTag(), format(message, args));
    }

    public void error(String message) {
        log(Log.ERROR, message);
    }

    public void error(Throwable throwable, String message) {
        log(Log.ERROR, throwable, message);
    }

    public void forceError(Throwable throwable, String message, Object... args) {
        Log.println(Log.ERROR, getTag(), format(message, args) + "\n" + Log.getStackTraceString(throwable));
    }

    /**
     * Messages without arguments skip formatMessage, so a '%' in them is printed unchanged.
     */
    public void log(int priority, String message) {
        if (isEnabled()) {
            Log.println(priority, getTag(), withPrefix(message));
        }
    }

    /**
     * The prefix is added only when formatting succeeds; any exception, such as a bad format
     * pattern, yields getFallbackMessage instead.
     */
    private String format(String message, Object[] args) {
        try {
            message = getPrefix() + formatMessage(nonNull(message), args);
        } catch (Throwable th) {
            message = getFallbackMessage();
        }
        return message;
    }

    public void log(int priority, String message, Object... args) {
        if (isEnabled()) {
            Log.println(priority, getTag(), format(message, args));
        }
    }

    public void log(int priority, Throwable throwable, String message) {
        if (isEnabled()) {
            Log.println(priority, getTag(), withPrefix(message) + "\n" + Log.getStackTraceString(throwable));
        }
    }
}
