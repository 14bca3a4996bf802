/*
 * Holds one store purchase as raw JSON text, order id, token and transaction, plus the request
 * item it belongs to, and turns them into the parameter map for saving a receipt. Subclass
 * constructors fill the protected fields. The request-item getters fall back to an empty string or
 * false while no item is set. Subclasses build the final map asynchronously in
 * getSaveReceiptParams, starting from getSaveReceiptDefaultParams.
 */
package com.galvano.platform.billing.model.purchase;

import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class APurchase {
	protected String mOriginalJson;
	protected String mOrderId;
	protected String mToken;
	protected String mTransaction;
	protected ARequestItem mRequestItem;

	/**
	 * Starts every string field empty rather than null, so getters and the receipt map read empty
	 * values until a subclass sets them.
	 */
	public APurchase() {
		mOriginalJson = "";
		mOrderId = "";
		mToken = "";
		mTransaction = "";
	}

	public String getItemType() {
		if (mRequestItem != null) {
			return mRequestItem.getItemType();
		}
		return "";
	}

	public String getOrderId() {
		return mOrderId;
	}

	/**
	 * Parses the stored text on each call, so an empty or malformed string throws JSONException
	 * here rather than at construction.
	 */
	public JSONObject getOriginalJson() throws JSONException {
		return new JSONObject(mOriginalJson);
	}

	public String getOriginalJsonStr() {
		return mOriginalJson;
	}

	public String getPaymentKey() {
		if (mRequestItem != null) {
			return mRequestItem.getPaymentKey();
		}
		return "";
	}

	public String getUserKey() {
		if (mRequestItem != null) {
			return mRequestItem.getUserKey();
		}
		return "";
	}

	public String getProductId() {
		if (mRequestItem != null) {
			return mRequestItem.getProductId();
		}
		return "";
	}

	/**
	 * Unlike the getters, this reads mRequestItem with no null check, so it must run only once a
	 * request item is set, and that item must have a market and a money type.
	 */
	protected Map<String, Object> getSaveReceiptDefaultParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("client_secret", JoypleGameInfoManager.GetInstance().getClientSecret());
		params.put("market_code", mRequestItem.getMarket().getMarketCode(true));
		params.put("userkey", mRequestItem.getUserKey());
		params.put("product_id", mRequestItem.getProductId());
		params.put("payment_key", mRequestItem.getPaymentKey());
		params.put("money_type", mRequestItem.getMoneyType().getValue());
		params.put("order_id", mOrderId);
		params.put("receipt", mToken);
		params.put("transaction", mTransaction);
		params.put("is_subscription", isSubScription());
		return params;
	}

	public abstract void getSaveReceiptParams(IJoypleResultCallback<Map<String, Object>> callback);

	public String getToken() {
		return mToken;
	}

	public boolean isSubScription() {
		if (mRequestItem != null) {
			return mRequestItem.isSubscription();
		}
		return false;
	}
}
