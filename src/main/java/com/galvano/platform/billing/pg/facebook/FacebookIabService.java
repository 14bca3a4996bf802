/*
 * Adapts the Facebook cloud gaming in-app purchase library to the IIabService contract used by the
 * billing layer. Each request method calls an InAppPurchaseLibrary function with an application
 * context and a DaemonRequest callback, then turns the GraphResponse into a JoypleResult. A
 * FacebookRequestError becomes a fail result carrying its own code and message; otherwise the JSON
 * payload is wrapped in ItemInfoFacebook or PurchaseFacebook models. startIabService sets the only
 * mutable state, the connected flag read by isIabServiceInitialized. Purchase history, external
 * payment and the lifecycle hooks answer at once with a fixed result or do nothing.
 */
package com.galvano.platform.billing.pg.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.cloudgaming.DaemonRequest;
import com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.info.ItemInfoFacebook;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.billing.model.purchase.PurchaseFacebook;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookIabService implements IIabService {

    private Context mContext = null;
    /**
     * Starts false in the constructor and becomes true only when onReady completes without an
     * error; nothing shown resets it, since stopIabService is empty.
     */
    private boolean mbIsServiceConnected;

    private static final String TAG = JoypleUtil.GetClassTagName(FacebookIabService.class);

    public FacebookIabService(Context pContext) {
        mbIsServiceConnected = false;
        mContext = pContext;
    }

    @Override
    public void startIabService(final IJoypleResultCallback<Void> callback) {
        Context mainContext = mContext.getApplicationContext();
        InAppPurchaseLibrary.onReady(mainContext, null, new DaemonRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                FacebookRequestError error = graphResponse.getError();
                if(error != null) {
                    // On error the flag is left untouched, so a failed start keeps
                    // isIabServiceInitialized returning false.
                    callback.onResult(JoypleResult.GetFailResult(error.getErrorCode(), error.getErrorMessage()));
                    return;
                }
                mbIsServiceConnected = true;
                callback.onResult(JoypleResult.GetSuccessResult());
            }
        });
    }

    @Override
    public void stopIabService() {

    }

    /**
     * forceRefresh is not used. The whole catalog is fetched on every call and then filtered
     * against skuList.
     */
    @Override
    public void requestItemDetails(boolean forceRefresh, final List<String> skuList,
                                   final IJoypleResultCallback<List<AItemInfo>> callback) {
        Context mainContext = mContext.getApplicationContext();
        InAppPurchaseLibrary.getCatalog(mainContext, null, new DaemonRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                FacebookRequestError error = graphResponse.getError();
                if(error != null) {
                    callback.onResult(JoypleResult.GetFailResult(error.getErrorCode(), error.getErrorMessage()));
                    return;
                }
                List<AItemInfo> tmpList = new ArrayList<>();
                JSONArray detailItems = graphResponse.getJSONArray();
                // Result order follows the catalog, not skuList. For example, with catalog A, B, C
                // and skuList [C, B, D], the list holds B then C, and D is simply absent without
                // an error.
                for(int i = 0 ; i < detailItems.length(); i++){
                    JSONObject itemObj = detailItems.optJSONObject(i);
                    // Array elements that are not JSON objects are skipped rather than failing the
                    // whole request.
                    if(itemObj == null)	continue;

                    final ItemInfoFacebook detail =new ItemInfoFacebook(itemObj);

                    if(skuList.contains(detail.getProductId())){
                        tmpList.add(new ItemInfoFacebook(itemObj));
                    }
                }
                callback.onResult(JoypleResult.GetSuccessResult(tmpList));
            }
        });
    }

    /**
     * Every purchase object returned by getPurchases is added to one IabInventory. No request item
     * is known at this point, so each PurchaseFacebook gets null for it.
     */
    @Override
    public void requestPurchase(final IJoypleResultCallback<IabInventory> callback) {
        Context mainContext = mContext.getApplicationContext();
        InAppPurchaseLibrary.getPurchases(mainContext, null, new DaemonRequest.Callback() {
            @Override
            public void onCompleted(final GraphResponse response) {
                FacebookRequestError error = response.getError();
                if(error != null) {
                    callback.onResult(JoypleResult.GetFailResult(error.getErrorCode(), error.getErrorMessage()));
                    return;
                }

                JSONArray array = response.getJSONArray();

                JoypleLogger.d(TAG + "get facebook purchase Info " + array.toString());
                IabInventory tmpInven = new IabInventory();
                for(int i = 0; i < array.length(); i++){
                    JSONObject jsonObject = array.optJSONObject(i);
                    final APurchase monthlyItemInfo = new PurchaseFacebook(null, jsonObject);
                    tmpInven.addPurchase(monthlyItemInfo);
                }
                callback.onResult(JoypleResult.GetSuccessResult(tmpInven));
            }
        });
    }

    @Override
    public void requestPurchaseHistory(final IJoypleResultCallback<List<APurchase>> callback) {
        // Reports success with a null list, so callers must treat null as "no history" rather than
        // expect an empty list.
        callback.onResult(JoypleResult.GetSuccessResult(null));
    }

    @Override
    public void buyItem(Activity activity, final ARequestItem requestItem, JSONObject params, final IJoypleResultCallback<APurchase> callback) {
        try {
            JSONObject options = new JSONObject();
            options.put("productID", requestItem.getProductId());
            options.put("developerPayload", requestItem.getPGDeveloperPayload());

            Context mainContext = activity.getApplicationContext();
            InAppPurchaseLibrary.purchase(mainContext, options, new DaemonRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {
                    FacebookRequestError error = graphResponse.getError();
                    if(error != null) {
                        callback.onResult(JoypleResult.GetFailResult(error.getErrorCode(), error.getErrorMessage()));
                        return;
                    }

                    // The original requestItem is paired with the response's JSON object, so the
                    // resulting purchase keeps the request's data alongside what the library
                    // returned.
                    callback.onResult(JoypleResult.GetSuccessResult(new PurchaseFacebook(requestItem , graphResponse.getJSONObject())));
                }
            });
        } catch (Exception e) {
            // Catches a JSONException from building options or anything thrown while starting the
            // purchase, and reports it as code -500 with the exception message.
            callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
        }
    }

    @Override
    public void buyItemWithExternalPayment(String productId, String userKey, String developerPayload, IJoypleResultCallback<APurchase> callback) {
        // Always fails with -500, whatever arguments are given.
        callback.onResult(JoypleResult.GetFailResult(-500, "Not Supported AP"));
    }

    /**
     * The caller's callback is invoked only if building the options or starting the call throws.
     * On the normal path the completion handler ignores the response, so no result, success or
     * failure, reaches the caller.
     */
    @Override
    public void consume(APurchase purchase, final IJoypleResultCallback<Void> callback) {
        try {
            JSONObject options = new JSONObject();
            // The purchase is identified to the library only by its token.
            options.put("purchaseToken", purchase.getToken());

            Context mainContext = mContext.getApplicationContext();
            InAppPurchaseLibrary.consumePurchase(mainContext, options, new DaemonRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {
                    // No callback is returned.
                }
            });
        } catch (Exception e) {
            callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
        }
    }

    @Override
    public void onPause() {
        // NOOP - This billing support not uses this scenario.
    }

    @Override
    public void onResume() {
        // NOOP - This billing support not uses this scenario.
    }

    @Override
    public boolean isIabServiceInitialized() {
        return mbIsServiceConnected;
    }

    @Override
    public boolean handleActivityResult(int requestCode, int responseCode, Intent data){
        // Always returns false, because none of this service's flows go through activity results.
        return false;
    }
}
