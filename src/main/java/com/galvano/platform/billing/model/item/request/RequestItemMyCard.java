/*
 * MyCard request: a one-time USD purchase whose only check is a non-empty name. Its extra JSON
 * lists the product id, price and name, but not the money type.
 */
package com.galvano.platform.billing.model.item.request;

import android.text.TextUtils;

import com.galvano.platform.billing.model.eMoneyType;
import com.galvano.platform.common.core.Market;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestItemMyCard extends ARequestItem
{
	public RequestItemMyCard(String userKey, String itemType, String productId, String name, int price, String gameDeveloperPayload)
	{
		// The item type is forced to "inapp", whatever the caller asks for.
		super(userKey, "inapp", productId, name, price, gameDeveloperPayload);
	}

	public RequestItemMyCard(String userKey, boolean isSubscription, String productId, String name, int price, String gameDeveloperPayload)
	{
		super(userKey, false, productId, name, price, gameDeveloperPayload);
	}

	@Override
	public InAppItemResult getCreateResult()
	{
		// The factories fill the name with their developerPayload argument, so an empty payload
		// fails with -3500.
		if (TextUtils.isEmpty(getName()))
		{
			return new InAppItemResult(-3500, "ItemName is null or empty.. MyCard required itemName");
		}

		return new InAppItemResult(0, "");
	}

	@Override
	public eMoneyType getMoneyType()
	{
		// Reported as USD, but toExtraJSON does not send it.
		return eMoneyType.USD;
	}

	@Override
	public String getPGDeveloperPayload()
	{
		// MyCard no set PgDeveloperPayload
		return "";
	}

	@Override
	public Market getMarket()
	{
		return Market.MYCARD;
	}

	@Override
	public JSONObject toExtraJSON() throws JSONException
	{
		JSONObject object = new JSONObject();
		object.put(INAPP_ITEM_ID, getProductId());
		object.put(INAPP_ITEM_PRICE, getPrice());
		object.put(INAPP_ITEM_NAME, getName());

		return object;
	}
}
