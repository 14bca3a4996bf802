/*
 * Adapts a raw network outcome to an IJoypleResultCallback<JSONObject>: the runner calls
 * onResponse with either a parsed body or the exception that replaced it, and each call logs under
 * the tag and reports one success or failure.
 */
package com.galvano.platform.common.internal.net;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;

import org.json.JSONObject;

/**
 * Turns a server answer into a result. The server answers {"status":1,"result":{...}} on success
 * and {"status":0,"error":{"errorCode":..,"errorType":..}} on failure; no answer at all is -500.
 */
public class JoypleServerResponseHandler {
    private final String mTag;
    private final IJoypleResultCallback<JSONObject> mCallback;

    public JoypleServerResponseHandler(String tag, IJoypleResultCallback<JSONObject> callback) {
        mTag = tag;
        mCallback = callback;
    }

    public void onResponse(JSONObject response, Exception error) {
        // A null body means the request threw or produced nothing; the exception text, or
        // NO_RESPONSE when there is none, becomes the message.
        if (response == null) {
            JoypleLogger.d(mTag + " no response : %s", String.valueOf(error));
            mCallback.onResult(JoypleResult.<JSONObject>GetFailResult(-500, error != null ? error.toString() : "NO_RESPONSE"));
            return;
        }
        JoypleLogger.d(mTag + " response : %s", response.toString());
        // A missing or non-numeric status reads as 0 and takes the failure branch.
        if (response.optInt("status") == 1) {
            JSONObject content = response.optJSONObject("result");
            // When "result" is absent, the whole response object becomes the success value.
            mCallback.onResult(JoypleResult.GetSuccessResult(content != null ? content : response));
            return;
        }
        JSONObject apiError = response.optJSONObject("error");
        // E.g. {"status":0} with no error object gives -500 and UNKNOWN_ERROR; an error object
        // without errorType gives an empty message.
        int errorCode = apiError != null ? apiError.optInt("errorCode", -500) : -500;
        String errorType = apiError != null ? apiError.optString("errorType") : "UNKNOWN_ERROR";
        mCallback.onResult(JoypleResult.<JSONObject>GetFailResult(errorCode, errorType));
    }
}
