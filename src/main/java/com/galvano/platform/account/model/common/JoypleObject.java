package com.galvano.platform.account.model.common;

import org.json.JSONObject;

/**
 * A model the account server answered, kept as the JSON it came in.
 */
public class JoypleObject {
    private final JSONObject mInnerJSONObject;

    public JoypleObject(JSONObject jsonObject) {
        mInnerJSONObject = jsonObject != null ? jsonObject : new JSONObject();
    }

    public JSONObject getInnerJSONObject() {
        return mInnerJSONObject;
    }

    @Override
    public String toString() {
        return mInnerJSONObject.toString();
    }
}
