package com.galvano.platform.billing.pg.oneStore.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects request parameters and writes them as one JSON object.
 */
public class ParamsBuilder {
    private final JSONObject mParams = new JSONObject();

    public ParamsBuilder put(String key, String value) {
        try {
            mParams.put(key, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    public String build() {
        return mParams.toString();
    }
}
