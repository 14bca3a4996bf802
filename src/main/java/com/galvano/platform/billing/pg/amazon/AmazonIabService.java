/*
 * Adapts the Amazon Appstore PurchasingService to IIabService. Each request is sent through
 * PurchasingService, and its answer is delivered later to AmazonPurchasingListener, whose
 * AmazonIapManager holds the user, the item being bought and the receipts that are still
 * unfulfilled. startIabService must run first. It registers the listener and then, through
 * onResume, asks for the user data and the purchase updates. Receipts from those updates stay in
 * the manager until consume fulfills them.
 */
package com.galvano.platform.billing.pg.amazon;

import android.app.Activity;
import android.content.Intent;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

/**
 * IIabService backed by the Amazon Appstore PurchasingService. Answers arrive in
 * AmazonPurchasingListener, which reads the static callbacks below, so only one query and one
 * purchase are pending at a time.
 */
public class AmazonIabService implements IIabService {
    /**
     * These are static, so every instance shares them, and each new call overwrites the request
     * that is still waiting.
     */
    static List<String> mQueryInventoryInputSKUs;
    static IJoypleResultCallback<List<AItemInfo>> mQueryInventoryListener;
    static IJoypleResultCallback<APurchase> mPurChasesCallback;

    private final Activity mActivity;
    private boolean mStarted;

    public AmazonIabService(Activity activity) {
        mActivity = activity;
    }

    private AmazonIapManager getManager() {
        return AmazonPurchasingListener.getInstance().getAmazonIapManager();
    }

    /**
     * Registers the listener, then asks for the user and the unfulfilled receipts.
     */
    @Override
    public void startIabService(IJoypleResultCallback<Void> callback) {
        // The listener is registered before onResume sends any request, so the answers have
        // somewhere to arrive.
        PurchasingService.registerListener(mActivity.getApplicationContext(), AmazonPurchasingListener.getInstance());
        mStarted = true;
        // mStarted is set first because onResume returns without doing anything while it is false.
        onResume();
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    public void stopIabService() {
        mStarted = false;
    }

    @Override
    public boolean isIabServiceInitialized() {
        // The manager must also be active; mStarted alone is not enough.
        return mStarted && getManager().isActive();
    }

    @Override
    public void requestItemDetails(boolean isSubscription, List<String> productIds, IJoypleResultCallback<List<AItemInfo>> callback) {
        mQueryInventoryInputSKUs = productIds;
        mQueryInventoryListener = callback;
        // The HashSet drops duplicate ids. The list as given is still kept in
        // mQueryInventoryInputSKUs.
        PurchasingService.getProductData(new HashSet<>(productIds));
    }

    /**
     * Amazon keeps no purchase list: the receipts that the last purchase updates reported and that
     * are not fulfilled yet are handed back.
     */
    @Override
    public void requestPurchase(IJoypleResultCallback<IabInventory> callback) {
        // Builds a new inventory from the manager's unfulfilled receipts as they stand at the
        // moment of the call.
        callback.onResult(JoypleResult.GetSuccessResult(getManager().getUnfulfilled()));
    }

    @Override
    public void requestPurchaseHistory(IJoypleResultCallback<List<APurchase>> callback) {
        callback.onResult(JoypleResult.GetSuccessResult(null));
    }

    @Override
    public void buyItem(Activity activity, ARequestItem requestItem, JSONObject buyItemData, IJoypleResultCallback<APurchase> callback) {
        // Both values are set before the purchase starts, because handleReceipt reads the request
        // item and this callback when the answer comes back.
        mPurChasesCallback = callback;
        getManager().setRequestItem(requestItem);
        PurchasingService.purchase(requestItem.getProductId());
    }

    @Override
    public void buyItemWithExternalPayment(String productId, String userKey, String developerPayload, IJoypleResultCallback<APurchase> callback) {
        callback.onResult(JoypleResult.GetFailResult(-500, "Not Supported AP"));
    }

    /**
     * Fulfilling the receipt ends the purchase at Amazon.
     */
    @Override
    public void consume(APurchase purchase, IJoypleResultCallback<Void> callback) {
        // The order id is the receipt id, as PurchaseAmazon sets it. Removing it from the manager
        // keeps the receipt out of later requestPurchase results. The callback reports success
        // whatever happens.
        PurchasingService.notifyFulfillment(purchase.getOrderId(), FulfillmentResult.FULFILLED);
        getManager().fulfilled(purchase.getOrderId());
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        if (!mStarted) {
            return;
        }
        // This runs on every resume once the service is started. It refreshes the user and the
        // update receipts.
        PurchasingService.getUserData();
        PurchasingService.getPurchaseUpdates(false);
    }
}
