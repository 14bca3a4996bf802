/*
 * Alipay request: always a one-time CNY_P purchase that needs a name and a positive price. Its
 * extra JSON lists the product id, name, price and money type.
 */
package com.galvano.platform.billing.model.item.request;

import android.text.TextUtils;

import com.galvano.platform.billing.model.eMoneyType;
import com.galvano.platform.common.core.Market;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestItemAlipay extends ARequestItem
{
	public RequestItemAlipay(String userKey, String itemType, String productId, String name, int price, String gameDeveloperPayload)
	{
		// The requested item type is ignored, so Alipay requests are always "inapp".
		super(userKey, "inapp", productId, name, price, gameDeveloperPayload);
	}

	public RequestItemAlipay(String userKey, boolean isSubscription, String productId, String name, int price, String gameDeveloperPayload)
	{
		super(userKey, false, productId, name, price, gameDeveloperPayload);
	}

	@Override
	public InAppItemResult getCreateResult()
	{
		// The factories fill the name with their developerPayload argument, so an empty payload
		// fails here.
		if (TextUtils.isEmpty(getName()))
		{
			return new InAppItemResult(-3500, "ItemName is null or empty.. Alipay required itemName");
		}

		// The int price is widened to double for the comparison, so a price of 0 or less fails and
		// a price of 1 passes.
		if (getPrice() < 0.01)
		{
			return new InAppItemResult(-3500, "Item price < 0.01 .. Alipay required price >= 0.01");
		}

		return new InAppItemResult(0, "");
	}

	@Override
	public eMoneyType getMoneyType()
	{
		return eMoneyType.CNY_P;
	}

	@Override
	public String getPGDeveloperPayload()
	{
		// Alipay no set PgDeveloperPayload
		return "";
	}

	@Override
	public Market getMarket()
	{
		return Market.ALIPAY;
	}

	@Override
	public JSONObject toExtraJSON() throws JSONException
	{
		JSONObject object = new JSONObject();
		object.put(INAPP_ITEM_ID, getProductId());
		object.put(INAPP_ITEM_NAME, getName());
		object.put(INAPP_ITEM_PRICE, getPrice());
		// Sends getValue() of the money type, not the enum constant.
		object.put(INAPP_ITEM_MONEY_TYPE, getMoneyType().getValue());

		return object;
	}

}
