// Stand-in for the Amazon Appstore IAP answer to getPurchaseUpdates (one page, never more).
package com.amazon.device.iap.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class PurchaseUpdatesResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestStatus mStatus;
    private final UserData mUserData;
    private final List<Receipt> mReceipts;

    public PurchaseUpdatesResponse(RequestStatus status, UserData userData, List<Receipt> receipts) {
        mStatus = status;
        mUserData = userData;
        mReceipts = receipts;
    }

    public RequestStatus getRequestStatus() {
        return mStatus;
    }

    public UserData getUserData() {
        return mUserData;
    }

    public List<Receipt> getReceipts() {
        return mReceipts;
    }

    /**
     * Always false in this stub, unlike the Amazon SDK, where true means more receipts wait for
     * another getPurchaseUpdates call.
     */
    public boolean hasMore() {
        return false;
    }

    public JSONObject toJSON() throws JSONException {
        JSONArray receipts = new JSONArray();
        for (Receipt receipt : mReceipts) {
            receipts.put(receipt.toJSON());
        }
        return new JSONObject().put("requestStatus", mStatus).put("receipts", receipts);
    }
}
