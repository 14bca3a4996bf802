/*
 * Holds a purchase from an outside channel as product id, item type and raw JSON. Both
 * constructors tag it GOOGLE_POINT when the product id contains ".rew" and GOOGLE_PROMOTION
 * otherwise. getInfoJson exposes the type, id and item type but not the raw JSON.
 */
package com.galvano.platform.billing.model;

import com.galvano.platform.billing.model.purchase.APurchase;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalPurchase
{
    public enum ePurchaseType
    {
        GOOGLE_PROMOTION,
        GOOGLE_POINT
    }

    private ePurchaseType mPurchaseType = ePurchaseType.GOOGLE_PROMOTION;
    private String mProductId;
    private String mItemType;
    private String mOriginalJson;

    public ExternalPurchase(APurchase purchase) {

        // "coin.rew10" becomes GOOGLE_POINT. A null product id throws a NullPointerException here
        // before any field is set.
        if (purchase.getProductId().contains(".rew"))
        {
            mPurchaseType = ePurchaseType.GOOGLE_POINT;
        }

        mProductId = purchase.getProductId();
        mItemType = purchase.getItemType();
        mOriginalJson = purchase.getOriginalJsonStr();
    }

    public ExternalPurchase(String productId, String itemType, String originalJson) {

        if (productId.contains(".rew"))
        {
            mPurchaseType = ePurchaseType.GOOGLE_POINT;
        }

        mProductId = productId;
        mItemType = itemType;
        mOriginalJson = originalJson;
    }

    /**
     * Writes "purchase_type" as the enum name, plus "product_id" and "item_type". JSONObject.put
     * drops a key whose value is null.
     */
    public JSONObject getInfoJson() {

        JSONObject info  = new JSONObject();
        try {
            info.put("purchase_type", mPurchaseType.name());
            info.put("product_id", mProductId);
            info.put("item_type", mItemType);
        } catch (JSONException e) {}

        return info;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getProductId() {
        return mProductId;
    }

    public ePurchaseType getmPaymentType() {
        return mPurchaseType;
    }
}
