// Stand-in for Google Play Billing's BillingResult, under the one-letter name the SDK calls:
// a() is the response code (0 = OK).
package com.android.billingclient.api;

public final class h {
    private final int mResponseCode;

    public h(int responseCode) {
        mResponseCode = responseCode;
    }

    public int a() {
        return mResponseCode;
    }

    @Override
    public String toString() {
        return "BillingResult(" + mResponseCode + ")";
    }
}
