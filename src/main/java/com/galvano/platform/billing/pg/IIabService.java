/*
 * The store billing contract each market's service meets for JoypleBillingImpl: start and stop,
 * item details, buying, consuming, listing owned and past purchases, and taking activity results
 * and lifecycle events. Results come back through IJoypleResultCallback.
 */
package com.galvano.platform.billing.pg;

import android.app.Activity;
import android.content.Intent;

import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.common.core.IJoypleResultCallback;

import java.util.List;

import org.json.JSONObject;

/**
 * A store's in-app billing service, chosen by market in BillingUtils.CreateIabServe and driven by
 * JoypleBillingImpl.
 */
public interface IIabService {

    void startIabService(IJoypleResultCallback<Void> callback);

    void stopIabService();

    boolean isIabServiceInitialized();

    /**
     * JoypleBillingImpl's buyItem picks the match by product id, since the answer may hold more
     * items than asked.
     */
    void requestItemDetails(boolean isSubscription, List<String> productIds, IJoypleResultCallback<List<AItemInfo>> callback);

    void requestPurchase(IJoypleResultCallback<IabInventory> callback);

    void requestPurchaseHistory(IJoypleResultCallback<List<APurchase>> callback);

    /**
     * buyItemData is the billing server's payment token response for requestItem, passed
     * unchanged.
     */
    void buyItem(Activity activity, ARequestItem requestItem, JSONObject buyItemData, IJoypleResultCallback<APurchase> callback);

    /**
     * JoypleBillingImpl passes the item code as developerPayload.
     */
    void buyItemWithExternalPayment(String productId, String userKey, String developerPayload, IJoypleResultCallback<APurchase> callback);

    void consume(APurchase purchase, IJoypleResultCallback<Void> callback);

    /**
     * JoypleBillingImpl returns this answer as its own, or false when no service is started.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void onPause();

    void onResume();
}
