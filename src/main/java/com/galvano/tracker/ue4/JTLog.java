/*
 * Gates Android logcat output behind one process-wide switch that starts off; each method formats
 * its message with String.format and logs it only while the switch is on.
 */
package com.galvano.tracker.ue4;

import android.util.Log;

public class JTLog {
    /**
     * Volatile so that a toggle made on one thread is seen by loggers on other threads.
     */
    private static volatile boolean DISABLED = true;

    public static void d(String tag, String format, Object... args) {
        if (!DISABLED) {
            // Formatting happens only when enabled, so a format string that does not match its
            // arguments throws only while logging is on.
            Log.d(tag, String.format(format, args));
        }
    }

    public static void disableLog() {
        DISABLED = true;
    }

    public static void e(String tag, String format, Object... args) {
        if (!DISABLED) {
            Log.e(tag, String.format(format, args));
        }
    }

    public static void e(Throwable throwable, String tag, String format, Object... args) {
        if (!DISABLED) {
            Log.e(tag, String.format(format, args), throwable);
        }
    }

    public static void enableLog() {
        DISABLED = false;
    }

    public static void i(String tag, String format, Object... args) {
        if (!DISABLED) {
            Log.i(tag, String.format(format, args));
        }
    }

    public static void v(String tag, String format, Object... args) {
        if (!DISABLED) {
            Log.v(tag, String.format(format, args));
        }
    }
}
