// Stand-in for Google Play Billing's Purchase, under the one-letter name the SDK calls, read from
// its purchase JSON: a() order id, c() product id, e() purchase token, f() state (1 purchased,
// 2 pending), g() developer payload, h() acknowledged, j() the JSON, k() the signature.
// o.b stands for the queryPurchases result: b() the response code, c() the purchases.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public final class o {
    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mParsed;

    public o(String json, String signature) throws JSONException {
        mOriginalJson = json;
        mSignature = signature;
        mParsed = new JSONObject(json);
    }

    public String a() {
        return mParsed.optString("orderId");
    }

    public String c() {
        return mParsed.optString("productId");
    }

    public String e() {
        return mParsed.optString("purchaseToken");
    }

    public int f() {
        return mParsed.optInt("purchaseState");
    }

    public String g() {
        return mParsed.optString("developerPayload");
    }

    public boolean h() {
        return mParsed.optBoolean("acknowledged");
    }

    public String j() {
        return mOriginalJson;
    }

    public String k() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + mOriginalJson;
    }

    public static final class b {
        private final int mResponseCode;
        private final List<o> mPurchases;

        b(int responseCode, List<o> purchases) {
            mResponseCode = responseCode;
            mPurchases = purchases;
        }

        public int b() {
            return mResponseCode;
        }

        public List<o> c() {
            return mPurchases;
        }
    }
}
