/*
 * Builds a reply for the native side and sends it as a JSON string through a native method. A
 * Builder collects the callback id, status, keep-callback flag, method name, error fields, log tag
 * and response data, given as a JSONObject, a Map or both. build() copies these into an instance
 * whose SendUE4Message() assembles {status, method_name, callback_id, is_keep_callback,
 * result:{data, error:{error_code, error_message}}}. CreateDefaultSendObjectBuilder derives the
 * status and error fields from a JoypleResult. mapToJSON converts nested maps and lists before
 * sending.
 */
package com.galvano.platform.ue4;

import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UE4SendObject {
    private String mCallbackId;
    private Integer mStatus;
    private boolean mbIsKeepCallback;
    private String mMethodName;

    private Integer mErrorCode;
    private String mErrorMessage;

    private JSONObject mResponseDataJSON;
    private Map<String, Object> mResponseDataMap;

    private String mLogTag;

    private UE4SendObject(Builder builder) {
        this.mCallbackId = builder.mCallbackId;
        this.mStatus = builder.mStatus;
        this.mbIsKeepCallback = builder.mbIsKeepCallback;
        this.mMethodName = builder.mMethodName;

        this.mErrorCode = builder.mErrorCode;
        // An error code of 0 means no error here, so it becomes null. JSONObject.put with a null
        // value stores nothing, so error_code is left out of the sent error object.
        if(this.mErrorCode != null && this.mErrorCode == 0) {
            this.mErrorCode = null;
        }
        this.mErrorMessage = builder.mErrorMessage;

        this.mResponseDataJSON = builder.mResponseDataJSON;
        this.mResponseDataMap = builder.mResponseDataMap;

        this.mLogTag = builder.mLogTag;
    }

    public static Builder CreateDefaultSendObjectBuilder(String callbackID, String methodName, JoypleResult result) {
        // Status is 1 on success and 0 otherwise. The error code and message are copied even on
        // success, and the constructor then drops a code of 0. No log tag is set, so the send log
        // prints "null" as its tag.
        int status = 0;
        if (result.isSuccess()) {
            status = 1;
        }
        Builder builder = new Builder(callbackID, status);
        builder.methodName(methodName);
        builder.errorCode(result.getErrorCode());
        builder.errorMessage(result.getErrorMessage());

        return builder;
    }

    /**
     * Copies each map entry into json, recursing into nested maps and turning lists into a
     * JSONArray. List elements are put as they are, so a map inside a list is not converted. A
     * JSONException stops the loop at the failing key and keeps the entries already copied. The
     * unchecked casts assume String keys.
     */
    private void mapToJSON(JSONObject json, Map<String, Object> map) {

        Iterator<String> iterator = map.keySet().iterator();

        try {
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = map.get(key);

                if (value instanceof java.util.Map<?, ?>) {

                    JSONObject send_json = new JSONObject();
                    mapToJSON(send_json, (Map<String, Object>) value);
                    value  = send_json;

                } else if (value instanceof java.util.List) {
                    JSONArray send_array = new JSONArray();
                    for (Object obj : (List<Object>) value) {
                        send_array.put(obj);
                    }
                    value = send_array;
                }

                json.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Map entries are merged into the JSON response data. When both were given, a map key
     * overwrites an equal JSON key. A JSONException is only logged, and the partly filled object
     * is still sent.
     */
    public void SendUE4Message() {

        JSONObject resultJSON = new JSONObject();
        JSONObject errorJSON  = new JSONObject();
        JSONObject objectJSON = new JSONObject();

        do {
            try {

                // Storing the new object means data is always present, as {} when nothing was
                // given. getResponseData also returns it after a send. A JSONObject passed to the
                // builder is the same object mapToJSON later writes into.
                if (mResponseDataJSON == null) {
                    mResponseDataJSON = new JSONObject();
                }

                errorJSON.put("error_code", mErrorCode);
                errorJSON.put("error_message", mErrorMessage);

                if (mResponseDataMap != null) {
                    mapToJSON(mResponseDataJSON, mResponseDataMap);
                }

                resultJSON.put("data", mResponseDataJSON);
                resultJSON.put("error", errorJSON);

                objectJSON.put("status", mStatus);
                objectJSON.put("method_name", mMethodName);
                objectJSON.put("callback_id", mCallbackId);
                objectJSON.put("is_keep_callback", mbIsKeepCallback);
                objectJSON.put("result", resultJSON);

            } catch (JSONException e) {
                JoypleLogger.d(mLogTag + " JSONException = %s", e.getMessage());
            }
        } while (false);

        // mLogTag is null unless logTag() was called, in which case the message starts with
        // "null".
        JoypleLogger.d(mLogTag + " " + mMethodName + " callback + " + objectJSON.toString());
        nativeRequestJoypleResult(objectJSON.toString());
    }

    public String getCallbackId() { return mCallbackId; }

    public Integer getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getLogTag() {
        return mLogTag;
    }

    public String getMethodName() {
        return mMethodName;
    }

    public JSONObject getResponseData() {
        return mResponseDataJSON;
    }

    public Integer getStatus() {
        return mStatus;
    }

    /**
     * Callback id, status and keep-callback flag are fixed by the constructor, and the
     * two-argument form sets keep-callback to false. The other fields are set by chained setters
     * and stay null if never set. The two responseData overloads fill separate fields, and both
     * are sent.
     */
    public static class Builder {
        private final String mCallbackId;
        private final Integer mStatus;
        private final boolean mbIsKeepCallback;
        private String mMethodName;
        private Integer mErrorCode;
        private String mErrorMessage;
        private Map<String, Object> mResponseDataMap;
        private JSONObject mResponseDataJSON;
        private String mLogTag = null;

        public Builder(String callbackID, Integer status) {
            this.mCallbackId = callbackID;
            this.mStatus = status;
            this.mbIsKeepCallback = false;
        }

        public Builder(String callbackID, Integer status, boolean isKeepCallback) {
            this.mCallbackId = callbackID;
            this.mStatus = status;
            this.mbIsKeepCallback = isKeepCallback;
        }

        public UE4SendObject build() {
            return new UE4SendObject(this);
        }

        public Builder errorCode(Integer errorCode) {
            this.mErrorCode = errorCode;
            return this;
        }

        public Builder errorMessage(String errorMessage) {
            this.mErrorMessage = errorMessage;
            return this;
        }

        public Builder logTag(String logTag) {
            this.mLogTag = logTag;
            return this;
        }

        public Builder methodName(String methodName) {
            this.mMethodName = methodName;
            return this;
        }

        public Builder responseData(Map<String, Object> responseData) {
            this.mResponseDataMap = responseData;
            return this;
        }

        public Builder responseData(JSONObject responseData) {
            this.mResponseDataJSON = responseData;
            return this;
        }
    }

    /**
     * Implemented in native code. If no implementation is registered when SendUE4Message runs, the
     * call throws UnsatisfiedLinkError.
     */
    public native void nativeRequestJoypleResult(String objectString);
}
