/*
 * Wraps a Google purchase JSON string. The constructor reads order id, token, package name and
 * purchase time. It also takes payment key, user key and login details from the developer payload,
 * and builds a request item from them when none is given. getSaveReceiptParams resolves store item
 * info, cached on the request item or fetched by inventory query. It then returns the base receipt
 * map, plus price and a user_purchase_data JSON string, through the callback.
 */
package com.galvano.platform.billing.model.purchase;

import com.galvano.platform.billing.JoypleBillingImpl;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.item.request.RequestItemGoogle;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.ObjectUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseGoogle extends APurchase {
	/**
	 * -1 means the payload carried no login type, and getSaveReceiptParams then skips the Kakao
	 * fields.
	 */
	private int mLoginType = -1;
	private String mKakaoId;
	private String mPackageName;
	private long mPurchaseTime;

	public PurchaseGoogle(ARequestItem requestItem, String googleStoreCode, String purchaseResult) throws JSONException {
		super();
		mRequestItem = requestItem;
		mOriginalJson = purchaseResult;

		// Malformed purchase text throws JSONException out of the constructor before order id,
		// token and the payload values are read.
		JSONObject original = new JSONObject(mOriginalJson);
		// The payload is '#'-separated. Index 0 is the payment key, 1 the user key, 3 the login
		// type and 4 the Kakao id, which an empty one leaves out. With three or fewer parts
		// mLoginType stays -1. A non-numeric login type throws NumberFormatException out of the
		// constructor.
		String[] arDeveloperPayloads = original.optString("developerPayload").split("#");
		if (arDeveloperPayloads.length > 3) {
			mLoginType = Integer.parseInt(arDeveloperPayloads[3]);
			mKakaoId = arDeveloperPayloads.length > 4 ? arDeveloperPayloads[4] : "";
		}

		// When a request item is passed in, the payload keys are not used for it; only login type
		// and Kakao id still come from the payload.
		if (mRequestItem == null) {
			String userKey;
			String mPaymentKey;
			if (arDeveloperPayloads.length > 1) {
				mPaymentKey = arDeveloperPayloads[0];
				userKey = arDeveloperPayloads[1];
			} else {
				mPaymentKey = "";
				userKey = "";
			}

			String productID = original.optString("productId");
			mRequestItem = new RequestItemGoogle(userKey, googleStoreCode, productID, "", 0, "");
			mRequestItem.setPaymentKey(mPaymentKey);
		}
		mOrderId = original.optString("orderId");

		// Runs after the request item is guaranteed, because the fallback reads its keys. For
		// example, an empty orderId with payment key pk and user key uk gives "pk.uk".
		if (ObjectUtils.isEmpty(mOrderId)) {
			mOrderId = mRequestItem.getPaymentKey() + "." + mRequestItem.getUserKey();
		}
		// Prefers a "token" field and falls back to "purchaseToken", ending empty if neither
		// exists.
		mToken = original.optString("token", original.optString("purchaseToken"));
		mPackageName = original.optString("packageName");
		// optLong yields 0 when purchaseTime is absent or not a number.
		mPurchaseTime = original.optLong("purchaseTime");
	}

	/**
	 * Same lookup as the other purchase types. It answers from the request item's cached info, or
	 * caches and returns the first inventory entry, failing with -500 on an empty list.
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
				if (!result.isSuccess()) {
					callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
					return;
				}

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

					// uid and login_type are added only when the payload gave a login type that
					// maps to AuthType.KAKAO; any other type is only logged.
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
					// The exception is only printed, so the callback still receives the map,
					// lacking user_purchase_data if a put before it failed.
					e.printStackTrace();
				}

				callback.onResult(JoypleResult.GetSuccessResult(params));
			}
		});
	}
}
