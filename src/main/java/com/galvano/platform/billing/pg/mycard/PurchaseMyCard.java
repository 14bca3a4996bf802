package com.galvano.platform.billing.pg.mycard;

import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

import java.util.Map;

import org.json.JSONObject;

/**
 * Purchase built from a MyCard trade: the MyCard trade number is the order id, the auth code the
 * token and the payment type the transaction.
 */
public class PurchaseMyCard extends APurchase {

	public PurchaseMyCard(ARequestItem requestItem, String authCode, JSONObject trade) {
		super();
		mRequestItem = requestItem;
		mOriginalJson = trade.toString();
		mOrderId = trade.optString("myCardTradeNo");
		mToken = authCode;
		mTransaction = trade.optString("paymentType") + "#";
	}

	@Override
	public void getSaveReceiptParams(IJoypleResultCallback<Map<String, Object>> callback) {
		Map<String, Object> params = getSaveReceiptDefaultParams();
		params.put("product_price", mRequestItem.getPrice());
		callback.onResult(JoypleResult.GetSuccessResult(params));
	}
}
