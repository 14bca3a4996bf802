package com.galvano.platform.billing;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 알리페이 인앱아이템 클래스
 */
class AlipayInAppItem extends JoypleInAppItem
{
	/**
	 * alipay 타입 인앱아이템 생성시 사용할 생성자입니다. 아이템 타입은 항상 inapp으로 지정됩니다.
	 * @param aUserKey 아이템 구매 유저 userkey
	 * @param aItemType 아이템 타입 (사용하지 않음)
	 * @param aProductId 아이템 구매 시 사용할 productId
	 * @param aItemName 아이템 구매 시 사용할 itemName
	 * @param aPrice 아이템 구매 시 사용할 price
	 * @param aPgDeveloperPayload 아이템 구매 시 사용할 PG사 별로 지정한 결제 payload
	 */
	AlipayInAppItem(String aUserKey, String aItemType, String aProductId, String aItemName, int aPrice, String aPgDeveloperPayload)
	{
		// The caller's aItemType is ignored; Alipay items are always created as "inapp".
		super(aUserKey, "inapp", aProductId, aItemName, aPrice, aPgDeveloperPayload);
	}
	
	/**
	 * aPurchase를 이용해 생성하는 alipay 타입 인앱아이템 생성시 사용할 생성자입니다.
	 * @param aPurchase Iab 결제 정보
	 */
	AlipayInAppItem(IabPurchase aPurchase)
	{
		super(aPurchase);
	}
	
	/**
	 * aJSONObj를 이용해 생성하는 alipay 타입 인앱아이템 생성시 사용할 생성자입니다.
	 * @param aJSONObj JSON 형태의 인앱아이템 정보
	 */
	AlipayInAppItem(JSONObject aJSONObj)
	{
		super(aJSONObj);
	}
	
	/**
	 * 인앱아이템 MoneyType을 반환합니다.
	 * @return 알리페이 재화 타입 (CNY_P)
	 */
	@Override
	MoneyType getMoneyType()
	{
		return MoneyType.CNY_P;
	}
	
	/**
	 * 알리페이 결제 전용 개발자 매개변수를 반환합니다.
	 * @return 개발자 매개변수
	 */
	@Override
	public String getPGDeveloperPayload()
	{
		// Always empty, whatever payload was passed to the constructor.
		return "";
	}
	
	/**
	 * Returns code 0 with an empty message when the item is usable, otherwise 4000. The name is
	 * checked first, so an item with no name and a zero price reports only the name error.
	 */
	@Override
	InAppItemResult getCreateResult()
	{
		InAppItemResult result = new InAppItemResult(0, "");
		if(TextUtils.isEmpty(getName()) == true)
		{
			result = new InAppItemResult(4000, "ItemName is null or empty.. Alipay required itemName");
		}
		else if(getPrice() < 0.01)
		{
			result = new InAppItemResult(4000, "Item price < 0.01 .. Alipay required price >= 0.01");
		}
		return result;
	}
	
	/**
		* 해당 인앱아이템 정보를 JSONObject 형태로 반환합니다.
		* @return 해당 인앱아이템 정보를 표현하는 JSONObject 객체
		*/
	@Override
	JSONObject toExtraJSON() throws JSONException
	{
		// money_type carries the numeric value of CNY_P, not its name.
		JSONObject aJSON = new JSONObject();
		
		aJSON.put("product_id", getProductId());
		aJSON.put("product_name", getName());
		aJSON.put("product_price", getPrice());
		aJSON.put("money_type", getMoneyType().getValue());
		return aJSON;
	}
}
