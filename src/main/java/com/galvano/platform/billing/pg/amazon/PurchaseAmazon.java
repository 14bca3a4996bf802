package com.galvano.platform.billing.pg.amazon;

import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.utils.DeviceUtilsManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchase built from an Amazon receipt: the receipt id is the order id, the receipt JSON the
 * token and the Amazon user id the transaction. A receipt from the purchase updates has no request
 * item, so one is rebuilt from its SKU for the logged-in user, with the payment key kept for its
 * receipt id when it was bought.
 */
public class PurchaseAmazon extends APurchase {
	private final String mMarketplace;

	public PurchaseAmazon(ARequestItem requestItem, Receipt receipt, UserData userData) {
		super();
		mRequestItem = requestItem;
		if (mRequestItem == null) {
			mRequestItem = ARequestItem.createInAppItem(Profile.getLoginUserKey(), false, receipt.getSku(), 0, "", "");
			mRequestItem.setPaymentKey(BillingUtils.GetLocalPaymentKey(JoypleGameInfoManager.GetInstance().getMainContext(), receipt.getReceiptId()));
		}
		mOriginalJson = receipt.toJSON().toString();
		mOrderId = receipt.getReceiptId();
		mToken = mOriginalJson;
		mTransaction = userData.getUserId();
		mMarketplace = userData.getMarketplace();
	}

	@Override
	public void getSaveReceiptParams(IJoypleResultCallback<Map<String, Object>> callback) {
		Map<String, Object> params = getSaveReceiptDefaultParams();
		try {
			JSONObject receiptDataJson = new JSONObject();
			AItemInfo itemInfo = mRequestItem.getPGItemInfo();
			if (itemInfo != null) {
				params.put("product_price", itemInfo.getPrice());
				receiptDataJson.put("product_price", itemInfo.getPrice());
			}
			receiptDataJson.put("country", DeviceUtilsManager.GetInstance().getLocale());
			receiptDataJson.put("marketplace", mMarketplace);
			params.put("user_purchase_data", receiptDataJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callback.onResult(JoypleResult.GetSuccessResult(params));
	}
}
