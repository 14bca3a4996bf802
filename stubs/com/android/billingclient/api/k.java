// Stand-in for Google Play Billing's ConsumeResponseListener, under the one-letter name the SDK calls.
package com.android.billingclient.api;

public interface k {
    void onConsumeResponse(h billingResult, String purchaseToken);
}
