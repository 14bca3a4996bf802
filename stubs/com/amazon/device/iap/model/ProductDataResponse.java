// Stand-in for the Amazon Appstore IAP answer to getProductData.
package com.amazon.device.iap.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;

/**
 * Unlike Amazon's class, this stub carries no request id, so it has no getRequestId.
 */
public class ProductDataResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestStatus mStatus;
    private final Map<String, Product> mProducts;
    private final Set<String> mUnavailable;

    public ProductDataResponse(RequestStatus status, Map<String, Product> products, Set<String> unavailable) {
        mStatus = status;
        mProducts = products;
        mUnavailable = unavailable;
    }

    public RequestStatus getRequestStatus() {
        return mStatus;
    }

    public Map<String, Product> getProductData() {
        return mProducts;
    }

    public Set<String> getUnavailableSkus() {
        return mUnavailable;
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject().put("requestStatus", mStatus).put("products", new JSONArray(mProducts.keySet()))
                .put("unavailableSkus", new JSONArray(mUnavailable));
    }
}
