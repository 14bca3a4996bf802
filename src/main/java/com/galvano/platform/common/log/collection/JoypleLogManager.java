/*
 * Keeps one lazily built instance holding the application context and an error-log collection
 * level, which stays 1 until startWithLogLevel sets it.
 */
package com.galvano.platform.common.log.collection;

import android.content.Context;

/**
 * Keeps the error-log collection level that the key info response hands out.
 */
public class JoypleLogManager {
    /**
     * The holder class loads on the first getInstance call, so the instance is built then, exactly
     * once.
     */
    private static final class JoypleLogManagerHolder {
        static final JoypleLogManager INSTANCE = new JoypleLogManager();
    }

    public static JoypleLogManager getInstance() {
        return JoypleLogManagerHolder.INSTANCE;
    }

    private Context mContext;
    private int mLogLevel = 1;

    public void initialize(Context context) {
        // Keeps the application context, not an activity, so nothing is held past an activity's
        // life; context must not be null.
        mContext = context.getApplicationContext();
    }

    public void startWithLogLevel(int logLevel) {
        mLogLevel = logLevel;
    }

}
