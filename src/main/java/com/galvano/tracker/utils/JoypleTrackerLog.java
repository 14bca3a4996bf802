package com.galvano.tracker.utils;

import android.util.Log;

/**
 * The tracker library's console log. Info lines print only while enabled (the enableLog flag of
 * initialize); errors always print.
 */
public class JoypleTrackerLog {
    private static final String TAG = "[JoypleTracker] ";
    private static volatile boolean ENABLED = false;

    public static void setEnabled(boolean enabled) {
        ENABLED = enabled;
    }

    /** The text is formatted only when arguments are given, so a message alone may hold '%'. */
    public static void i(String format, Object... args) {
        if (ENABLED) {
            Log.i(TAG, args.length == 0 ? format : String.format(format, args));
        }
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
