package com.galvano.platform.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 제품 정보 클래스
 */
public class IabSkuDetails
{
    private String mItemType;
    private String mSku;
    private String mType;
    private String mPrice;
    private String mTitle;
    private String mDescription;
    private String mJson;
    private int mValidity;
    private long mPriceAmountMicros;
    private String mPriceCurrencyCode;
    private String mOriginalPrice;
    private long mOriginalPriceAmountMicros;
    private String mSmallIconUrl;
    private String mProductIconUrl;

    /**
     * SKU 세부정보 객체를 생성합니다.
     * @param itemType      인앱상품 타입(inapp/subs)
     * @param sku           상품 sku
     * @param title         상품 이름
     * @param type          reserved
     * @param price         상품 가격
     * @param validity          reserved
     * @param currencyCode reserved
     */
    public IabSkuDetails(String itemType, String sku, String title, String type, String price, int validity, String currencyCode)
    {
        // Only this constructor sets validity and currency code; JSON, description, micros and
        // icons stay unset.
        mItemType = itemType;
        mSku = sku;
        mTitle = title;
        mType = type;
        mPrice = price;
        mValidity = validity;
        mPriceCurrencyCode = currencyCode;
    }

    /**
     * SKU 세부정보 생성자
     * @param itemType      인앱상품 타입(inapp/subs)
     * @param jsonSkuDetails  스토어에서 전달해주는 상품 데이터 JSON 문자열
     */
    public IabSkuDetails(String itemType, String jsonSkuDetails) throws JSONException
    {
        // Missing string fields become "" and missing numbers 0, since optString and optLong
        // return those defaults.
        mItemType = itemType;
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");

        // original price 가 없으면 price 값을 복사해서 사용한다.
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");

        // Micros are the price times 1,000,000, e.g. 1.99 gives 1990000. When the original fields
        // are absent the current price and micros are copied, so both pairs always hold a value.
        if (o.has("original_price"))
            mOriginalPrice = o.optString("original_price");
        else
            mOriginalPrice = mPrice;

        if (o.has("original_price_micros"))
            mOriginalPriceAmountMicros = o.optLong("original_price_micros");
        else
            mOriginalPriceAmountMicros = mPriceAmountMicros;        //없으면 price_amount_micros 를 복사한다.

        // Only this constructor reads an icon URL; smallIconUrl comes only from the six-argument
        // constructor.
        mProductIconUrl = o.optString("iconUrl");
    }

    /**
     * JSON 없이 필요한 정보로 SKU 세부정보 객체를 생성합니다.
     * @param itemType          reserved
     * @param sku               상품 sku
     * @param title             상품 이름
     * @param description       상품 설명
     * @param price             상품 가격
     * @param smallIconUrl      reserved
     */
    public IabSkuDetails(String itemType, String sku, String title, String description, String price, String smallIconUrl)
    {
        // Leaves micros at 0 and original price, currency code and JSON unset, so toString prints
        // the field list.
        mItemType = itemType;
        mSku = sku;
        mTitle = title;
        mDescription = description;
        mPrice = price;
        mSmallIconUrl = smallIconUrl;
    }

    /**
     * 인앱 구매 아이템 타입을 반환
     * @return 구매타입 (inapp/subs)
     */
    public String getItemType()
    {
        return mItemType;
    }

    /**
     * 구매 product아이템 SKU를 반환
     * @return 구매 아이템 sku
     */
    public String getSku()
    {
        return mSku;
    }

    /**
     * reserved
     * @return Type
     */
    public String getType()
    {
        return mType;
    }

    /**
     * 구매 아이템 가격을 반환
     * @return 아이템 결제 가격
     */
    public String getPrice()
    {
        return mPrice;
    }

    /**
     * 구매 product아이템 타이틀을 반환
     * @return 구매 아이템 타이틀
     */
    @SuppressWarnings("unused")
    public String getTitle()
    {
        return mTitle;
    }

    /**
     * 구매 product아이템 설명을 반환
     * @return 구매 아이템 설명
     */
    @SuppressWarnings("unused")
    public String getDescription()
    {
        return mDescription;
    }

    /**
     * 스토어에서 전달하는 product 정보 원본을 반환합니다.
     * @return product JSON 문자열
     */
    public String getJson()
    {
        return mJson;
    }

    public int getmValidity() { return mValidity; }

    public long getPriceAmountMicros() { return mPriceAmountMicros; }
    public String getPriceCurrencyCode() { return mPriceCurrencyCode; }
    public String getSmallIconUrl() { return mSmallIconUrl; }
    public String getOriginalPrice() { return mOriginalPrice; }
    public long getOriginalPriceAmountMicros() { return mOriginalPriceAmountMicros; }
    public String getProductIconUrl() { return mProductIconUrl; }

    @Override
    public String toString()
    {
        String rtString = "";
        // The raw JSON is printed when present, which only the JSON constructor provides.
        // Otherwise the fields are listed, and fields never set print as "null".
        if (mJson != null) rtString = "IabSkuDetails:" + mJson;
        else
        {
            rtString = "mItemType : " + mItemType + "\n";
            rtString += "mSku : " + mSku + "\n";
            rtString += "mType : " + mType + "\n";
            rtString += "mPrice : " + mPrice + "\n";
            rtString += "mTitle : " + mTitle + "\n";
            rtString += "mDescription : " + mDescription + "\n";

            rtString += "mPriceAmountMicros : " + mPriceAmountMicros + "\n";
            rtString += "mPriceCurrencyCode : " + mPriceCurrencyCode + "\n";

            rtString += "mValidity : " + mValidity + "\n";
            rtString += "mSmallIconUrl : " + mSmallIconUrl + "\n";
        }

        return rtString;
    }
}
