/*
 * Wraps an Amazon product JSON string, parsed once in the constructor, which throws JSONException
 * on bad text. Item type is fixed as "inapp" and currency as "". The numeric price comes from
 * stripping the display string "price", while the symbol comes from the characters that
 * GetCurrencySymbol keeps from that same string.
 */
package com.galvano.platform.billing.model.item.info;

import com.galvano.platform.billing.internal.BillingUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemInfoAmazon extends AItemInfo{

    private final String mOriginalJson;
    private final JSONObject mParsedJson;

    public ItemInfoAmazon(String json) throws JSONException {
        mOriginalJson = json;
        mParsedJson = new JSONObject(mOriginalJson);
    }

    /**
     * Keeps only letters, digits, Hangul syllables, whitespace and dots. "$1,200.50" becomes
     * "1200.50", but "USD 1.99" keeps its letters and later fails to parse.
     */
    private String getPrice(String priceString) {
        return priceString.replaceAll("[^가-힣xfe0-9a-zA-Z\\s.]", "");
    }

    @Override
    public String getProductId() {
        return mParsedJson.optString("sku");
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
     * Any parse failure, including an empty or missing price, gives 0.0. For example, "$0.99"
     * gives 0.99.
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
        return "";
    }

    @Override
    public String getCurrencySymbol() {
        return BillingUtils.GetCurrencySymbol(mParsedJson.optString("price"));
    }

    /**
     * There is no separate original price field, so this always equals getPrice.
     */
    @Override
    public double getOriginalPrice() {
        return getPrice();
    }

    @Override
    public String getIconUrl() {
        return mParsedJson.optString("smallIconUrl");
    }

    /**
     * Leaves out "currency", which is always empty for this store.
     */
    @Override
    public JSONObject getItemInfo() {
        JSONObject item = new JSONObject();

        try {
            item.put("title", getTitle());
            item.put("description", getDescription());
            item.put("product_id", getProductId());
            item.put("price", getPrice());
            item.put("currency_symbol", getCurrencySymbol());
            item.put("original_price", getOriginalPrice());
            item.put("product_icon_url", getIconUrl());
        } catch (JSONException e) {
        }

        return item;
    }
}
