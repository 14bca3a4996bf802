package com.galvano.platform.account.model;

import org.json.JSONObject;

/**
 * The logged-in user as the profile request answered it.
 */
public class JoypleUser {
    private final JSONObject mUserData;

    public JoypleUser(JSONObject userData) {
        mUserData = userData;
    }

    public String getUserKey() {
        return mUserData.optString("userkey");
    }
}
