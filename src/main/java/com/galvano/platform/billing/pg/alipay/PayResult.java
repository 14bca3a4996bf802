package com.galvano.platform.billing.pg.alipay;

import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A completed Alipay payment, kept as the purchase whose receipt is saved. The result holds the
 * trade response and its sign: the trade number is the order id, userKey#gameCode#tradeNo the
 * token and the response JSON with its sign ("#"-joined) the transaction.
 */
public class PayResult extends APurchase {
	private final String mPrice;

	public PayResult(ARequestItem requestItem, String result) throws JSONException {
		super();
		mRequestItem = requestItem;
		mOriginalJson = result;
		JSONObject alipayResultJsonObj = new JSONObject(result);
		JSONObject alipayResponseJsonObj = alipayResultJsonObj.getJSONObject("alipay_trade_app_pay_response");
		mOrderId = alipayResponseJsonObj.optString("trade_no");
		mPrice = alipayResponseJsonObj.optString("total_amount");
		mToken = requestItem.getUserKey() + "#" + JoypleGameInfoManager.GetInstance().getGameCode() + "#" + mOrderId;
		mTransaction = alipayResponseJsonObj.toString() + "#" + alipayResultJsonObj.optString("sign");
	}

	@Override
	public void getSaveReceiptParams(IJoypleResultCallback<Map<String, Object>> callback) {
		Map<String, Object> params = getSaveReceiptDefaultParams();
		params.put("product_price", mPrice);
		callback.onResult(JoypleResult.GetSuccessResult(params));
	}
}
