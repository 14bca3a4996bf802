// Stand-in for Google Play Billing's BillingClientStateListener, under the one-letter name the SDK calls.
package com.android.billingclient.api;

public interface f {
    void onBillingSetupFinished(h billingResult);

    void onBillingServiceDisconnected();
}
