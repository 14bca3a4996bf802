/*
 * Maps the orientation number the server sends to an ActivityInfo constant. Each value uses a
 * sensor-based constant, so portrait and landscape may still turn to their reverse direction.
 */
package com.galvano.platform.common.internal;

import android.content.pm.ActivityInfo;

/**
 * The screen orientation the server asks for its web views (0 auto, 1 portrait, 2 landscape).
 */
public enum JoypleScreenOrientation {
    AUTO(0, ActivityInfo.SCREEN_ORIENTATION_SENSOR),
    PORTRAIT(1, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT),
    LANDSCAPE(2, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

    private final int mJoypleScreenValue;
    private final int mAndroidScreenValue;

    JoypleScreenOrientation(int joypleScreenValue, int androidScreenValue) {
        mJoypleScreenValue = joypleScreenValue;
        mAndroidScreenValue = androidScreenValue;
    }

    /** An unknown value gives AUTO. */
    public static JoypleScreenOrientation findByJoypleScreenValue(int value) {
        // Linear scan over the three constants, e.g. 2 gives LANDSCAPE and 7 falls through to
        // AUTO.
        for (JoypleScreenOrientation orientation : values()) {
            if (orientation.mJoypleScreenValue == value) {
                return orientation;
            }
        }
        return AUTO;
    }

    /**
     * An ActivityInfo constant, suitable for Activity.setRequestedOrientation.
     */
    public int getAndroidScreenValue() {
        return mAndroidScreenValue;
    }
}
