// Stand-in for an Amazon Appstore IAP product; its text form is its JSON.
package com.amazon.device.iap.model;

import org.json.JSONObject;

public class Product {
    private final JSONObject mJson = new JSONObject();

    public Product(String sku, String title, String price) {
        try {
            mJson.put("sku", sku).put("productType", "CONSUMABLE").put("title", title).put("description", title)
                    .put("price", price).put("smallIconUrl", "");
        } catch (Exception ignored) {
        }
    }

    @Override
    public String toString() {
        return mJson.toString();
    }
}
