/*
 * Adapts the platform's own web payment gateway to the billing service interface. Start and stop
 * only flip a started flag. Item details come from one GET to the bill server, and each returned
 * product becomes an ItemInfoJoyple. buyItem passes the client secret, user key, payment key and
 * product id to JoypleWebViewActivity, then maps the extras of that activity's result to a
 * PurchasePGJoyple or to a failure. Pending purchases, history, consume and external payment all
 * answer at once without any request.
 */
package com.galvano.platform.billing.pg.joyple;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.info.ItemInfoJoyple;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.webview.JoypleWebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IIabService for the platform's own payment gateway: the items come from the billing server's
 * product list, and a purchase runs on the web market page in JoypleWebViewActivity, whose
 * pg_complete / pg_fail action ends it. Nothing is consumed.
 */
public class PGJoypleIabService implements IIabService {
    private static final String TAG = JoypleUtil.GetClassTagName(PGJoypleIabService.class);
    private static final int REQUEST_CODE_WEB_MARKET = 16100;

    /**
     * Set by startIabService, cleared by stopIabService and read only by isIabServiceInitialized.
     * No other method checks it, so item requests and purchases still run while it is false.
     */
    private boolean mStarted;

    @Override
    public void startIabService(IJoypleResultCallback<Void> callback) {
        // No SDK or network setup happens here, so the success callback runs inside this call.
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

    /**
     * Products the server does not list are left out.
     */
    @Override
    public void requestItemDetails(boolean isSubscription, List<String> productIds, final IJoypleResultCallback<List<AItemInfo>> callback) {
        // The ids are sent as one comma-joined parameter, so ["gem_10","gem_50"] becomes
        // "gem_10,gem_50". An empty list sends an empty string.
        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoypleServer.getInstance().getBillServerUrl() + "/pg/products")
                .method(HttpMethod.GET)
                .addParameters("client_secret", JoypleGameInfoManager.GetInstance().getClientSecret())
                .addParameters("product_ids", TextUtils.join(",", productIds));

        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(TAG + "requestItemDetails", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                // The server failure is handed on as a failure typed for the item list, built from
                // the failed result.
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.<JSONObject, List<AItemInfo>>GetFailResult(result));
                    return;
                }
                List<AItemInfo> items = new ArrayList<>();
                // If "products" is missing or is not an array, the loop never runs and the caller
                // gets an empty list as a success, not a failure.
                JSONArray products = result.getContent().optJSONArray("products");
                for (int i = 0; products != null && i < products.length(); i++) {
                    // Items follow the order of the server's array, not the order of productIds.
                    items.add(new ItemInfoJoyple(products.optJSONObject(i)));
                }
                callback.onResult(JoypleResult.GetSuccessResult(items));
            }
        }));
    }

    @Override
    public void requestPurchase(IJoypleResultCallback<IabInventory> callback) {
        // An empty inventory, as a success, means there are no pending purchases to restore.
        callback.onResult(JoypleResult.GetSuccessResult(new IabInventory()));
    }

    @Override
    public void requestPurchaseHistory(IJoypleResultCallback<List<APurchase>> callback) {
        // The content is null rather than an empty list, so callers must handle a null history.
        callback.onResult(JoypleResult.GetSuccessResult(null));
    }

    /**
     * Opens the web market page with the payment key. pg_complete answers the purchase,
     * pg_fail its error code and type; a page closed without either is a cancel (code 1).
     */
    @Override
    public void buyItem(Activity activity, final ARequestItem requestItem, JSONObject buyItemData, final IJoypleResultCallback<APurchase> callback) {
        // These four values travel to the web view as a Bundle under the "parmas" extra.
        Bundle params = new Bundle();
        params.putString("client_secret", JoypleGameInfoManager.GetInstance().getClientSecret());
        params.putString("userkey", requestItem.getUserKey());
        params.putString("payment_key", requestItem.getPaymentKey());
        params.putString("product_id", requestItem.getProductId());

        Intent intent = new Intent(activity, JoypleWebViewActivity.class);
        intent.putExtra("joyple_webview_url", JoypleServer.getInstance().getBillServerUrl() + "/pg/market");
        intent.putExtra("is_web_market", true);
        intent.putExtra("parmas", params);

        // The result reaches this listener through ActivityResultHelper under this request code,
        // which is why handleActivityResult below returns false.
        ActivityResultHelper.startActivityForResult(activity, REQUEST_CODE_WEB_MARKET, intent, new ActivityResultHelper.ActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // resultCode is ignored and only the extras decide. Closing the page without a
                // "success" extra, or with no data at all, becomes a cancel. hasExtra separates an
                // absent flag from an explicit false.
                if (data == null || !data.hasExtra("success")) {
                    callback.onResult(JoypleResult.GetFailResult(1, "PG_PAYMENT_CANCELED"));
                } else if (data.getBooleanExtra("success", false)) {
                    // The payment key is taken from the page's result, not from requestItem. If
                    // that extra is missing, the purchase gets a null key.
                    callback.onResult(JoypleResult.GetSuccessResult(new PurchasePGJoyple(requestItem, data.getStringExtra("payment_key"))));
                } else {
                    // A missing error_code gives 0 and a missing error_type gives null.
                    callback.onResult(JoypleResult.GetFailResult(data.getIntExtra("error_code", 0), data.getStringExtra("error_type")));
                }
            }
        });
    }

    @Override
    public void buyItemWithExternalPayment(String productId, String userKey, String developerPayload, IJoypleResultCallback<APurchase> callback) {
        // External payment is refused with code -500 before any request.
        callback.onResult(JoypleResult.GetFailResult(-500, "Not Supported AP"));
    }

    @Override
    public void consume(APurchase purchase, IJoypleResultCallback<Void> callback) {
        // There is nothing to consume, so consume reports success without doing anything.
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for this service arrive through the listener in buyItem, so this hook never
        // claims one.
        return false;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
