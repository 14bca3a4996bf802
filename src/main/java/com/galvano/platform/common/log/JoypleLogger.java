/*
 * Writes to Android's log under one fixed tag, letting a call through only when the process-wide
 * level allows it. v needs Verbose, d needs DEBUG, and i, w and both e overloads need RELEASE, so
 * the default RELEASE drops v and d, and None drops everything. setLogLevel changes the level for
 * every later call.
 */
package com.galvano.platform.common.log;

import android.util.Log;

/**
 * The SDK's log output. Messages are format strings; they are formatted only when arguments are
 * given.
 */
public class JoypleLogger {
    private static final String TAG = "Joyple";
    private static LogLevel sLogLevel = LogLevel.RELEASE;

    public static void setLogLevel(LogLevel logLevel) {
        sLogLevel = logLevel;
    }

    public static LogLevel getLogLevel() {
        return sLogLevel;
    }

    private static boolean allows(LogLevel level) {
        // A call passes when its level is at or after the current one in declaration order.
        // Example: with DEBUG set (ordinal 1), d (1) and e (2) pass but v (0) does not.
        return sLogLevel.ordinal() <= level.ordinal();
    }

    private static String format(String message, Object... args) {
        // With no arguments the message is logged as it stands, so a bare '%' in it needs no
        // escaping; a null message is logged as the text "null".
        if (message == null || args == null || args.length == 0) {
            return String.valueOf(message);
        }
        try {
            return String.format(message, args);
        } catch (RuntimeException e) {
            return message;
        }
    }

    public static void v(String message, Object... args) {
        if (allows(LogLevel.Verbose)) Log.v(TAG, format(message, args));
    }

    public static void d(String message, Object... args) {
        if (allows(LogLevel.DEBUG)) Log.d(TAG, format(message, args));
    }

    public static void i(String message, Object... args) {
        if (allows(LogLevel.RELEASE)) Log.i(TAG, format(message, args));
    }

    public static void w(String message, Object... args) {
        if (allows(LogLevel.RELEASE)) Log.w(TAG, format(message, args));
    }

    public static void e(String message, Object... args) {
        if (allows(LogLevel.RELEASE)) Log.e(TAG, format(message, args));
    }

    public static void e(Throwable throwable, String message, Object... args) {
        // Log.e appends the throwable's stack trace to the message.
        if (allows(LogLevel.RELEASE)) Log.e(TAG, format(message, args), throwable);
    }
}
