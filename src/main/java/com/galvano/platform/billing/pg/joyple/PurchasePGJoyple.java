package com.galvano.platform.billing.pg.joyple;

import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

import java.util.Map;

/**
 * Purchase completed on the web market page: the page answers only the payment key, which is
 * also the order id and the token.
 */
public class PurchasePGJoyple extends APurchase {

	public PurchasePGJoyple(ARequestItem requestItem, String paymentKey) {
		super();
		mRequestItem = requestItem;
		mOrderId = paymentKey;
		mToken = paymentKey;
	}

	@Override
	public void getSaveReceiptParams(IJoypleResultCallback<Map<String, Object>> callback) {
		callback.onResult(JoypleResult.GetSuccessResult(getSaveReceiptDefaultParams()));
	}
}
