package com.galvano.platform.account.net;

import org.json.JSONObject;

/**
 * Receives an account request's answer: the result object on success, the response otherwise.
 */
public abstract class JoypleAppResponse {
    public abstract void onComplete(JSONObject jsonObject, Response response);

    public abstract void onError(Response response);
}
