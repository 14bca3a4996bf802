// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener, under the one-letter name the SDK calls.
package com.android.billingclient.api;

public interface b {
    void onAcknowledgePurchaseResponse(h billingResult);
}
