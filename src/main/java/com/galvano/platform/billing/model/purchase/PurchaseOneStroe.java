/*
 * Wraps a purchase built in one of two ways. One takes separate sign-in date, signature and
 * receipt values that map straight to order id, token and transaction. The other parses a purchase
 * JSON string with a '#'-separated developer payload. getSaveReceiptParams resolves store item
 * info from the request item's cache or an inventory query. It returns the base receipt map plus
 * price, currency, locale, purchase time, package name and, for Kakao logins, uid and login type.
 */
package com.galvano.platform.billing.model.purchase;

import com.galvano.platform.billing.JoypleBillingImpl;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.item.request.RequestItemOneStore;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.DeviceUtilsManager;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseOneStroe extends APurchase {

	private String mPackageName;
	private long mPurchaseTime;

	private int mLoginType = -1;
	private String mKakaoId;

	/**
	 * This form keeps the request item exactly as given, so a null item must not reach
	 * getSaveReceiptParams, whose base map reads it. Package name stays null and purchase time
	 * stays 0.
	 */
	public PurchaseOneStroe(ARequestItem requestItem, String signIndate, String signature, String reciepetData) {
		super();
		mRequestItem = requestItem;
		mOrderId = signIndate;
		mToken = signature;
		mTransaction = reciepetData;
	}

	public PurchaseOneStroe(ARequestItem requestItem, String purchaseResult) throws JSONException {
		super();
		mRequestItem = requestItem;
		mOriginalJson = purchaseResult;

		JSONObject original = new JSONObject(mOriginalJson);
		// Payload parts split on '#' are payment key at 0, user key at 1, login type at 3 and
		// Kakao id at 4. A non-numeric login type throws NumberFormatException from the
		// constructor.
		String[] arDeveloperPayloads = original.optString("developerPayload").split("#");
		if (arDeveloperPayloads.length > 3) {
			mLoginType = Integer.parseInt(arDeveloperPayloads[3]);
			mKakaoId = arDeveloperPayloads[4];
		}
		// The payment and user keys are read without a length check, so a payload with fewer than
		// two parts needs a request item passed in.
		if (mRequestItem == null) {
			String mPaymentKey = arDeveloperPayloads[0];
			String userKey = arDeveloperPayloads[1];
			String productID = original.optString("productId");
			mRequestItem = new RequestItemOneStore(userKey, false, productID, "", 0, "");
			mRequestItem.setPaymentKey(mPaymentKey);
		}
		mOrderId = original.optString("orderId");
		// The token comes from the purchaseId field here.
		mToken = original.optString("purchaseId");
		mPackageName = original.optString("packageName");
		mPurchaseTime = original.optLong("purchaseTime");
	}

	/**
	 * Answers from the request item's cached info, or caches and returns the first inventory entry
	 * for the product. A failed query passes its error through, and an empty list fails with -500.
	 */
	private void getPGItemInfo(final IJoypleResultCallback<AItemInfo> callback) {
		if (mRequestItem.getPGItemInfo() != null) {
			callback.onResult(JoypleResult.GetSuccessResult(mRequestItem.getPGItemInfo()));
			return;
		}

		JoypleBillingImpl.GetInstance().queryInventory(mRequestItem.isSubscription(), mRequestItem.getProductId(),
				new IJoypleResultCallback<List<AItemInfo>>() {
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
				// The lookup's success flag is not checked here: the base map is built in every
				// case, and item price and currency are added only when the result carries
				// non-null content.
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
					receiptDataJson.put("purchase_time", mPurchaseTime);
					receiptDataJson.put("package_name", mPackageName);

					// uid and login_type are written only when the payload's login type maps to
					// AuthType.KAKAO; any other type is just logged.
					if (mLoginType != -1) {
						AuthType type = AuthType.valueOf(mLoginType);
						JoypleLogger.d("user_purchase_data authType : " + type);
						if (type == AuthType.KAKAO) {
							receiptDataJson.put("uid", mKakaoId);
							receiptDataJson.put("login_type", mLoginType);
						}
					}

					params.put("user_purchase_data", receiptDataJson.toString());
				} catch (JSONException e) {
					// Only printed, so the callback still receives the map, without
					// user_purchase_data if a put before it failed.
					e.printStackTrace();
				}

				callback.onResult(JoypleResult.GetSuccessResult(params));
			}
		});
	}
}
