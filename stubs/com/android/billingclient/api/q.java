// Stand-in for Google Play Billing's purchase history listener, under a one-letter name like its
// neighbours: the store's past purchases of one type, consumed ones included.
package com.android.billingclient.api;

import java.util.List;

public interface q {
    void onPurchaseHistoryResponse(h billingResult, List<o> purchases);
}
