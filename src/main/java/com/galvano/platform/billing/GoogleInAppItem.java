package com.galvano.platform.billing;

import android.text.TextUtils;

import com.galvano.platform.common.AuthType;
import com.galvano.platform.common.GameInfoManager;
import com.galvano.platform.common.JoypleSharedPreferenceManager;
import com.galvano.platform.common.log.JoypleLogger;

import org.json.JSONObject;

/**
 * Google Play item. The item name is always the productId, and a developer payload is built when
 * none was given.
 */
class GoogleInAppItem extends JoypleInAppItem
{
	/**
	 * Google 타입 인앱아이템 생성시 사용할 생성자입니다. 아이템 이름은 productId로 지정됩니다.
	 * @param aUserKey 아이템 구매 유저 userkey
	 * @param aItemType 아이템 타입
	 * @param aProductId 아이템 구매 시 사용할 productId
	 * @param aItemName 아이템 구매 시 사용할 itemName (사용하지 않음)
	 * @param aPrice 아이템 구매 시 사용할 price
	 * @param aPgDeveloperPayload 아이템 구매 시 사용할 PG사 별로 지정한 결제 payload
	 */
	GoogleInAppItem(String aUserKey, String aItemType, String aProductId, String aItemName, int aPrice, String aPgDeveloperPayload)
	{
		// aItemName is ignored; the productId is passed twice so it also becomes the item name.
		super(aUserKey, aItemType, aProductId, aProductId, aPrice, aPgDeveloperPayload);
	}
	
	/**
	 * aPurchase를 이용해 생성하는 Google 타입 인앱아이템 생성시 사용할 생성자입니다.
	 * @param aPurchase Iab 결제 정보
	 */
	GoogleInAppItem(IabPurchase aPurchase)
	{
		super(aPurchase);
	}
	
	/**
	 * aJSONObj를 이용해 생성하는 Google 타입 인앱아이템 생성시 사용할 생성자입니다.
	 * @param aJSONObj JSON 형태의 인앱아이템 정보
	 */
	GoogleInAppItem(JSONObject aJSONObj)
	{
		super(aJSONObj);
	}

	@Override
	MoneyType getMoneyType()
	{
		return MoneyType.NONE;
	}
	
	@Override
	InAppItemResult getCreateResult()
	{
		return new InAppItemResult(0, "");
	}
	
	@Override
	JSONObject toExtraJSON()
	{
		return null;
	}
	
	/**
	 * 구글 결제 전용 개발자 매개변수를 반환합니다.
	 * 지정된 값이 없으면 paymentKey#userKey#productId 형태로 만들고, 카카오 로그인 유저는 로그인 타입과 카카오 플레이어 아이디를 덧붙입니다.
	 * @return 개발자 매개변수
	 */
	@Override
	public String getPGDeveloperPayload()
	{
		if (!TextUtils.isEmpty(mPgDeveloperPayload))
			return mPgDeveloperPayload;

		// Builds paymentKey#userKey#productId, e.g. "p1#u2#gem". IabPurchase.setGoogle splits on
		// "#" and reads the key from field 0 and the user from field 1.
		StringBuilder buffer = new StringBuilder(getPaymentKey());		
		
		buffer.append("#");
		buffer.append(getUserKey());
		buffer.append("#");
		buffer.append(getProductId());
	
		String authTypeTemp = JoypleSharedPreferenceManager.getLoginType(GameInfoManager.GetInstance().GetMainContext());
		
		if (TextUtils.isEmpty(authTypeTemp) == false)
		{
			// The stored login type must match an AuthType constant name; otherwise valueOf
			// throws.
			AuthType authType = AuthType.valueOf(authTypeTemp);
			JoypleLogger.d("user_purchase_data authType : " + authType);
			
			// Only Kakao logins get two more fields, which IabPurchase reads as fields 3 and 4.
			if (authType == AuthType.KAKAO)
			{
				buffer.append("#");
				buffer.append(authType.getLoginType());
				buffer.append("#");
				buffer.append(GameInfoManager.GetInstance().GetKakaoPlayerId());
			}
		}
		
		return buffer.toString();
	}
}
