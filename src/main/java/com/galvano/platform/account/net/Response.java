package com.galvano.platform.account.net;

import com.galvano.platform.account.model.common.JoypleAPIError;

import org.json.JSONObject;

/**
 * An account server answer: the whole JSON it sent and, when it refused, its error.
 */
public class Response {
    private final JSONObject mResponseBody;
    private final JoypleAPIError mAPIError;

    Response(JSONObject responseBody, JoypleAPIError apiError) {
        mResponseBody = responseBody;
        mAPIError = apiError;
    }

    public JSONObject getResponseBody() {
        return mResponseBody;
    }

    public JoypleAPIError getAPIError() {
        return mAPIError;
    }
}
