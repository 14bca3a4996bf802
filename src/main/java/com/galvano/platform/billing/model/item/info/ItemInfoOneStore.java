/*
 * OneStore product details, built either from a JSON string or from an explicit id, title and
 * price. The id, title and price getters use the parsed JSON when it exists and the stored fields
 * otherwise. Currency is fixed as "KRW" with "₩", and the description and icon are empty.
 */
package com.galvano.platform.billing.model.item.info;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemInfoOneStore extends AItemInfo{

    private final String mOriginalJson;
    private final JSONObject mParsedJson;

    private String mProductId;
    private double mPrice;
    private String mTitle;

    public ItemInfoOneStore(String json) throws JSONException {
        mOriginalJson = json;
        mParsedJson = new JSONObject(mOriginalJson);
    }

    /**
     * Leaves both JSON fields null, which makes the getters return these stored values.
     */
    public ItemInfoOneStore(String productId, String title, double price)
    {
        mOriginalJson = null;
        mParsedJson = null;

        mProductId = productId;
        mTitle = title;
        mPrice = price;
    }

    @Override
    public String getProductId() {
        return ( mParsedJson != null ) ? mParsedJson.optString("productId") : mProductId;
    }

    @Override
    public String getItemType() {
        return "inapp";
    }

    @Override
    public String getTitle() {
        return ( mParsedJson != null ) ? mParsedJson.optString("title") : mTitle;
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public double getPrice() {
        // From JSON the price goes through optInt, so 1100 gives 1100.0 and a fractional 1.5 is
        // cut to 1.0.
        return ( mParsedJson != null ) ? mParsedJson.optInt("price") : mPrice;
    }

    @Override
    public String getCurrency() {
        return "KRW";
    }

    @Override
    public String getCurrencySymbol() {
        return "₩";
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
     * Leaves out description, original price and icon URL.
     */
    @Override
    public JSONObject getItemInfo() {
        JSONObject item = new JSONObject();

        try {
            item.put("title", getTitle());
            item.put("product_id", getProductId());
            item.put("price", getPrice());
            item.put("currency_symbol", getCurrencySymbol());
            item.put("currency", getCurrency());
        } catch (JSONException e) {
        }

        return item;
    }
}
