// Stand-in for Google Play Billing's SkuDetails, under the one-letter name the SDK calls:
// a() the details JSON, c() the product type ("inapp"/"subs").
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class v {
    private final String mOriginalJson;
    private final JSONObject mParsed;

    public v(String json) throws JSONException {
        mOriginalJson = json;
        mParsed = new JSONObject(json);
    }

    public String a() {
        return mOriginalJson;
    }

    public String c() {
        return mParsed.optString("type");
    }

    String productId() {
        return mParsed.optString("productId");
    }
}
