/*
 * Google request: it keeps the caller's item type, so it is the only market here that can ask for
 * a subscription. It is valid only after product info is attached. Its market payload is either a
 * preset value or one built from the shared keys, with login details added for Kakao logins.
 */
package com.galvano.platform.billing.model.item.request;

import android.text.TextUtils;

import com.galvano.platform.billing.model.eMoneyType;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.log.JoypleLogger;

import org.json.JSONObject;

public class RequestItemGoogle extends ARequestItem
{
	public RequestItemGoogle(String userKey, String itemType, String productId, String name, int price, String gameDeveloperPayload)
	{
		super(userKey, itemType, productId, name, price, gameDeveloperPayload);
	}

	public RequestItemGoogle(String userKey, boolean isSubscription, String productId, String name, int price, String gameDeveloperPayload)
	{
		super(userKey, isSubscription, productId, name, price, gameDeveloperPayload);
	}

	@Override
	public InAppItemResult getCreateResult()
	{
		if (mPGItemInfo != null)
		{
			return new InAppItemResult(0, "");
		}
		return new InAppItemResult(-3500, "in-app product information is empty.");
	}

	@Override
	public eMoneyType getMoneyType()
	{
		return eMoneyType.USD;
	}

	@Override
	public String getPGDeveloperPayload()
	{
		// A non-empty preset payload wins and skips the building below.
		if (!TextUtils.isEmpty(mPgDeveloperPayload))
		{
			return mPgDeveloperPayload;
		}

		// The payment key must be set first, because new StringBuilder(null) throws
		// NullPointerException. For example: pk1#u1#sku1.
		StringBuilder developerPayload = new StringBuilder(getPaymentKey()).append("#").append(getUserKey()).append("#").append(getProductId());

		String lastAuthType = JoypleSharedPreferenceManager.getLoginType(JoypleGameInfoManager.GetInstance().getMainContext());
		if (!TextUtils.isEmpty(lastAuthType))
		{
			// The stored login type must name an AuthType constant, or valueOf throws
			// IllegalArgumentException.
			AuthType authType = AuthType.valueOf(lastAuthType);
			JoypleLogger.d("user_purchase_data authType : " + authType);
			if (authType == AuthType.KAKAO)
			{
				// Only Kakao logins extend the payload, with #login type#Kakao player id after
				// pk1#u1#sku1; other login types keep the three-part form.
				developerPayload.append("#").append(authType.getLoginType()).append("#").append(JoypleGameInfoManager.GetInstance().getKakaoPlayerId());
			}
		}

		return developerPayload.toString();
	}

	@Override
	public Market getMarket()
	{
		return Market.GOOGLE;
	}

	@Override
	public JSONObject toExtraJSON()
	{
		return null;
	}

}
