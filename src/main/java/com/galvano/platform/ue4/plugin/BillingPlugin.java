/*
 * Exposes billing operations to the game side. Each public method logs its arguments and calls the
 * matching Joyple.Billing method with a result callback. That callback builds a UE4SendObject
 * holding the caller's callback id, a method label, status 1 or 0, and either response data or the
 * error code and message, then sends it. Purchases reply with a payment key, inventory queries
 * with numbered items, restores with the info JSON, and subscription requests with a subscriptions
 * array. Several calls pass JoypleConfig.UEGameActivity, so it must be set before they are used.
 */
package com.galvano.platform.ue4.plugin;

import com.galvano.platform.Joyple;
import com.galvano.platform.billing.model.RestoreItemInfo;
import com.galvano.platform.billing.model.SubscriptionInfo;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.ue4.JoypleConfig;
import com.galvano.platform.ue4.UE4SendObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingPlugin {
    private final static String TAG = JoypleUtil.GetClassTagName(BillingPlugin.class);

    public void Init( final String callbackID )
    {
        JoypleLogger.v(TAG + "Init ( callbackId : %s)", callbackID);
        
        Joyple.Billing.Init(JoypleConfig.UEGameActivity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                int status = 0;
                if (result.isSuccess()) {
                    status = 1;
                }
                UE4SendObject.Builder builder = new UE4SendObject.Builder(callbackID, status);
                builder.methodName("Init(callbackId)");
                builder.logTag(TAG);
                // Error fields are set only on failure. A success reply therefore carries an empty
                // error object and, with no data given, an empty data object.
                if (result.isSuccess() == false) {
                    builder.errorCode(result.getErrorCode());
                    builder.errorMessage(result.getErrorMessage());
                }

                builder.build().SendUE4Message();
            }
        });
    }

    /**
     * The arguments are passed through unchanged. The reply goes back under callbackId when the
     * billing callback runs.
     */
    public void BuyItem( boolean isSubscription, String productID, String developPayload, final String callbackId )
    {
        JoypleLogger.v(TAG + "BuyItem ( isSubscription : %s, productId : %s, devlopePayload : %s, callbackId : %s )", isSubscription, productID, developPayload, callbackId);
        Joyple.Billing.BuyItem(JoypleConfig.UEGameActivity, isSubscription, productID, developPayload, new IJoypleResultCallback<String>() {
            @Override
            public void onResult(JoypleResult<String> result) {
                int status = 0;
                if (result.isSuccess()) {
                    status = 1;
                }
                UE4SendObject.Builder  builder = new UE4SendObject.Builder(callbackId, status);
                builder.methodName("BuyItem(callbackId, itemInfo)");
                builder.logTag(TAG);
                // On success the data is {"payment_key": content}; SendUE4Message converts the Map
                // to JSON. A null content leaves payment_key out, because put with null stores
                // nothing.
                if (result.isSuccess()) {
                    Map<String, Object> data  = new HashMap<String, Object>();
                    data.put("payment_key", result.getContent());
                    builder.responseData(data);
                }
                else {
                    builder.errorCode(result.getErrorCode());
                    builder.errorMessage(result.getErrorMessage());
                }

                builder.build().SendUE4Message();
            }
        });

    }

    public void BuyItemWithExternalPurchase( String productID, String developPayload, final String callbackID )
    {
        JoypleLogger.v(TAG + "BuyItemWithExternalPurchase ( productId : %s, devlopePayload : %s, callbackID : %s )", productID, developPayload, callbackID);
        Joyple.Billing.BuyItemWithExternalPurchase(JoypleConfig.UEGameActivity, productID, developPayload, new IJoypleResultCallback<String>() {
            @Override
            public void onResult(JoypleResult<String> result) {
                int status = 0;
                if (result.isSuccess()) {
                    status = 1;
                }
                UE4SendObject.Builder  builder = new UE4SendObject.Builder(callbackID, status);
                builder.methodName("BuyItemWithExternalPayment(callbackID, itemInfo)");
                builder.logTag(TAG);
                // Same reply shape as BuyItem: payment_key on success, otherwise the error fields.
                if (result.isSuccess()) {
                    Map<String, Object> data  = new HashMap<String, Object>();
                    data.put("payment_key", result.getContent());
                    builder.responseData(data);
                }
                else {
                    builder.errorCode(result.getErrorCode());
                    builder.errorMessage(result.getErrorMessage());
                }

                builder.build().SendUE4Message();
            }
        });
    }

    public void QueryInventoryItemInfo( boolean isSubscription, String sku_array, final String callbackId )
    {
        JoypleLogger.v(TAG + "QueryInventoryItemInfo ( isSubscription : %s, sku_array : %s, callbackId : %s )", isSubscription, sku_array, callbackId);
        // The SKUs arrive as one comma-separated string, so "a,b" gives ["a","b"]. Spaces are not
        // trimmed, trailing empty parts are dropped ("a,b," gives two SKUs), and an empty string
        // gives one empty SKU.
        String[] skus = sku_array.split(",");

        // The copy makes the list resizable; Arrays.asList alone is a fixed-size view over skus.
        Joyple.Billing.QueryInventory(isSubscription, new ArrayList<String>(Arrays.asList(skus)), new IJoypleResultCallback<List<AItemInfo>>() {
            @Override
            public void onResult(JoypleResult<List<AItemInfo>> result) {
                int status = 0;
                if (result.isSuccess()) {
                    status = 1;
                }
                UE4SendObject.Builder  builder = new UE4SendObject.Builder(callbackId, status);
                builder.methodName("QueryInventoryItemInfo(callbackId, skus)");
                builder.logTag(TAG);

                if (result.isSuccess()) {
                    List<AItemInfo> items = result.getContent();
                    // Response shape: a count plus one key per item in list order. Two items give
                    // {"count":2,"item0":{...},"item1":{...}}.
                    JSONObject value_json = new JSONObject();
                    try {
                        value_json.put("count", items.size());
                        int count = 0;

                        for (AItemInfo item : items)
                        {
                            JSONObject item_json = item.getItemInfo();

                            JoypleLogger.d(TAG + " item json : " + item_json.toString());

                            value_json.put("item" + count, item_json);

                            ++count;
                        }
                        // responseData is set only after every put succeeds. A JSONException
                        // therefore sends a success status with empty data.
                        builder.responseData(value_json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    builder.errorCode(result.getErrorCode());
                    builder.errorMessage(result.getErrorMessage());
                }

                builder.build().SendUE4Message();
            }
        });
    }

    public void RestoreItems(final String callbackId) {
        JoypleLogger.v(TAG + "RestoreItems ( callbackId : %s )", callbackId);
        Joyple.Billing.RestoreItems(JoypleConfig.UEGameActivity, new IJoypleResultCallback<RestoreItemInfo>(){
            @Override
            public void onResult(JoypleResult<RestoreItemInfo> result) {
                int status = 0;
                if (result.isSuccess()) {
                    status = 1;
                }
                // On success the data is the restore info JSON, passed as a JSONObject so no map
                // conversion happens. A null info JSON falls back to {} in SendUE4Message.
                UE4SendObject.Builder builder = new UE4SendObject.Builder(callbackId, status);
                builder.methodName("RestoreItems(callbackId)");
                builder.logTag(TAG);
                if (result.isSuccess() == false) {
                    builder.errorCode(result.getErrorCode());
                    builder.errorMessage(result.getErrorMessage());
                } else {
                    builder.responseData(result.getContent().getInfoJson());
                }
                builder.build().SendUE4Message();
            }
        });
    }

    public void RestoreItemsWithHistory(final String callbackId) {
        JoypleLogger.v(TAG + "RestoreItemsWithHistory ( callbackId : %s )", callbackId);
        Joyple.Billing.RestoreItemsWithHistory(JoypleConfig.UEGameActivity, new IJoypleResultCallback<RestoreItemInfo>(){
            @Override
            public void onResult(JoypleResult<RestoreItemInfo> result) {
                // The default builder copies the error code and message even on success and sets
                // no log tag, so the send log shows "null" as its tag.
                UE4SendObject.Builder builder = UE4SendObject.CreateDefaultSendObjectBuilder(callbackId, "RestoreItemsWithHistory(callbackID)", result);

                if (result.isSuccess()) {
                    builder.responseData(result.getContent().getInfoJson());
                }
                builder.build().SendUE4Message();
            }
        });

    }

    public void RequestSubscriptions(final String callbackId)
    {
        JoypleLogger.v(TAG + "ReqeusetSubscriptions ( callbackId : %s )", callbackId);

        Joyple.Billing.RequestSubscriptions(new IJoypleResultCallback<List<SubscriptionInfo>>() {
            @Override
            public void onResult(JoypleResult<List<SubscriptionInfo>> result) {
                // Built the same way as in RestoreItemsWithHistory, so this reply also has no log
                // tag.
                UE4SendObject.Builder  builder = UE4SendObject.CreateDefaultSendObjectBuilder(callbackId, "ReqeusetSubscriptions(callbackID)", result);
                if (result.isSuccess())
                {
                    try
                    {
                        JSONObject infoJsonObject = new JSONObject();
                        JSONArray array = new JSONArray();

                        // Each subscription's raw JSON is appended in result order, giving
                        // {"subscriptions":[...]}.
                        for(SubscriptionInfo subscriptionInfo : result.getContent())
                        {
                            JSONObject object = subscriptionInfo.getRawData();
                            array.put(object);
                        }

                        // A JSONException here is caught with nothing done, so the reply keeps its
                        // success status with empty data.
                        infoJsonObject.put("subscriptions", array);
                        builder.responseData(infoJsonObject);
                    }
                    catch(JSONException e)
                    {
                    }
                }
                builder.build().SendUE4Message();
            }
        });
    }

    public void RestoreSubscriptionItems(final String callbackId)
    {
        JoypleLogger.v(TAG + "RestoreSubscriptionItems ( callbackId : %s )", callbackId);

        // Unlike the other restore calls, this one passes no activity to the billing layer.
        Joyple.Billing.RestoreSubscriptionItems(new IJoypleResultCallback<RestoreItemInfo>() {
            @Override
            public void onResult(JoypleResult<RestoreItemInfo> result) {
                UE4SendObject.Builder builder = UE4SendObject.CreateDefaultSendObjectBuilder(callbackId, "RestoreSubscriptionItems(callbackID)", result);
                if (result.isSuccess())
                {
                    // Same data as RestoreItems: the info JSON on success, {} if it is null.
                    builder.responseData(result.getContent().getInfoJson());
                }
                builder.build().SendUE4Message();
            }
        });
    }
}
