package com.galvano.platform.billing.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * What a restore hands back: the payment keys the billing server kept for the user, and the
 * store's purchases made outside the SDK (promotions) that BuyItemWithExternalPurchase takes.
 */
public class RestoreItemInfo {
    private final List<String> mPaymentKeys;
    private final List<ExternalPurchase> mExternalPurchases;

    public RestoreItemInfo(List<String> paymentKeys, List<ExternalPurchase> externalPurchases) {
        mPaymentKeys = paymentKeys;
        mExternalPurchases = externalPurchases;
    }

    /**
     * {"payment_keys": [...], "external_purchases": [{purchase_type, product_id, item_type}, ...]}
     */
    public JSONObject getInfoJson() {
        JSONObject info = new JSONObject();
        JSONArray externalPurchases = new JSONArray();
        for (ExternalPurchase purchase : mExternalPurchases) {
            externalPurchases.put(purchase.getInfoJson());
        }
        try {
            info.put("payment_keys", new JSONArray(mPaymentKeys));
            info.put("external_purchases", externalPurchases);
        } catch (JSONException e) {
        }
        return info;
    }
}
