/*
 * Wraps a Google Play product JSON string, parsed once in the constructor, which throws on bad
 * text. Prices come from micro-unit fields divided by one million. The currency code comes from
 * "price_currency_code" and the symbol from the formatted "price" string.
 */
package com.galvano.platform.billing.model.item.info;

import com.galvano.platform.billing.internal.BillingUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemInfoGoogle extends AItemInfo{

    private final String mOriginalJson;
    private final JSONObject mParsedJson;
    private String mCurrencySymbol;

    public ItemInfoGoogle(String json) throws JSONException {
        mOriginalJson = json;
        mParsedJson = new JSONObject(mOriginalJson);
    }

    @Override
    public String getProductId() {
        return mParsedJson.optString("productId");
    }

    @Override
    public String getItemType() {
        return mParsedJson.optString("type");
    }

    @Override
    public String getTitle() {
        return mParsedJson.optString("title");
    }

    @Override
    public String getDescription() {
        return mParsedJson.optString("description");
    }

    @Override
    public double getPrice() {
        // 990000 micros gives 0.99. A missing field gives 0.0.
        double price = mParsedJson.optLong("price_amount_micros") / 1000000.0;

        return price;
    }

    @Override
    public String getCurrency() {
        return mParsedJson.optString("price_currency_code");
    }

    @Override
    public String getCurrencySymbol() {
        return BillingUtils.GetCurrencySymbol(mParsedJson.optString("price"));
    }

    /**
     * Falls back to the current price unless "original_price_micros" is present. For example,
     * 1490000 gives 1.49 while the price may read 0.99.
     */
    @Override
    public double getOriginalPrice() {
        double originalPrice = getPrice();

        if (mParsedJson.has("original_price_micros")) {
            originalPrice = mParsedJson.optLong("original_price_micros") / 1000000.0;
        }

        return originalPrice;
    }

    @Override
    public String getIconUrl() {
        return mParsedJson.optString("iconUrl");
    }

    /**
     * Includes all eight fields, among them currency and original price.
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
            item.put("currency", getCurrency());
            item.put("original_price", getOriginalPrice());
            item.put("product_icon_url", getIconUrl());
        } catch (JSONException e) {
        }

        return item;
    }
}
