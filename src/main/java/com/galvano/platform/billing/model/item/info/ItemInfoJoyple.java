/*
 * Wraps a product JSONObject. The price is read once in the constructor from "productPrice" of the
 * first "publications" entry; the other fields are read on demand. Item type is fixed as "inapp",
 * and the symbol and icon are empty.
 */
package com.galvano.platform.billing.model.item.info;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemInfoJoyple extends AItemInfo{

    private final JSONObject mOriginalJson;
    /**
     * Stays 0.0 when publications are missing or empty, or when the price text does not parse.
     */
    private double mPrice = 0.0;

    public ItemInfoJoyple(JSONObject putOriginalJson) {

        mOriginalJson = putOriginalJson;

        try {
            JSONArray publications = mOriginalJson.optJSONArray("publications");

            if (publications != null && publications.length() > 0) {
                // "1200" gives 1200.0. A missing productPrice reads as "", which throws
                // NumberFormatException and leaves 0.0.
                mPrice = Double.parseDouble(publications.optJSONObject(0).optString("productPrice"));
            }
        } catch (NumberFormatException e) {
            mPrice = 0.0;
        }
    }

    @Override
    public String getProductId() {
        return mOriginalJson.optString("productId");
    }

    @Override
    public String getItemType() {
        return "inapp";
    }

    @Override
    public String getTitle() {
        return mOriginalJson.optString("defaultProductName");
    }

    @Override
    public String getDescription() {
        return mOriginalJson.optString("defaultProductDescription");
    }

    @Override
    public double getPrice() {
        return mPrice;
    }

    @Override
    public String getCurrency() {
        return mOriginalJson.optString("defaultCurrency");
    }

    @Override
    public String getCurrencySymbol() {
        return "";
    }

    @Override
    public double getOriginalPrice() {
        return getPrice();
    }

    @Override
    public String getIconUrl() {
        return "";
    }

    /**
     * Sends only five keys: no symbol, original price or icon.
     */
    @Override
    public JSONObject getItemInfo() {
        JSONObject item = new JSONObject();

        try {
            item.put("title", getTitle());
            item.put("description", getDescription());
            item.put("product_id", getProductId());
            item.put("price", getPrice());
            item.put("currency", getCurrency());
        } catch (JSONException e) {
        }

        return item;
    }
}
