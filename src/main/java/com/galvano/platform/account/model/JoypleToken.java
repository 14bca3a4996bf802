/*
 * Reads the access and refresh tokens out of the wrapped answer JSON.
 */
package com.galvano.platform.account.model;

import com.galvano.platform.account.model.common.JoypleObject;

import org.json.JSONObject;

/**
 * The token pair a login, join or reissue answers.
 */
public class JoypleToken extends JoypleObject {
    public JoypleToken(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * optString gives an empty string, not null, when the key is absent.
     */
    public String getAccessToken() {
        return getInnerJSONObject().optString("access_token");
    }

    public String getRefreshToken() {
        return getInnerJSONObject().optString("refresh_token");
    }
}
