/*
 * Keeps a static SinkLogger wrapping a DebugLogger, both built with false, and exposes static
 * overloads named a and b; the two-argument a forwards to the four-argument form with a null
 * format and no arguments.
 */
package com.yandex.metrica.logger;

public final class StaticLogger {
    private static SinkLogger logger = new SinkLogger(new DebugLogger(false), false);

    public static void a(String tag, Throwable throwable) {
        a(tag, throwable, null);
    }

    public static void a(String tag, Throwable throwable, String format, Object... args) {
    }

    public static void a(String tag, String format, Object... args) {
    }

    public static void a(Throwable throwable, String format, Object... args) {
    }

    public static void b(String tag, String format, Object... args) {
    }
}
