// Stand-in for Google Play Billing's SkuDetailsResponseListener, under the one-letter name the SDK calls.
package com.android.billingclient.api;

import java.util.List;

public interface x {
    void onSkuDetailsResponse(h billingResult, List<v> skuDetailsList);
}
