/*
 * Builds and checks the purchase request for one in-app product, with one subclass per payment
 * market. The static factories read the current market from the game-info singleton and pick the
 * matching subclass. The caller then sets the payment key and, for some markets, the product info
 * it looked up, and asks getCreateResult whether the request may go ahead. The shared fields feed
 * getInfoWithJson, which adds the subclass's market payload, and toExtraJSONString, which adds the
 * game payload to the subclass's extra JSON.
 */
package com.galvano.platform.billing.model.item.request;

import android.text.TextUtils;

import com.galvano.platform.billing.model.eMoneyType;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.Market;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ARequestItem
{
    /**
     * Key names for the extra JSON built by the subclasses' toExtraJSON; INAPP_DEVELOP_PAYLOAD is
     * the same string that toExtraJSONString writes as a literal.
     */
    protected static final String INAPP_ITEM_ID = "product_id";
    protected static final String INAPP_ITEM_NAME = "product_name";
    protected static final String INAPP_ITEM_PRICE = "product_price";
    protected static final String INAPP_ITEM_MONEY_TYPE = "money_type";
    protected static final String INAPP_DEVELOP_PAYLOAD = "developer_payload";

    /**
     * The Google and OneStore subclasses return this unchanged when it is non-empty, instead of
     * building a payload.
     */
    protected String mPgDeveloperPayload;
    /**
     * Product info for the market: Google, Amazon and OneStore fail getCreateResult with -3500
     * while it is null, and Facebook adds its currency and price to the payload.
     */
    protected AItemInfo mPGItemInfo;
    /**
     * Null until setPaymentKey runs; the subclasses that build a payload start the payload from
     * this key.
     */
    private String mPaymentKey;
    private String mUserKey;
    private String mName;
    private String mProductId;
    private int mPrice;
    private String mItemType;
    private String mGameDeveloperPayload;

    protected ARequestItem(String userKey, String itemType, String productId, String name, int price, String gameDeveloperPayload)
    {
        mUserKey = userKey;
        mProductId = productId;
        mName = name;
        mPrice = price;
        mItemType = itemType;
        mGameDeveloperPayload = gameDeveloperPayload;
    }

    protected ARequestItem(String userKey, boolean isSubscription, String productId, String name, int price, String gameDeveloperPayload)
    {
        mUserKey = userKey;
        mProductId = productId;
        mName = name;
        mPrice = price;
        // A false flag is stored as "inapp"; isSubscription compares the item type against "subs".
        mItemType = isSubscription ? "subs" : "inapp";
        mGameDeveloperPayload = gameDeveloperPayload;
    }

    /**
     * The item type passes through, but only the Google class keeps it; the others force "inapp".
     * The developerPayload argument fills the name slot for Amazon, MyCard, Alipay, PG Joyple and
     * any market without a case, while Google, Facebook and OneStore get an empty name.
     */
    public static ARequestItem createInAppItem(String userNo, String itemType, String sku, int price, String developerPayload, String gameDeveloperPayload)
    {
        Market market = JoypleGameInfoManager.GetInstance().getMarket();

        switch (market)
        {
            case GOOGLE:
                return new RequestItemGoogle(userNo, itemType, sku, "", price, gameDeveloperPayload);
            case FACEBOOK_CLOUD:
                return new RequestItemFacebook(userNo, itemType, sku, "", price, gameDeveloperPayload);
            case AMAZON:
                return new RequestItemAmazon(userNo, itemType, sku, developerPayload, price, gameDeveloperPayload);
            case ONESTORE:
                return new RequestItemOneStore(userNo, itemType, sku, "", price, gameDeveloperPayload);
            case MYCARD:
                return new RequestItemMyCard(userNo, itemType, sku, developerPayload, price, gameDeveloperPayload);
            case ALIPAY:
                return new RequestItemAlipay(userNo, itemType, sku, developerPayload, price, gameDeveloperPayload);
            case PG_JOYPLE:
                return new RequestItemPGJoyple(userNo, itemType, sku, developerPayload, price, gameDeveloperPayload);
            // Markets without a case fall back to a Google request, but unlike the GOOGLE case it
            // keeps developerPayload as the name.
            default:
                return new RequestItemGoogle(userNo, itemType, sku, developerPayload, price, gameDeveloperPayload);
        }

    }

    /**
     * Same market mapping as the string overload, with a subscription flag in place of the item
     * type.
     */
    public static ARequestItem createInAppItem(String userNo, boolean isSubscription, String sku, int price, String developerPayload, String gameDeveloperPayload)
    {
        Market market = JoypleGameInfoManager.GetInstance().getMarket();

        switch (market)
        {
            case GOOGLE:
                return new RequestItemGoogle(userNo, isSubscription, sku, "", price, gameDeveloperPayload);
            case FACEBOOK_CLOUD:
                return new RequestItemFacebook(userNo, isSubscription, sku, "", price, gameDeveloperPayload);
            case AMAZON:
                return new RequestItemAmazon(userNo, isSubscription, sku, developerPayload, price, gameDeveloperPayload);
            case ONESTORE:
                return new RequestItemOneStore(userNo, isSubscription, sku, "", price, gameDeveloperPayload);
            case MYCARD:
                return new RequestItemMyCard(userNo, isSubscription, sku, developerPayload, price, gameDeveloperPayload);
            case ALIPAY:
                return new RequestItemAlipay(userNo, isSubscription, sku, developerPayload, price, gameDeveloperPayload);
            case PG_JOYPLE:
                return new RequestItemPGJoyple(userNo, isSubscription, sku, developerPayload, price, gameDeveloperPayload);
            default:
                return new RequestItemGoogle(userNo, isSubscription, sku, developerPayload, price, gameDeveloperPayload);
        }

    }

    public boolean isSubscription()
    {
        // TextUtils.equals returns false when only one side is null, so a null item type counts as
        // not a subscription.
        if (TextUtils.equals(mItemType, "subs"))
        {
            return true;
        }
        return false;
    }

    public AItemInfo getPGItemInfo()
    {
        return mPGItemInfo;
    }

    public void setPGItemInfo(AItemInfo pgItemInfo)
    {
        mPGItemInfo = pgItemInfo;
    }

    public String getUserKey()
    {
        return mUserKey;
    }

    public String getPaymentKey()
    {
        return mPaymentKey;
    }

    public void setPaymentKey(String paymentKey)
    {
        mPaymentKey = paymentKey;
    }

    public String getProductId()
    {
        return mProductId;
    }

    public String getName()
    {
        return mName;
    }

    public int getPrice()
    {
        return mPrice;
    }

    public String getItemType()
    {
        return mItemType;
    }

    /**
     * Android's JSONObject.put removes the key when the value is null, so a request with no
     * payment key has no payment_key entry. The broad catch swallows any failure and keeps the
     * keys already added. For example, a Facebook payload built from a null payment key throws,
     * and pg_developer_payload is left out.
     */
    public JSONObject getInfoWithJson()
    {
        JSONObject jItem = new JSONObject();
        try
        {
            jItem.put("user_key", mUserKey);
            jItem.put("payment_key", mPaymentKey);
            jItem.put("product_id", mProductId);
            jItem.put("product_name", mName);
            jItem.put("product_price", mPrice);
            jItem.put("item_type", mItemType);
            jItem.put("joyple_developer_payload", mGameDeveloperPayload);
            jItem.put("pg_developer_payload", getPGDeveloperPayload());
        }
        catch (Exception ignored)
        {
        }

        return jItem;

    }

    /**
     * Starts from the subclass's extra JSON, or from an empty object when that is null, and adds
     * the game payload only when it is non-empty. For example, Amazon with payload abc gives
     * {"developer_payload":"abc"}, and with no payload it gives {}. A JSONException gives the
     * empty string.
     */
    public String toExtraJSONString()
    {
        String json = "";

        try
        {
            JSONObject object = toExtraJSON();
            if (object == null)
            {
                object = new JSONObject();
            }

            if (!TextUtils.isEmpty(mGameDeveloperPayload))
            {
                object.put("developer_payload", mGameDeveloperPayload);
            }

            json = object.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return json;
    }

    public abstract eMoneyType getMoneyType();

    /**
     * The payload built for the market, or an empty string for markets that build none.
     */
    public abstract String getPGDeveloperPayload();

    public abstract Market getMarket();

    /**
     * May return null, and toExtraJSONString handles that case.
     */
    public abstract JSONObject toExtraJSON() throws JSONException;

    /**
     * Runs the market's own checks; a response of 0 lets the request go ahead, and the subclasses
     * use -3500 when a check fails.
     */
    public abstract InAppItemResult getCreateResult();

    /**
     * An inner class, not a static one, so each instance needs an enclosing request and is created
     * from inside the subclasses.
     */
    public class InAppItemResult
    {
        private int mResponse = -1;
        private String mMessage;

        public InAppItemResult(int response, String message)
        {
            mResponse = response;
            mMessage = message;
        }

        public boolean isSuccess()
        {
            // Only code 0 is success; any other code, such as -3500, is a failure.
            return mResponse == 0;
        }

        public int getResponse()
        {
            return mResponse;
        }

        public String getMessage()
        {
            return mMessage;
        }
    }

    @Override
    public String toString()
    {
        // Multi-line text of the shared fields; it leaves out the PG item info and the PG payload.
        return "[" + "\nUserKey : " + mUserKey
                + "\nPaymentKey : " + mPaymentKey
                + "\nProductId : " + mProductId
                + "\nName : " + mName
                + "\nPrice : " + mPrice
                + "\nItemType : " + mItemType
                + "\nGameDeveloperPayload : " + mGameDeveloperPayload
                + "\n]";
    }
}
