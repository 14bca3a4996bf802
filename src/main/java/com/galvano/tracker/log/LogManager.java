/*
 * Keeps a single lazily created LogManager. Its sendLog reads the PowerDebug property and writes
 * whether power debug is on or off.
 */
package com.galvano.tracker.log;

import android.app.Activity;

import com.galvano.tracker.JoypleTrackerProperties;
import com.galvano.tracker.utils.JoypleTrackerLog;

public class LogManager {
    public static final String JOYPLE_TRACKER_LOG_URI = "https://sdk-deploy.example" + "/debug/save";

    private static LogManager INSTANCE;
    public static LogManager getInstance() {
        if(INSTANCE == null)
            INSTANCE = new LogManager();
        return INSTANCE;
    }

    public void sendLog(Activity activity, LogInfo info) {
        boolean isPowerDebug = false;
        try {
            // Only the text "true", in any letter case, turns the flag on. If the property cannot
            // be read or converted, the exception is swallowed and the flag stays false.
            isPowerDebug = Boolean.valueOf(JoypleTrackerProperties.getInstance().getObject("PowerDebug").toString());
        } catch (Exception e) { }

        if(isPowerDebug == false) {
            JoypleTrackerLog.i("Joyple Power Debug Off");
            return;
        }
        JoypleTrackerLog.i("Joyple Power Debug On!!!");
    }
}
