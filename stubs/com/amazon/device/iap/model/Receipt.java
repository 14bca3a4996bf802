// Stand-in for an Amazon Appstore IAP receipt of a consumable.
package com.amazon.device.iap.model;

import org.json.JSONObject;

public class Receipt {
    private final String mReceiptId;
    private final String mSku;
    private final long mPurchaseDate;

    public Receipt(String receiptId, String sku, long purchaseDate) {
        mReceiptId = receiptId;
        mSku = sku;
        mPurchaseDate = purchaseDate;
    }

    public String getReceiptId() {
        return mReceiptId;
    }

    public String getSku() {
        return mSku;
    }

    /**
     * Always false in this stub, whereas the Amazon SDK gives true for a receipt that was
     * canceled.
     */
    public boolean isCanceled() {
        return false;
    }

    public JSONObject toJSON() {
        try {
            return new JSONObject().put("receiptId", mReceiptId).put("sku", mSku).put("productType", "CONSUMABLE")
                    .put("purchaseDate", mPurchaseDate);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
