/*
 * Static holder for the Activity that the plugin classes pass to the tracker library.
 */
package com.galvano.tracker.ue4;

import android.app.Activity;

public class JoypleTrackerConfig {
    public static Activity UEGameActivity = null;
}
