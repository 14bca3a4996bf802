package com.galvano.platform.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 외부 결제로 아이템 구매 시 필요한 클래스입니다.
 */
public class GoogleExternalPayment
{
	/**
	 * 구매에 사용된 결제 수단 정보입니다.
	 *
	 */
	public static enum PaymentType
	{
		GOOGLE_PROMOTION,
		GOOGLE_POINT
	}
	
	private PaymentType mPaymentType;
	private String mProductId;
	private String mItemType;
	private String mOriginalJson;
	
	/**
	 * 생성자
	 * @param aPaymentType 결제 수단 정보
	 * @param aProductId 구매한 아이템 productId
	 * @param aItemType 구매한 아이템 타입
	 * @param aOriginalJson 결제 정보 JSON
	 */
	public GoogleExternalPayment(PaymentType aPaymentType, String aProductId, String aItemType, String aOriginalJson)
	{
		mPaymentType = aPaymentType;
		mProductId = aProductId;
		mItemType = aItemType;
		mOriginalJson = aOriginalJson;
	}

	/**
	 * @return 결제 수단
	 */
	public PaymentType getmPaymentType()
	{
		return mPaymentType;
	}

	/**
	 * @return 구매 아이템의 productId
	 */
	public String getProductId()
	{
		return mProductId;
	}

	/**
	 * @return 구매 아이템의 type
	 */
	public String getItemType()
	{
		return mItemType;
	}

	/**
	 * @return 원본 JSON 정보
	 */
	public String getOriginalJson()
	{
		return mOriginalJson;
	}

	/**
	 * 클라이언트가 가공한 구매 정보 JSON를 반환합니다.
	 * @return 결제 타입, 구매 아이템 ProductId, 아이템 타입을 포함한 정보
	 */
	public JSONObject getInfoJson()
	{
		// org.json's put removes a key whose value is null, so a null productId or item type is
		// left out of the object. mPaymentType must be non-null, since name() is called on it. The
		// original JSON is not included.
		JSONObject aJson = new JSONObject();
		try
		{
			aJson.put("payment_type", mPaymentType.name());
			aJson.put("product_id", mProductId);
			aJson.put("item_type", mItemType);
		}catch(JSONException e)
		{
		}
		
		return aJson;
	}
}
