package com.galvano.platform.billing.pg.amazon;

import android.content.Context;

import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the Amazon user, the item being bought and the unfulfilled receipts that the purchase
 * updates reported. A purchase answer goes to AmazonIabService.mPurChasesCallback; receipts from
 * the updates wait here until they are restored and fulfilled.
 */
public class AmazonIapManager {
    private static final String TAG = JoypleUtil.GetClassTagName(AmazonIapManager.class);

    private final Context mContext;
    private boolean mActive;
    private String mUserId;
    private String mMarketplace;
    private ARequestItem mRequestItem;
    private final Map<String, APurchase> mUnfulfilled = new LinkedHashMap<>();

    public AmazonIapManager(Context context) {
        mContext = context;
    }

    public void activate() {
        mActive = true;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setAmazonUserID(String userId, String marketplace) {
        mUserId = userId;
        mMarketplace = marketplace;
    }

    void setRequestItem(ARequestItem requestItem) {
        mRequestItem = requestItem;
    }

    /**
     * A cancelled receipt grants nothing. A purchase answer is handed to the buyer with the item
     * being bought, its payment key kept by receipt id; a receipt from the updates is kept until fulfilled.
     */
    public void handleReceipt(Receipt receipt, UserData userData, boolean isUpdate) {
        JoypleLogger.d(TAG + "handleReceipt : " + receipt.getReceiptId() + ", isUpdate : " + isUpdate + ", user : " + mUserId + ", marketplace : " + mMarketplace);
        if (receipt.isCanceled()) {
            return;
        }
        if (isUpdate) {
            synchronized (mUnfulfilled) {
                mUnfulfilled.put(receipt.getReceiptId(), new PurchaseAmazon(null, receipt, userData));
            }
            return;
        }
        // Kept by receipt id, so that a receipt the server refuses now is restored with its payment key.
        BillingUtils.SaveLocalPayInfo(mContext, mRequestItem.getPaymentKey(), receipt.getReceiptId());
        AmazonIabService.mPurChasesCallback.onResult(JoypleResult.GetSuccessResult(new PurchaseAmazon(mRequestItem, receipt, userData)));
    }

    void fulfilled(String receiptId) {
        synchronized (mUnfulfilled) {
            mUnfulfilled.remove(receiptId);
        }
    }

    IabInventory getUnfulfilled() {
        IabInventory inventory = new IabInventory();
        synchronized (mUnfulfilled) {
            for (APurchase purchase : mUnfulfilled.values()) {
                inventory.addPurchase(purchase);
            }
        }
        return inventory;
    }
}
