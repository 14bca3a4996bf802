/*
 * Wraps a Facebook purchase result. The constructor copies its payment id, purchase token, signed
 * request and purchase time into the base fields, and rebuilds a request item from the developer
 * payload when none is supplied. getSaveReceiptParams first resolves the item's store info, either
 * from the request item's cache or from an inventory query. It then adds price, currency, locale
 * and purchase time to the base receipt map and hands the map to the callback.
 */
package com.galvano.platform.billing.model.purchase;

import com.galvano.platform.billing.JoypleBillingImpl;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.info.ItemInfoFacebook;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.item.request.RequestItemFacebook;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.utils.DeviceUtilsManager;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchase built from a Facebook purchase result. The JSONObject field below shadows the inherited
 * string of the same name, which the constructor sets to the result's text.
 */
public class PurchaseFacebook extends APurchase {
	private JSONObject mOriginalJson;
	private String mPurchaseTime;

	public PurchaseFacebook(ARequestItem requestItem, JSONObject purchaseResult) {
		super();
		mRequestItem = requestItem;
		mOriginalJson = purchaseResult;
		// Inside this class mOriginalJson names the JSONObject, so the text must go through super
		// to reach the inherited string that getOriginalJsonStr and getOriginalJson read.
		super.mOriginalJson = purchaseResult.toString();
		mOrderId = mOriginalJson.optString("paymentID");
		mToken = mOriginalJson.optString("purchaseToken");
		mTransaction = mOriginalJson.optString("signedRequest");
		mPurchaseTime = mOriginalJson.optString("purchaseTime");

		// The payload is split on '#': index 0 is the payment key, 1 the user key, 2 the market
		// code and 3 the money type. For example, "pk#uk" gives payment key pk, user key uk, an
		// empty market code and money type 0.
		String[] arDeveloperPayloads = mOriginalJson.optString("developerPayload").split("#");
		if (mRequestItem == null) {
			String productID = mOriginalJson.optString("productID");

			String marketCode;
			String userKey;
			String mPaymentKey;
			long moneyType = 0L;
			// A single part, as from an empty payload where split returns one empty string, takes
			// the else branch and leaves every derived value empty or 0.
			if (arDeveloperPayloads.length > 1) {
				mPaymentKey = arDeveloperPayloads[0];
				userKey = arDeveloperPayloads[1];
				marketCode = arDeveloperPayloads.length > 2 ? arDeveloperPayloads[2] : "";
				try {
					// A missing or non-numeric money type leaves moneyType at 0.
					moneyType = Long.parseLong(arDeveloperPayloads.length > 3 ? arDeveloperPayloads[3] : "0");
				} catch (NumberFormatException e) {
					// keep the default of 0
				}
			} else {
				marketCode = "";
				userKey = "";
				mPaymentKey = "";
				moneyType = 0L;
			}
			// The rebuilt item gets only user key, product id and payment key directly. If
			// building the store item info below throws JSONException, the item is left without
			// that info, so getPGItemInfo will query inventory instead.
			mRequestItem = new RequestItemFacebook(userKey, false, productID, "", 0, "");
			mRequestItem.setPaymentKey(mPaymentKey);

			try {
				JSONObject itemDataJsonObject = new JSONObject();
				itemDataJsonObject.put("", marketCode);
				itemDataJsonObject.put("", moneyType);

				AItemInfo itemInfo = new ItemInfoFacebook(itemDataJsonObject);
				mRequestItem.setPGItemInfo(itemInfo);
			} catch (JSONException e) {

			}
		}
	}

	/**
	 * Resolves the store item info once. A cached value answers immediately. Otherwise the first
	 * entry of an inventory query for this product is cached on the request item, so later calls
	 * skip the query. A failed query passes its error code and message through, and an empty list
	 * fails with -500.
	 */
	private void getPGItemInfo(final IJoypleResultCallback<AItemInfo> callback) {
		if (mRequestItem.getPGItemInfo() != null) {
			callback.onResult(JoypleResult.GetSuccessResult(mRequestItem.getPGItemInfo()));
			return;
		}

		JoypleBillingImpl.GetInstance().queryInventory(mRequestItem.isSubscription(), mRequestItem.getProductId(), new IJoypleResultCallback<List<AItemInfo>>() {
			@Override
			public void onResult(JoypleResult<List<AItemInfo>> result) {
				if (!result.isSuccess()) {
					callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
					return;
				}

				List<AItemInfo> list = result.getContent();

				if (list.size() == 0) {
					callback.onResult(JoypleResult.GetFailResult(-500,
							"Item Info Empty!!"));
					return;
				}

				AItemInfo iteminfo = list.get(0);
				mRequestItem.setPGItemInfo(iteminfo);
				callback.onResult(JoypleResult.GetSuccessResult(iteminfo));
			}
		});
	}

	@Override
	public void getSaveReceiptParams(final IJoypleResultCallback<Map<String, Object>> callback) {
		getPGItemInfo(new IJoypleResultCallback<AItemInfo>() {
			@Override
			public void onResult(JoypleResult<AItemInfo> result) {
				if (!result.isSuccess()) {
					callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
					return;
				}

				// Reached only after the item info lookup succeeded. A JSONException below is only
				// printed, so the callback still gets the map, possibly without
				// user_purchase_data.
				Map<String, Object> params = getSaveReceiptDefaultParams();

				try {
					AItemInfo itemInfo = result.getContent();
					if (itemInfo != null) {
						params.put("product_price", itemInfo.getPrice());
					}

					JSONObject receiptDataJson = new JSONObject();
					if (itemInfo != null) {
						receiptDataJson.put("currency", itemInfo.getCurrency());
						receiptDataJson.put("product_price", itemInfo.getPrice());
					}
					receiptDataJson.put("country", DeviceUtilsManager.GetInstance().getLocale());
					// Here the purchase time is the raw string from the result, empty when the
					// field was absent.
					receiptDataJson.put("purchase_time", mPurchaseTime);

					params.put("user_purchase_data", receiptDataJson.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				callback.onResult(JoypleResult.GetSuccessResult(params));
			}
		});
	}
}
