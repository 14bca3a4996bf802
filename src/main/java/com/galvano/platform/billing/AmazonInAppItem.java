package com.galvano.platform.billing;

import org.json.JSONObject;

/**
 * Amazon 인앱아이템 클래스
 */
class AmazonInAppItem extends JoypleInAppItem
{
	/**
	 * Amazon 타입 인앱아이템 생성시 사용할 생성자입니다.
	 * @param aUserKey 아이템 구매 유저 userkey
	 * @param aItemType 아이템 타입
	 * @param aProductId 아이템 구매 시 사용할 productId
	 * @param aItemName 아이템 구매 시 사용할 itemName
	 * @param aPrice 아이템 구매 시 사용할 price
	 * @param aPgDeveloperPayload 아이템 구매 시 사용할 PG사 별로 지정한 결제 payload
	 */
	AmazonInAppItem(String aUserKey, String aItemType, String aProductId, String aItemName, int aPrice, String aPgDeveloperPayload)
	{
		super(aUserKey, aItemType, aProductId, aItemName, aPrice, aPgDeveloperPayload);
	}
	
	/**
	 * aPurchase를 이용해 생성하는 Amazon 타입 인앱아이템 생성시 사용할 생성자입니다.
	 * @param aPurchase Iab 결제 정보
	 */
	AmazonInAppItem(IabPurchase aPurchase)
	{
		super(aPurchase);
	}
	
	/**
	 * aJSONObj를 이용해 생성하는 Amazon 타입 인앱아이템 생성시 사용할 생성자입니다.
	 * @param aJSONObj JSON 형태의 인앱아이템 정보
	 */
	AmazonInAppItem(JSONObject aJSONObj)
	{
		super(aJSONObj);
	}
	
	/**
	 * Amazon items carry no money type, extra JSON or payload, and always pass the creation check.
	 */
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
	
	/**
	 * Returns null rather than an empty object, so callers must check for null before reading
	 * extra fields.
	 */
	@Override
	JSONObject toExtraJSON()
	{
		return null;
	}
	
	/**
	 * Amazon 결제 전용 개발자 매개변수를 반환합니다.
	 * @return 개발자 매개변수
	 */
	@Override
	public String getPGDeveloperPayload()
	{
		return "";
	}
}
