package com.galvano.platform.billing.pg.alipay;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.billing.pg.joyple.PGJoypleIabService;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IIabService backed by Alipay's payment SDK. Alipay has nothing to consume: the item's name comes
 * from the game, its price from the platform's catalogue, and the server signs the order it hands out with the
 * payment key ("order_info" of the buy item data). The payment blocks, so it runs on a worker
 * thread and answers there.
 */
public class AlipayIabService implements IIabService {
    private static final String TAG = JoypleUtil.GetClassTagName(AlipayIabService.class);

    private final JSONObject mMarketInfo;
    private boolean mStarted;

    public AlipayIabService(Activity activity, JSONObject marketInfo) {
        mMarketInfo = marketInfo;
    }

    @Override
    public void startIabService(IJoypleResultCallback<Void> callback) {
        JoypleLogger.d(TAG + "startIabService : " + mMarketInfo);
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
        // Alipay sells the platform's own catalogue, the one PG reads: its prices are what an order asks for.
        new PGJoypleIabService().requestItemDetails(isSubscription, productIds, callback);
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
     * A payment Alipay did not complete fails with its result status and memo.
     */
    @Override
    public void buyItem(final Activity activity, final ARequestItem requestItem, JSONObject buyItemData, final IJoypleResultCallback<APurchase> callback) {
        final String orderInfo = buyItemData == null ? "" : buyItemData.optString("order_info");
        JoypleThreadManager.GetInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject answer = new JSONObject(new PayTask(activity).pay(orderInfo));
                    JoypleLogger.d(TAG + "Alipay answer : " + answer);
                    if (!PayTask.SUCCESS.equals(answer.optString("resultStatus"))) {
                        callback.onResult(JoypleResult.GetFailResult(answer.optInt("resultStatus", -500), answer.optString("memo")));
                        return;
                    }
                    callback.onResult(JoypleResult.GetSuccessResult(new PayResult(requestItem, answer.optString("result"))));
                } catch (JSONException e) {
                    callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
                }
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
