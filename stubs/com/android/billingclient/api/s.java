// Stand-in for Google Play Billing's PurchasesUpdatedListener, under the one-letter name the SDK calls.
package com.android.billingclient.api;

import java.util.List;

public interface s {
    void onPurchasesUpdated(h billingResult, List<o> purchases);
}
