/*
 * Names the log sub-IDs and, for two of them, builds the JSON payload for a log. FUNNEL and ACCESS
 * override getTrackerLog. Each starts from getCommonLog, which fills shared game, market, device
 * and account fields from JoypleTrackerProperties and DeviceInfoUtils, then adds the log ID and
 * its own fields. The record is wrapped as the only element of a "logs" array. Every other
 * constant keeps the base getTrackerLog, which returns null, so callers must handle null.
 * valueOf(int) maps numeric IDs back to constants.
 */
package com.galvano.tracker.model;

import com.galvano.tracker.JoypleTrackerProperties;
import com.galvano.tracker.utils.DeviceInfoUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum JoypleTrackerDWLogSubID {
    FUNNEL(1) {
        @Override
        public JSONObject getTrackerLog(int trackerLogID, Map<Object, Object> data) throws JSONException {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            JSONObject logJson = super.getCommonLog();

            logJson.put("logid", trackerLogID);
            logJson.put("step_id", data.get("step_id"));
            logJson.put("step_name", data.get("step_name"));
            // array.put returns the array itself, so the result has the shape {"logs": [logJson]}.
            object.put("logs", array.put(0, logJson));

            return object;
        }
    },
    ACCESS(2) {
        @Override
        public JSONObject getTrackerLog(int trackerLogID, Map<Object, Object> data) throws JSONException {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            JSONObject logJson = super.getCommonLog();

            logJson.put("logid", trackerLogID);
            // Only access_type_id and play_seconds come from data. The world, server, auth and
            // game account fields come from JoypleTrackerProperties.
            logJson.put("access_type_id", data.get("access_type_id"));
            logJson.put("play_seconds", data.get("play_seconds"));
            logJson.put("world_id", JoypleTrackerProperties.getInstance().getObject("world_id"));
            logJson.put("server_name", JoypleTrackerProperties.getInstance().getObject("server_name"));
            logJson.put("auth_method_id", JoypleTrackerProperties.getInstance().getObject("auth_method_id"));
            logJson.put("auth_account_name", JoypleTrackerProperties.getInstance().getObject("auth_account_name"));
            logJson.put("game_account_name", JoypleTrackerProperties.getInstance().getObject("game_account_name"));
            logJson.put("game_user_level", JoypleTrackerProperties.getInstance().getObject("game_user_level"));
            logJson.put("game_sub_user_name", JoypleTrackerProperties.getInstance().getObject("game_sub_user_name"));

            object.put("logs", array.put(0, logJson));

            return object;
        }
    },
    PAYMENT(3),
    GOODS(4),
    CONTENTS(5),
    LEVELUP(6),
    ITEM(7),
    MEDIUM(8),
    UNKNOWN(999);


    private int logSubID;

    JoypleTrackerDWLogSubID(int logSubID) {
        this.logSubID = logSubID;
    }

    /**
     * The constant bodies reach this through super because they are nested in the enum. subid
     * comes from the constant the method runs on, for example 2 for ACCESS.
     */
    private JSONObject getCommonLog() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("subid", getLogSubID());
        object.put("ip", "");
        object.put("game_id", JoypleTrackerProperties.getInstance().getObject("game_id"));
        object.put("joyple_game_code", JoypleTrackerProperties.getInstance().getObject("joyple_game_code"));
        object.put("game_build_version", JoypleTrackerProperties.getInstance().getObject("game_build_version"));
        object.put("market_id", JoypleTrackerProperties.getInstance().getObject("market_id"));
        object.put("os_id", JoypleTrackerOS.AOS.getOS());
        object.put("os_version", DeviceInfoUtils.getDeviceOSVersion());
        object.put("device_id", JoypleTrackerProperties.getInstance().getObject("device_id"));
        object.put("device_model", DeviceInfoUtils.getDeviceModel());
        object.put("tracker_account_id", JoypleTrackerProperties.getInstance().getObject("tracker_account_id"));
        object.put("ad_id", JoypleTrackerProperties.getInstance().getObject("ad_id"));

        object.put("client_log_time", DeviceInfoUtils.getCurrentLocalDate());
        object.put("log_sdk_version", "1.8.0");
        object.put("app_id", JoypleTrackerProperties.getInstance().getObject("package_name"));

        return object;
    }

    /**
     * This default is used by constants without their own body and returns null, so PAYMENT
     * through UNKNOWN produce no record.
     */
    public JSONObject getTrackerLog(int trackerLogID, Map<Object, Object> data) throws JSONException {
        return null;
    }

    /**
     * Overloads the built-in valueOf(String). Any ID outside 1 to 8, such as 0 or 42, maps to
     * UNKNOWN.
     */
    public static JoypleTrackerDWLogSubID valueOf(int logSubID) {
        switch (logSubID) {
            case 1:
                return FUNNEL;
            case 2:
                return ACCESS;
            case 3:
                return PAYMENT;
            case 4:
                return GOODS;
            case 5:
                return CONTENTS;
            case 6:
                return LEVELUP;
            case 7:
                return ITEM;
            case 8:
                return MEDIUM;
            case 999:
            default:
                return UNKNOWN;
        }
    }

    public int getLogSubID() {
        return logSubID;
    }


}
