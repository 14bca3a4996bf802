/*
 * Wraps an already parsed Facebook product JSONObject and keeps its string form too. The price
 * comes from the "price" string cut down to digits and dots, the currency from
 * "priceCurrencyCode", and the symbol from what GetCurrencySymbol keeps. The original price always
 * equals the price.
 */
package com.galvano.platform.billing.model.item.info;

import com.galvano.platform.billing.internal.BillingUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemInfoFacebook extends AItemInfo{

    private final String mOriginalJson;
    private final JSONObject mParsedJson;

    public ItemInfoFacebook(JSONObject parsedJson) {

        // The string form is captured once here. The object itself is kept by reference, so later
        // changes to it reach the getters but not mOriginalJson.
        mOriginalJson = parsedJson.toString();
        mParsedJson = parsedJson;
    }

    /**
     * "$1,234.50" becomes "1234.50". A value with two dots, such as "1.234,50" becoming "1.23450",
     * still parses, but "1.234.50" does not.
     */
    private String getPrice(String priceString) {
        return priceString.replaceAll("[^0-9.]", "");
    }

    @Override
    public String getProductId() {
        return mParsedJson.optString("productID");
    }

    @Override
    public String getItemType() {
        return "inapp";
    }

    @Override
    public String getTitle() {
        return mParsedJson.optString("title");
    }

    @Override
    public String getDescription() {
        return mParsedJson.optString("description");
    }

    /**
     * Returns 0.0 when the price is missing or its stripped form does not parse.
     */
    @Override
    public double getPrice() {
        double price = 0.0;

        try {
            price = Double.parseDouble(getPrice(mParsedJson.optString("price")));
        } catch (NumberFormatException e) {
        }

        return price;
    }

    @Override
    public String getCurrency() {
        return mParsedJson.optString("priceCurrencyCode");
    }

    @Override
    public String getCurrencySymbol() {
        return BillingUtils.GetCurrencySymbol(mParsedJson.optString("price"));
    }

    @Override
    public double getOriginalPrice() {
        return getPrice();
    }

    @Override
    public String getIconUrl() {
        return mParsedJson.optString("imageURI");
    }

    @Override
    public JSONObject getItemInfo() {
        JSONObject item = new JSONObject();

        try {
            item.put("title", getTitle());
            item.put("description", getDescription());
            item.put("product_id", getProductId());
            item.put("price", getPrice());
            item.put("currency_symbol", getCurrencySymbol());
            item.put("currency", getCurrency());
            item.put("original_price", getOriginalPrice());
            item.put("product_icon_url", getIconUrl());
        } catch (JSONException e) {
        }

        return item;
    }
}
