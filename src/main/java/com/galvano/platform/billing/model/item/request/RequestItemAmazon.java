/*
 * Amazon request: a one-time USD purchase that is valid only after product info is attached. It
 * has no market payload and no extra JSON of its own.
 */
package com.galvano.platform.billing.model.item.request;

import com.galvano.platform.billing.model.eMoneyType;
import com.galvano.platform.common.core.Market;

import org.json.JSONObject;

public class RequestItemAmazon extends ARequestItem
{
	/**
	 * Package-private, unlike the other markets' constructors, so code outside this package gets
	 * it only through the factories.
	 */
	RequestItemAmazon(String userKey, String itemType, String productId, String name, int price, String gameDeveloperPayload)
	{
		super(userKey, "inapp", productId, name, price, gameDeveloperPayload);
	}

	RequestItemAmazon(String userKey, boolean isSubscription, String productId, String name, int price, String gameDeveloperPayload)
	{
		super(userKey, false, productId, name, price, gameDeveloperPayload);
	}

	@Override
	public InAppItemResult getCreateResult()
	{
		// setPGItemInfo must run before this check, or it fails with -3500.
		if (mPGItemInfo != null)
		{
			return new InAppItemResult(0, "");
		}
		return new InAppItemResult(-3500, "Amazon in-app product information is empty.");
	}

	@Override
	public eMoneyType getMoneyType()
	{
		return eMoneyType.USD;
	}

	@Override
	public String getPGDeveloperPayload()
	{
		// Amazon no set PgDeveloperPayload
		return "";
	}

	@Override
	public Market getMarket()
	{
		return Market.AMAZON;
	}

	@Override
	public JSONObject toExtraJSON()
	{
		return null;
	}
}
