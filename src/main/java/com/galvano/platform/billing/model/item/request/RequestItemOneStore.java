/*
 * OneStore request: always a one-time USD purchase, valid only after product info is attached. Its
 * market payload is built the same way as Google's: the preset value if there is one, otherwise
 * the shared keys with Kakao login details appended.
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

public class RequestItemOneStore extends ARequestItem
{
	public RequestItemOneStore(String userKey, String itemType, String productId, String name, int price, String gameDeveloperPayload)
	{
		// The item type is forced to "inapp", so this market cannot be used to ask for a
		// subscription.
		super(userKey, "inapp", productId, name, price, gameDeveloperPayload);
	}

	public RequestItemOneStore(String userKey, boolean isSubscription, String productId, String name, int price, String gameDeveloperPayload)
	{
		super(userKey, false, productId, name, price, gameDeveloperPayload);
	}

	@Override
	public InAppItemResult getCreateResult()
	{
		// setPGItemInfo must run first, or this fails with -3500.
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
		// A non-empty preset payload is returned as it is, and nothing below runs.
		if (!TextUtils.isEmpty(mPgDeveloperPayload))
		{
			return mPgDeveloperPayload;
		}

		// The payment key must be set first, because new StringBuilder(null) throws
		// NullPointerException.
		StringBuilder developerPayload = new StringBuilder(getPaymentKey()).append("#").append(getUserKey()).append("#").append(getProductId());

		String lastAuthType = JoypleSharedPreferenceManager.getLoginType(JoypleGameInfoManager.GetInstance().getMainContext());
		if (!TextUtils.isEmpty(lastAuthType))
		{
			// valueOf throws IllegalArgumentException if the stored login type names no AuthType
			// constant.
			AuthType authType = AuthType.valueOf(lastAuthType);
			JoypleLogger.d("user_purchase_data authType : " + authType);
			if (authType == AuthType.KAKAO)
			{
				// Only Kakao logins add the login type and the Kakao player id, so pk1#u1#sku1
				// gains two more #-separated parts.
				developerPayload.append("#").append(authType.getLoginType()).append("#").append(JoypleGameInfoManager.GetInstance().getKakaoPlayerId());
			}
		}

		return developerPayload.toString();
	}

	@Override
	public Market getMarket()
	{
		return Market.ONESTORE;
	}

	@Override
	public JSONObject toExtraJSON()
	{
		return null;
	}

}
