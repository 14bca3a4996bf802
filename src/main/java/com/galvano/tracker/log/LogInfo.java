/*
 * Builds the JSON record for one SDK call. A LogInfo holds an API ID, class and method names and
 * an optional data map, all set through its Builder. getJsonInfo combines these with values from
 * JoypleTrackerProperties and device details from DeviceInfoUtils. Each getJsonInfo call also
 * reads and increments a counter kept in SharedPreferences, so every instance shares that saved
 * state. Nested maps in the data become nested JSON objects.
 */
package com.galvano.tracker.log;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.galvano.tracker.JoypleTrackerProperties;
import com.galvano.tracker.utils.DeviceInfoUtils;
import com.galvano.tracker.utils.JoypleTrackerLog;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LogInfo {
    private int apiID;
    private String className;
    private String methodName;
    private Map<String, Object> data;

    private LogInfo(final Builder builder) {
        this.apiID = builder.apiID;
        this.className = builder.className;
        this.methodName = builder.methodName;
        this.data = builder.data;
    }

    /**
     * Any exception stops filling at that point, and the partly filled object is still returned.
     * With a null activity, app_id is left out and count is 0 and is not saved.
     */
    public JSONObject getJsonInfo(Activity activity) {
        JSONObject infoJson = new JSONObject();
        JSONObject deviceJson = new JSONObject();
        try {
            infoJson.put("project", "JoypleTracker");
            infoJson.put("market", JoypleTrackerProperties.getInstance().getObject("market_id"));
            infoJson.put("type", "aos");
            if(activity != null) {
                infoJson.put("app_id", activity.getPackageName());
            }
            infoJson.put("sdk_version", "1.8.0");
            infoJson.put("game_code", JoypleTrackerProperties.getInstance().getObject("game_id"));
            infoJson.put("class_name", className);
            infoJson.put("method_name", methodName);
            infoJson.put("api_id", apiID);

            deviceJson.put("udid", JoypleTrackerProperties.getInstance().getObject("device_id"));
            deviceJson.put("version", DeviceInfoUtils.getDeviceOSVersion());
            deviceJson.put("model", DeviceInfoUtils.getDeviceModel());
            deviceJson.put("name", DeviceInfoUtils.getDeviceModel());
            deviceJson.put("rooting", DeviceInfoUtils.isRooted()? 1 : 0);
            // The device object is stored as its JSON text, not as a nested JSON object.
            infoJson.put("device", deviceJson.toString());

            infoJson.put("create_date", DeviceInfoUtils.getCurrentLocalDate());

            // The record gets the count read before the increment. With 4 stored, this record gets
            // 4 and 5 is saved for the next call.
            int count = getDebugCount(activity);
            infoJson.put("count", count);
            setDebugCount(activity, ++count);

            if(data != null) {
                // This local shadows the field, which is why the next line reads this.data.
                JSONObject data = new JSONObject();
                mapToJSON(data, this.data);
                infoJson.put("data", data);
            }
        } catch (Exception e) {
            JoypleTrackerLog.i("getSendLogJSONObject::JSONException=" + e);
        }
        return infoJson;
    }

    /**
     * Copies each entry into json, recursing for values that are themselves Maps. Other values go
     * to JSONObject.put unchanged, so a null value leaves its key out. A JSONException ends the
     * loop but keeps the keys already copied.
     */
    private void mapToJSON(JSONObject json, Map<String, Object> map) {
        try {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                Object value = map.get(key);
                if(value instanceof Map) {
                    JSONObject object = new JSONObject();
                    mapToJSON(object, (Map<String, Object>) value);
                    json.put(key, object);
                }
                else
                    json.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private int getDebugCount(Context context) {
        if(context == null)
            return 0;
        // The file name and key must match setDebugCount.
        SharedPreferences preferences = context.getSharedPreferences("JoypleTracker", Context.MODE_PRIVATE);
        return preferences.getInt("DebugCount", 0);
    }

    /**
     * commit writes synchronously and returns only after the value has been stored.
     */
    private void setDebugCount(Context context, int count) {
        if(context == null)
            return;
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("JoypleTracker", Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt("DebugCount", count);
        preferencesEditor.commit();
    }


    public static class Builder {
        private int apiID;
        private String className;
        private String methodName;
        private Map<String, Object> data;

        /**
         * apiID and methodName are required. className and data stay null unless set, and a null
         * className leaves class_name out of the JSON.
         */
        public Builder(int apiID, String methodName) {
            this.apiID = apiID;
            this.methodName = methodName;
        }

        public Builder className(String className) {
            this.className = className;
            return this;
        }
        public Builder data(Map<String, Object> data) {
            this.data = data;
            return this;
        }

        public LogInfo build() {
            return new LogInfo(this);
        }
    }
}
