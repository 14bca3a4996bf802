/*
 * Bridges the billing service interface to MyCardPay. The sandbox flag is fixed in the constructor
 * and start and stop only toggle a started flag. buyItem takes the auth code from buyItemData,
 * hands it to MyCardPay.startPay, and wraps a successful trade in a PurchaseMyCard that keeps the
 * same auth code as its token. The catalog and external payment fail with -500. Inventory comes
 * back empty, history null, and consume succeeds without doing anything.
 */
package com.galvano.platform.billing.pg.mycard;

import android.app.Activity;
import android.content.Intent;

import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.List;

import org.json.JSONObject;

import tw.com.mycard.sdk.MyCardPay;

/**
 * IIabService backed by MyCard's payment SDK. MyCard has no catalog and nothing to consume: the
 * item's name and price come from the game, and the server hands out the trade's auth code with
 * the payment key ("auth_code" of the buy item data). market_info "sandbox" picks MyCard's test
 * system.
 */
public class MyCardIabService implements IIabService {
    private static final String TAG = JoypleUtil.GetClassTagName(MyCardIabService.class);

    /**
     * Fixed for the object's lifetime. A null marketInfo or a missing key selects the non-sandbox
     * system.
     */
    private final boolean mSandbox;
    private boolean mStarted;

    public MyCardIabService(JSONObject marketInfo) {
        // org.json's optBoolean also accepts the string "true" (any case). Any other value gives
        // false.
        mSandbox = marketInfo != null && marketInfo.optBoolean("sandbox");
    }

    @Override
    public void startIabService(IJoypleResultCallback<Void> callback) {
        mStarted = true;
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    public void stopIabService() {
        mStarted = false;
    }

    @Override
    public boolean isIabServiceInitialized() {
        return mStarted;
    }

    @Override
    public void requestItemDetails(boolean isSubscription, List<String> productIds, IJoypleResultCallback<List<AItemInfo>> callback) {
        // Fails with -500 at once. No request is made.
        callback.onResult(JoypleResult.GetFailResult(-500, "Not Supported AP"));
    }

    @Override
    public void requestPurchase(IJoypleResultCallback<IabInventory> callback) {
        callback.onResult(JoypleResult.GetSuccessResult(new IabInventory()));
    }

    @Override
    public void requestPurchaseHistory(IJoypleResultCallback<List<APurchase>> callback) {
        callback.onResult(JoypleResult.GetSuccessResult(null));
    }

    /**
     * A trade MyCard did not complete fails with MyCard's return code and message.
     */
    @Override
    public void buyItem(Activity activity, final ARequestItem requestItem, JSONObject buyItemData, final IJoypleResultCallback<APurchase> callback) {
        // A null buyItemData or a missing key both give an empty auth code, and startPay is still
        // called with it.
        final String authCode = buyItemData == null ? "" : buyItemData.optString("auth_code");
        MyCardPay.startPay(activity, mSandbox, authCode, new MyCardPay.Callback() {
            @Override
            public void onResult(int returnCode, String message, JSONObject trade) {
                // Every result is logged, successes included.
                JoypleLogger.d(TAG + "MyCard returnCode : " + returnCode + ", message : " + message);
                // Any code other than MyCardPay.SUCCESS reaches the caller unchanged, with
                // MyCard's message.
                if (returnCode != MyCardPay.SUCCESS) {
                    callback.onResult(JoypleResult.GetFailResult(returnCode, message));
                    return;
                }
                // The same auth code that was sent becomes the purchase token.
                callback.onResult(JoypleResult.GetSuccessResult(new PurchaseMyCard(requestItem, authCode, trade)));
            }
        });
    }

    @Override
    public void buyItemWithExternalPayment(String productId, String userKey, String developerPayload, IJoypleResultCallback<APurchase> callback) {
        callback.onResult(JoypleResult.GetFailResult(-500, "Not Supported AP"));
    }

    @Override
    public void consume(APurchase purchase, IJoypleResultCallback<Void> callback) {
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
    }
}
