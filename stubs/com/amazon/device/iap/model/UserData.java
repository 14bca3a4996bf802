// Stand-in for the Amazon Appstore IAP user: user id and marketplace.
package com.amazon.device.iap.model;

import org.json.JSONObject;

public class UserData {
    private final String mUserId;
    private final String mMarketplace;

    public UserData(String userId, String marketplace) {
        mUserId = userId;
        mMarketplace = marketplace;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getMarketplace() {
        return mMarketplace;
    }

    public JSONObject toJSON() {
        try {
            return new JSONObject().put("userId", mUserId).put("marketplace", mMarketplace);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
