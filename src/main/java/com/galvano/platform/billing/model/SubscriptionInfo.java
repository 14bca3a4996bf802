/*
 * Read-only view over one subscription JSON object. Each getter reads its key on every call with
 * the opt methods, so a missing key gives 0 or "" instead of throwing. toString prints all seven
 * fields, one per line.
 */
package com.galvano.platform.billing.model;

import org.json.JSONObject;

public class SubscriptionInfo {

    /**
     * The object is kept by reference, so later changes to it, including ones made through
     * getRawData, show up in every getter.
     */
    private final JSONObject mRawData;

    public SubscriptionInfo(JSONObject mRawData) {
        this.mRawData = mRawData;
    }

    public int getBillingType() {
        return mRawData.optInt("billing_type");
    }

    public long getExpirestime() {
        return mRawData.optLong("expires_time_ms");
    }

    public int getIsTrial() {
        return mRawData.optInt("is_trial");
    }

    public String getOriginalPaymentKey() {
        return mRawData.optString("original_payment_key");
    }

    public String getPaymentKey() {
        return mRawData.optString("payment_key");
    }

    public String getProductId() {
        return mRawData.optString("product_id");
    }

    public long getPurchaseTime() {
        return mRawData.optLong("purchase_time_ms");
    }

    public JSONObject getRawData() {
        return mRawData;
    }

    /**
     * Built from the getters, so absent keys print as 0 or an empty value.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SubscriptionInfo {").append("\n")
               .append("product_id = ").append(getProductId()).append("\n")
               .append("payment_key = ").append(getPaymentKey()).append("\n")
               .append("original_payment_key = ").append(getOriginalPaymentKey()).append("\n")
               .append("billing_type = ").append(getBillingType()).append("\n")
               .append("purchase_time_ms = ").append(getPurchaseTime()).append("\n")
               .append("expires_time_ms = ").append(getExpirestime()).append("\n")
               .append("is_trial = ").append(getIsTrial()).append("\n");

        return builder.toString();
    }
}
