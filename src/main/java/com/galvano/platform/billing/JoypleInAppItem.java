/*
 * Models one in-app purchase item for whichever store the game runs on, with one subclass per
 * store. The three static factories read the current market from GameInfoManager and build the
 * matching subclass from call arguments, from an IabPurchase, or from JSON saved earlier. Any
 * market without its own case gets a Google item. Subclasses supply the money type, a validation
 * result, store-specific extra JSON and the payment-gateway developer payload. getInfoWithJson
 * writes the same keys the JSON constructor reads, so an item can be saved and rebuilt later.
 */
package com.galvano.platform.billing;

import android.text.TextUtils;

import com.galvano.platform.common.GameInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JoypleInAppItem {
	/**
	 * Currency with a numeric code exposed through getValue; NONE carries -1.
	 */
	public enum MoneyType {
		NONE(-1),
		USD(0),
		KRW(1),
		NTD(3),
		CNY(4),
		CNY_P(5);
		int value;
		MoneyType(int value) {
			this.value = value;
		}	
		public int getValue() {
			return value;
		}
	}
	
	/**
	 * Keys used both in the saved-item JSON and in the extra JSON that subclasses build.
	 */
	static final String INAPP_ITEM_ID = "product_id";
	static final String INAPP_ITEM_NAME = "product_name";
	static final String INAPP_ITEM_PRICE = "product_price";
	static final String INAPP_ITEM_MONEY_TYPE = "money_type";
	static final String INAPP_DEVELOP_PAYLOAD = "developer_payload";
	
	private String mUserKey;
	private String mPaymentKey;
	private String mItemType;
	private String mProductId;
	private String mName;
	private int mPrice;
	private String mGameDeveloperPayload;
	/**
	 * Protected so subclasses can read a payload restored from JSON; in this class only the JSON
	 * constructor sets it.
	 */
	protected String mPgDeveloperPayload;
	
	public static JoypleInAppItem createJoypleInAppItem(String userKey, String itemType,
			String itemId, String itemName, int price, String developerPayload) {
		JoypleInAppItem inAppItemInfo = null;
		// Google and OneStore items get an empty name here whatever itemName holds, while MyCard,
		// Alipay, Amazon and the default case keep the given name.
		switch (GameInfoManager.GetInstance().GetMarket()) {
			case GOOGLE:
				inAppItemInfo = new GoogleInAppItem(userKey, itemType, itemId, "", price, developerPayload);
				break;
			case ONESTORE:
				inAppItemInfo = new OneStoreInAppItem(userKey, itemType, itemId, "", price, developerPayload);
				break;
			case MYCARD:
				inAppItemInfo = new MyCardInAppItem(userKey, itemType, itemId, itemName, price, developerPayload);
				break;
			case ALIPAY:
				inAppItemInfo = new AlipayInAppItem(userKey, itemType, itemId, itemName, price, developerPayload);
				break;
			case AMAZON:
				inAppItemInfo = new AmazonInAppItem(userKey, itemType, itemId, itemName, price, developerPayload);
				break;
			default:
				inAppItemInfo = new GoogleInAppItem(userKey, itemType, itemId, itemName, price, developerPayload);
				break;
		}
		return inAppItemInfo;
	}
	
	
	/**
	 * Builds an item from a completed store purchase; the name and game payload come out empty
	 * (see the IabPurchase constructor).
	 */
	public static JoypleInAppItem createJoypleInAppItem(IabPurchase purchase) {
		JoypleInAppItem inAppItemInfo = null;
		switch (GameInfoManager.GetInstance().GetMarket()) {
			case GOOGLE:
				inAppItemInfo = new GoogleInAppItem(purchase);
				break;
			case ONESTORE:
				inAppItemInfo = new OneStoreInAppItem(purchase);
				break;
			case MYCARD:
				inAppItemInfo = new MyCardInAppItem(purchase);
				break;
			case ALIPAY:
				inAppItemInfo = new AlipayInAppItem(purchase);
				break;
			case AMAZON:
				inAppItemInfo = new AmazonInAppItem(purchase);
				break;
			default:
				inAppItemInfo = new GoogleInAppItem(purchase);
				break;
		}
		return inAppItemInfo;
	}
	
	
	/**
	 * Rebuilds an item from the object getInfoWithJson produced; the subclass is chosen by the
	 * current market, not by anything in the JSON.
	 */
	public static JoypleInAppItem createJoypleInAppItemWithJson(JSONObject inAppItemInfoJson) {
		JoypleInAppItem inAppItemInfo = null;
		switch (GameInfoManager.GetInstance().GetMarket()) {
			case GOOGLE:
				inAppItemInfo = new GoogleInAppItem(inAppItemInfoJson);
				break;
			case ONESTORE:
				inAppItemInfo = new OneStoreInAppItem(inAppItemInfoJson);
				break;
			case MYCARD:
				inAppItemInfo = new MyCardInAppItem(inAppItemInfoJson);
				break;
			case ALIPAY:
				inAppItemInfo = new AlipayInAppItem(inAppItemInfoJson);
				break;
			case AMAZON:
				inAppItemInfo = new AmazonInAppItem(inAppItemInfoJson);
				break;
			default:
				inAppItemInfo = new GoogleInAppItem(inAppItemInfoJson);
				break;
		}
		return inAppItemInfo;
	}
	
	
	protected JoypleInAppItem(String userKey, String itemType, String productId, String name, int price,
			String gameDeveloperPayload) {
		mUserKey = userKey;
		mProductId = productId;
		mName = name;
		mPrice = price;
		mItemType = itemType;
		mGameDeveloperPayload = gameDeveloperPayload;
	}

	/**
	 * The payment key and pg payload are left null here.
	 */
	protected JoypleInAppItem(IabPurchase purchase) {
		mUserKey = purchase.getUserKey();
		mProductId = purchase.getProductId();
		mName = "";
		try {
			// The purchase price arrives as a string, so anything that is not a whole number, such
			// as "1.99", leaves the price at 0.
			mPrice = Integer.parseInt(purchase.getPrice());
		} catch (NumberFormatException e) {
			mPrice = 0;
		}
		mItemType = purchase.getItemType();
		mGameDeveloperPayload = "";
	}
	
	/**
	 * optString and optInt return "" and 0 for missing keys, so partial JSON builds an item
	 * without throwing.
	 */
	protected JoypleInAppItem(JSONObject inAppItemInfo) {
		mUserKey = inAppItemInfo.optString("user_key");
		mPaymentKey = inAppItemInfo.optString("payment_key");
		mProductId = inAppItemInfo.optString(INAPP_ITEM_ID);
		mName = inAppItemInfo.optString(INAPP_ITEM_NAME);
		mPrice = inAppItemInfo.optInt(INAPP_ITEM_PRICE);
		mItemType = inAppItemInfo.optString("item_type");
		mGameDeveloperPayload = inAppItemInfo.optString("joyple_developer_payload");
		mPgDeveloperPayload = inAppItemInfo.optString("pg_developer_payload");
	}
	
	
	public void setUserKey(String userKey) {
		mUserKey = userKey;
	}
	
	public void setPaymentKey(String paymentKey) {
		mPaymentKey = paymentKey;
	}
	
	public String getUserKey() {
		return mUserKey;
	}


	public String getProductId() {
		return mProductId;
	}
	
	public String getName() {
		return mName;
	}
	
	
	public int getPrice() {
		return mPrice;
	}


	public String getItemType() {
		return mItemType;
	}



	public String getGameDeveloperPayload() {
		return mGameDeveloperPayload;
	}

	public String getPaymentKey() {
		return mPaymentKey;
	}
	
	abstract MoneyType getMoneyType();
	
	abstract InAppItemResult getCreateResult();
	
	abstract JSONObject toExtraJSON() throws JSONException;
	
	public abstract String getPGDeveloperPayload();
	
	/**
	 * TextUtils.equals accepts a null item type, which counts as not a subscription.
	 */
	public boolean isSubscription() {
		return TextUtils.equals(mItemType, "subs");
	}
	
	/**
	 * Returns the subclass extras plus developer_payload when the game payload is non-empty. A
	 * subclass returning null yields "{}" or only the payload, and a JSONException yields "".
	 */
	public String toExtraJSONString() {
		String extraJSONString = "";
		try {
			JSONObject extraJSON = toExtraJSON();
			if (extraJSON == null)
				extraJSON = new JSONObject();
			if(!TextUtils.isEmpty(mGameDeveloperPayload))
				extraJSON.put(INAPP_DEVELOP_PAYLOAD, mGameDeveloperPayload);
			extraJSONString = extraJSON.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return extraJSONString;
	}
	
	/**
	 * Key names must stay in step with the JSON constructor. The pg payload comes from the
	 * subclass getter, so a computed payload (as in OneStore) is stored and then read back
	 * unchanged on rebuild.
	 */
	public JSONObject getInfoWithJson() {
		JSONObject inAppItemInfoJson = new JSONObject();

		try {
			inAppItemInfoJson.put("user_key", mUserKey);
			inAppItemInfoJson.put("payment_key", mPaymentKey);
			inAppItemInfoJson.put("product_id", mProductId);
			inAppItemInfoJson.put("product_name", mName);
			inAppItemInfoJson.put("product_price", mPrice);
			inAppItemInfoJson.put("item_type", mItemType);
			inAppItemInfoJson.put("joyple_developer_payload", mGameDeveloperPayload);
			inAppItemInfoJson.put("pg_developer_payload", getPGDeveloperPayload());
			
			
		} catch (Exception e) {

		}
		
		return inAppItemInfoJson;
	}
	
	/**
	 * Outcome of getCreateResult: response 0 means the item passed its store's checks, and any
	 * other code is an error explained by the message.
	 */
	public class InAppItemResult {
		private int response;
		private String message;
		
		public InAppItemResult(int response, String message) {
			this.response = -1;
			this.response = response;
			this.message = message;
		}
		
		public int getResponse() {
			return response;
		}
		
		public String getMessage() {
			return message;
		}
		
		public boolean isSuccess() {
			return (response == 0);
		}
	}
	
	
	/**
	 * Debug text; it leaves out the pg developer payload.
	 */
	@Override
	public String toString() {
		String info = "[\n" 
				+ "UserKey : " + mUserKey + "\n"
				+ "PaymentKey : " + mPaymentKey + "\n"
				+ "ProductId : " + mProductId + "\n" 
				+ "Name : " + mName + "\n" 
				+ "Price : " + mPrice + "\n"
				+ "ItemType : " + mItemType + "\n"
				+ "GameDeveloperPayload : " + mGameDeveloperPayload + "\n"
				+ "]";
		
		return info;
	}
}
