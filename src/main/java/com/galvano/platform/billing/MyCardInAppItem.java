/*
 * MyCard item that requires a product name and sends the id, price and name as extra JSON. It has
 * no money type and an empty pg developer payload.
 */
package com.galvano.platform.billing;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class MyCardInAppItem extends JoypleInAppItem {
	MyCardInAppItem(String userKey, String itemType, String productId, String name, int price,
			String gameDeveloperPayload) {
		// The item type is always "inapp" here, whatever the caller passes.
		super(userKey, "inapp", productId, name, price, gameDeveloperPayload);
	}
	
	MyCardInAppItem(IabPurchase purchase) {
		super(purchase);
	}
	
	MyCardInAppItem(JSONObject inAppItemInfo) {
		super(inAppItemInfo);
	}

	
	
	@Override
	MoneyType getMoneyType() {
		return MoneyType.NONE;
	}
	
	@Override
	InAppItemResult getCreateResult() {
		InAppItemResult result = null;
		// A null or empty name fails with code 4000; any other name passes with code 0.
		if (TextUtils.isEmpty(getName()) == false) {
			result = new InAppItemResult(0, "");
		} else {
			result = new InAppItemResult(4000, "ItemName is null or empty.. MyCard required itemName");
		}
		return result;
	}
	
	@Override
	JSONObject toExtraJSON() throws JSONException {
		JSONObject extraJSON = new JSONObject();
		extraJSON.put(INAPP_ITEM_ID, getProductId());
		extraJSON.put(INAPP_ITEM_PRICE, getPrice());
		extraJSON.put(INAPP_ITEM_NAME, getName());
		return extraJSON;
	}
	
	@Override
	public String getPGDeveloperPayload() {
		return "";
	}
}
