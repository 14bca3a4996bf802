/*
 * Exposes device queries and setup calls to the game engine. Each method logs through JTLog and
 * delegates to the JoypleTrackerLib singleton. Initialize first sets the JTLog switch, then maps
 * the log server number, parses the provider list, and initializes the library. Initialize and
 * GetDeviceUDID pass JoypleTrackerConfig.UEGameActivity as it stands, which is null until
 * something assigns it.
 */
package com.galvano.tracker.ue4.plugin;

import com.galvano.tracker.JoypleTrackerLib;
import com.galvano.tracker.ue4.JTLog;
import com.galvano.tracker.ue4.JoypleTrackerConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonPlugin {
    private static final String TAG = "[JoypleTrackerAuthPlugin] ";

    public String GetDeviceADID() {
        JTLog.d(TAG, "GetDeviceADID");
        return JoypleTrackerLib.getInstance().getDeviceADID();
    }

    public String GetDeviceModel() {
        JTLog.d(TAG, "GetDeviceModel");
        return JoypleTrackerLib.getInstance().getDeviceModel();
    }

    public String GetDeviceOsVersion() {
        JTLog.d(TAG, "GetDeviceOsVersion");
        return JoypleTrackerLib.getInstance().getDeviceOsVersion();
    }

    public String GetDeviceUDID() {
        JTLog.d(TAG, "GetDeviceUDID");
        return JoypleTrackerLib.getInstance().getDeviceUDID(JoypleTrackerConfig.UEGameActivity);
    }

    public void Initialize(int gameID, int marketID, int authTypeID, int gCode, String providers, int logServer, boolean enableLog) {
        // The switch is set first so that the Initialize debug line below already follows the new
        // setting.
        if (enableLog) {
            JTLog.enableLog();
        } else {
            JTLog.disableLog();
        }

        JTLog.d(TAG, "Initialize : gameID = %d, marketID = %d, authTypeID = %d, gCode = %d, providers = %s, JOYPLE_TRACKER_LOG_SERVER = %d, show_console_log = %s", gameID, marketID, authTypeID, gCode, providers, logServer, enableLog);

        // 1 selects QA, 2 selects REVIEW, and any other value, including 0 or a negative number,
        // stays LIVE.
        JoypleTrackerLib.JOYPLE_TRACKER_LOG_SERVER logServerType = JoypleTrackerLib.JOYPLE_TRACKER_LOG_SERVER.LIVE;
        if (logServer == 1) {
            logServerType = JoypleTrackerLib.JOYPLE_TRACKER_LOG_SERVER.QA;
        } else if (logServer == 2) {
            logServerType = JoypleTrackerLib.JOYPLE_TRACKER_LOG_SERVER.REVIEW;
        }

        ArrayList<JoypleTrackerLib.JOYPLE_TRACKER_SUPPORT> supportProviders = new ArrayList<>();
        try {
            // Expects a shape like {"provider":["NAME",...]}, where each string must exactly match
            // an enum constant name, since valueOf is case-sensitive.
            JSONObject jsonObject = new JSONObject(providers);
            JSONArray jsonArray = jsonObject.getJSONArray("provider");

            JTLog.d(TAG, "Providers json : %s", jsonArray);

            for (int i = 0; i < jsonArray.length(); i ++) {
                // An unknown name makes valueOf throw; this inner catch skips only that entry, so
                // the remaining providers are still added.
                try {
                    supportProviders.add(JoypleTrackerLib.JOYPLE_TRACKER_SUPPORT.valueOf(jsonArray.getString(i)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            // JSONException reaches here only from the constructor or getJSONArray, before
            // anything is added, so the library is still initialized but with an empty provider
            // list.
            JoypleTrackerLib.getInstance().initialize(JoypleTrackerConfig.UEGameActivity, gameID, marketID, authTypeID, gCode, supportProviders, logServerType, enableLog);
            return;
        }

        JoypleTrackerLib.getInstance().initialize(JoypleTrackerConfig.UEGameActivity, gameID, marketID, authTypeID, gCode, supportProviders, logServerType, enableLog);
    }

    /**
     * The text is passed through unchanged.
     */
    public void SetGameBulidVersion(String gameBuildVersion) {
        JTLog.d(TAG, "SetGameBulidVersion : gameBulidVersion = %s", gameBuildVersion);
        JoypleTrackerLib.getInstance().setGameBuildVersion(gameBuildVersion);
    }

    public void SetTrackerID(String trackerID) {
        JTLog.d(TAG, "SetTrackerID : trackerID = %s", trackerID);
        JoypleTrackerLib.getInstance().setTrackerID(trackerID);
    }
}
