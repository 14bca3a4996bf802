/*
 * Forwards game events from the engine to the JoypleTrackerLib singleton. TrackerEvent turns a
 * JSON object string into a key-value map before sending it. The other methods log their arguments
 * and pass them straight through, and no state is kept between calls.
 */
package com.galvano.tracker.ue4.plugin;

import com.galvano.tracker.JoypleTrackerLib;
import com.galvano.tracker.ue4.JTLog;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class EventPlugin {
    private static final String TAG = "[JoypleTrackerEventPlugin] ";

    public void TrackerEvent(String name, String values) {
        JTLog.d(TAG, "TrackerEvent : eventName = %s, values = %s", name, values);

        // If values is not a valid JSON object, the constructor throws before any key is copied,
        // and the event is still sent with this map left empty.
        HashMap<String, Object> data = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(values);

            // The map holds org.json values as they are: nested objects stay JSONObject, arrays
            // stay JSONArray, and JSON null becomes JSONObject.NULL.
            Iterator<String> iterator = jsonObject.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();

                JTLog.d(TAG, "key : %s, value : %s", key, jsonObject.get(key));
                data.put(key, jsonObject.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JoypleTrackerLib.getInstance().trackerEvent(name, data);
    }

    /**
     * All six values go to the library exactly as received, with no checks here.
     */
    public void TrackerEventChangeUserInfo(int worldID, String gameServerID, int gameUserLevel, String authUserKey, String gameUserKey, String gameSubUserKey) {
        JTLog.d(TAG, "TrackerEventChangeUserInfo : worldID = %d, gameServerID = %s, gameUserLevel = %d, authUserKey = %s, gameUserKey = %s, gameSubUserKey = %s", worldID, gameServerID, gameUserLevel, authUserKey, gameUserKey, gameSubUserKey);
        JoypleTrackerLib.getInstance().trackerEventChangeUserInfo(worldID, gameServerID, gameUserLevel, authUserKey, gameUserKey, gameSubUserKey);
    }

    public void TrackerEventGamePlayEnd() {
        JTLog.d(TAG, "TrackerEventGamePlayEnd");
        JoypleTrackerLib.getInstance().trackerEventGamePlayEnd();
    }

    public void TrackerEventGamePlayStart() {
        JTLog.d(TAG, "TrackerEventGamePlayStart");
        JoypleTrackerLib.getInstance().trackerEventGamePlayStart();
    }

    public void TrackerEventLogout() {
        JTLog.d(TAG, "TrackerEventLogout");
        JoypleTrackerLib.getInstance().trackerEventLogout();
    }
}
