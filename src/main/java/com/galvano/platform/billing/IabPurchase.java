package com.galvano.platform.billing;

import com.galvano.platform.billing.pg.alipay.PayResult;
import com.galvano.platform.common.GameInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 결제 및 소비 결과 데이터 정보 클래스
 */
public class IabPurchase
{
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Only "subs" makes isSubscription() true; any other value, including "" from setMyCard,
     * counts as not a subscription.
     */
    private String mItemType;  // ITEM_TYPE_INAPP or ITEM_TYPE_SUBS
    private String mOrderId = "";
    private String mPackageName = "";
    private String mProductId = "";
    /**
     * -1 marks values no setter has filled. Purchase state is set only by the Google setters.
     */
    private long mPurchaseTime = -1;
    private int mPurchaseState = -1;
    private String mDeveloperPayload = "";
    private String mToken = "";
    private String mOriginalJson = "";
    private String mSignature = "";
    private String mReceipt = "";
    private String mPaymentKey = "";
    private String mUserKey = "";
    /**
     * Stays -1 unless the payload has more than three "#" fields.
     */
    private int mLoginType = -1;
    private String mKakaoId = "";
    private int mMoneyType = 0;
    private String mPrice = "";

    private boolean mIsAutoRenewing = false;
    /**
     * Defaults to true and only setGoogle overwrites it, so purchases from other stores report as
     * acknowledged.
     */
    private boolean mIsAcknowledged = true;

    /**
     * IAB purchase 기본 생성자
     */
    public IabPurchase()
    {
    }

    /**
     * IAB purchase 생성자. itemType에 "consumable"이 없으면 구독 상품으로 처리합니다.
     */
    public IabPurchase(String itemType, String productId, String orderId, String receiptNum, String receipt, String paymentKey)
    {
        // Any type without the exact lowercase substring "consumable" is stored as a subscription,
        // so "CONSUMABLE" becomes subs. itemType must be non-null.
        mItemType = ITEM_TYPE_INAPP;
        if(itemType.contains("consumable") == false)
        {
            mItemType = ITEM_TYPE_SUBS;
        }
        mProductId = productId;
        mOrderId = orderId;
        mToken = receiptNum;
        mReceipt = receipt;
        // The payment key doubles as the developer payload.
        mDeveloperPayload = paymentKey;
        mPaymentKey = paymentKey;
    }

    /**
     * Google/OneStore 구매 정보를 설정합니다.
     * @param itemType 아이템 타입
     * @param jsonPurchaseInfo Store 구매 정보 Object
     * @param signature Store 구매 정보 서명
     */
    public void setGoogle(String itemType, String jsonPurchaseInfo, String signature) throws JSONException
    {
        // Clears user key and receipt so values from an earlier setter do not survive; the user
        // key is refilled from the payload below.
        mUserKey = "";
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mReceipt = "";
        //google
        JSONObject o = new JSONObject(mOriginalJson);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mProductId = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        // A missing "acknowledged" field counts as acknowledged.
        mIsAcknowledged = o.optBoolean("acknowledged", true);
        mDeveloperPayload = o.optString("developerPayload");
        // Payload layout is paymentKey#userKey#productId[#loginType#kakaoId]; field 2 is never
        // read. split drops trailing empty fields, so "pk#uk#" yields 2 parts and only the payment
        // key is taken, and an empty Kakao id leaves 4 parts. An empty payload yields one empty
        // part, giving an empty payment key.
        String[] payLoadParams = mDeveloperPayload.split("#");
        if(payLoadParams.length > 3)
        {
            mPaymentKey = payLoadParams[0];
            mUserKey = payLoadParams[1];
            // Field 3 must be an integer string, or parseInt throws NumberFormatException. E.g.
            // "a#b#c#5#d" gives login type 5 and Kakao id "d".
            mLoginType = Integer.parseInt(payLoadParams[3]);
            mKakaoId = payLoadParams.length > 4 ? payLoadParams[4] : "";
        } else if (payLoadParams.length == 3) {
            mPaymentKey = payLoadParams[0];
            mUserKey = payLoadParams[1];
        } else {
            mPaymentKey = payLoadParams[0];
        }
        // Prefers "token" and falls back to "purchaseToken"; if both are missing the token is "".
        mToken = o.optString("token", o.optString("purchaseToken"));
        mSignature = signature;
        mIsAutoRenewing = o.optBoolean("autoRenewing");
    }

    /**
     * Google 미완료 상태 구매 정보를 설정합니다.
     * @param jsonPurchaseInfo Store 구매 정보 Object
     * @param signature Store 구매 정보 서명
     * @param gdPayload Google 결제 미완료 아이템을 재활성화할때 사용할 DeveloperPayload
     */
    public void setGooglePending(String jsonPurchaseInfo, String signature, String gdPayload) throws JSONException
    {
        // Same parsing as setGoogle, but the type is always inapp, the payload comes from
        // gdPayload instead of the purchase JSON, and the acknowledged flag is left as it was.
        mUserKey = "";
        mItemType = ITEM_TYPE_INAPP;
        mOriginalJson = jsonPurchaseInfo;
        mReceipt = "";
        //google
        JSONObject o = new JSONObject(mOriginalJson);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mProductId = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = gdPayload;
        String[] payLoadParams = mDeveloperPayload.split("#");
        if(payLoadParams.length > 3)
        {
            mPaymentKey = payLoadParams[0];
            mUserKey = payLoadParams[1];
            mLoginType = Integer.parseInt(payLoadParams[3]);
            mKakaoId = payLoadParams.length > 4 ? payLoadParams[4] : "";
        } else if (payLoadParams.length == 3) {
            mPaymentKey = payLoadParams[0];
            mUserKey = payLoadParams[1];
        } else {
            mPaymentKey = payLoadParams[0];
        }
        mToken = o.optString("token", o.optString("purchaseToken"));
        mSignature = signature;
        mIsAutoRenewing = o.optBoolean("autoRenewing");
    }

    /**
     * OneStore V5 구매 정보를 설정합니다.
     * @param jsonPurchaseInfo Store 구매 정보 Object
     */
    public void setOnStoreV5(String jsonPurchaseInfo) throws JSONException
    {
        mItemType = ITEM_TYPE_INAPP;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mPackageName = o.optString("packageName");
        // The productId is trimmed here only; other setters keep it as given.
        mProductId = o.optString("productId").trim();
        mOrderId = o.optString("orderId");
        mToken = o.optString("purchaseId");
        mPurchaseTime = o.optLong("purchaseTime");
        mDeveloperPayload = o.optString("developerPayload");
        // The payload must hold at least paymentKey#userKey, since fields 0 and 1 are read without
        // a length check.
        String[] payLoadParams = mDeveloperPayload.split("#");
        mPaymentKey = payLoadParams[0];
        mUserKey = payLoadParams[1];
        if(payLoadParams.length > 3)
        {
            mLoginType = Integer.parseInt(payLoadParams[3]);
            mKakaoId = payLoadParams.length > 4 ? payLoadParams[4] : "";
        }
    }

    /**
     * Amazon 구매 정보를 설정합니다.
     * @param itemType 아이템 타입 (CONSUMABLE 이외는 구독)
     * @param jsonPurchaseInfo Store 구매 정보 Object
     * @param receiptID Store 구매 아이디
     * @param productId 구매 아이템 sku
     * @param strJsonReceipt 아마존 구매 정보 JSON
     * @param userID 아마존 유저 식별 아이디
     * @param joypleInAppItem 구매 요청 인앱아이템
     */
    @SuppressWarnings("unused")
    public void setAmazon(String itemType, String jsonPurchaseInfo, String receiptID, String productId, String strJsonReceipt, String userID, JoypleInAppItem joypleInAppItem)
    {
        mOriginalJson = jsonPurchaseInfo;
        mItemType = ITEM_TYPE_INAPP;
        // A null type counts as consumable; any value other than exactly "CONSUMABLE" is a
        // subscription.
        if(itemType != null && !itemType.equals("CONSUMABLE"))
            mItemType = ITEM_TYPE_SUBS;
        mOrderId = receiptID;                                                   // receiptId
        mProductId = productId;                                                 // sku
        mToken = strJsonReceipt;                                                // strJsonReceipt
        mReceipt = userID;                                                      // amazon userID
        mPaymentKey = joypleInAppItem.getPaymentKey();                          // paymentKey
        mUserKey = joypleInAppItem.getUserKey();                                // userKey
    }

    /**
     * My카드 구매 정보를 설정합니다.
     * @param jsonPurchaseInfo Store 구매 정보 Object
     * @param aPurchaseData 구매 요청 인앱아이템
     * @param authCode 구매 인증 코드
     */
    @SuppressWarnings("unused")
    public void setMyCard(JSONObject jsonPurchaseInfo, JoypleInAppItem aPurchaseData, String authCode)
    {
        // An empty type is neither inapp nor subs, so isSubscription() returns false.
        mItemType = "";
        mProductId = aPurchaseData.getProductId();
        mUserKey = aPurchaseData.getUserKey();

        mOriginalJson = jsonPurchaseInfo.toString();
        mOrderId = jsonPurchaseInfo.optString("myCardTradeNO");
        mDeveloperPayload = jsonPurchaseInfo.optString("facTradeSeq");
        // The facTradeSeq value serves as both payload and payment key.
        mPaymentKey = mDeveloperPayload;
        mToken = authCode;
        mReceipt = jsonPurchaseInfo.optString("paymentType") + "#";
    }

    /**
     * Alipay 구매 정보를 설정합니다.
     * @param payResult 구매 관련 정보 객체
     */
    @SuppressWarnings("unused")
    public void setAlipay(PayResult payResult) throws JSONException
    {
        mItemType = ITEM_TYPE_INAPP;
        mOriginalJson = payResult.getResult();
        JoypleInAppItem aPurchaseData = payResult.getRequestItem();
        JSONObject alipayResultJsonObj = new JSONObject(mOriginalJson);

        JSONObject alipayResponseJsonObj = alipayResultJsonObj.optJSONObject("alipay_trade_app_pay_response");

        mOrderId = alipayResponseJsonObj.optString("trade_no");
        mPaymentKey = alipayResponseJsonObj.optString("out_trade_no");
        mDeveloperPayload = mPaymentKey;
        mPrice = alipayResponseJsonObj.optString("total_amount");
        mProductId = aPurchaseData.getProductId();
        mMoneyType = aPurchaseData.getMoneyType().getValue();
        // The token is userKey#gameCode#tradeNo, e.g. "u2#g1#T100".
        mToken = aPurchaseData.getUserKey() + "#" + GameInfoManager.GetInstance().GetGameCode() + "#" + mOrderId;
        // The receipt is the nested response JSON and the top-level sign, joined by "#".
        mReceipt = alipayResponseJsonObj.toString() + "#" + alipayResultJsonObj.optString("sign");
        mUserKey = aPurchaseData.getUserKey();
    }

    /**
     * 구매 요청시 사용된 developerPayloadd을 설정합니다.
     * @param aPayload 구매 요청 시 사용된 developerPayload
     */
    public void setPaymentKey(String aPayload)
    {
        mPaymentKey = aPayload;
    }

    /**
     * 구매 orderId를 설정합니다.
     * @param orderId 구매 orderId
     */
    @SuppressWarnings("unused")
    public void setCustomOrderId(String orderId)
    {
        mOrderId = orderId;
    }

    public void setUserKey(String userKey)
    {
        mUserKey = userKey;
    }

    /**
     * 문자열 형태의 유저 식별자를 반환합니다.
     * @return 문자열 타입의 유저 식별자
     */
    public String getUserKey() { return mUserKey; }

    /**
     * 인앱아이템 결제 정보 타입을 반환합니다.
     * @return 인앱아이템 타입
     */
    public String getItemType()
    {
        return mItemType;
    }

    /**
     * 인앱아이템 고유 주문번호를 반환합니다.
     * @return 고유 주문번호
     */
    public String getOrderId()
    {
        return mOrderId;
    }

    /**
     * 인앱아이템 패키지명을 반환합니다.
     * @return 인앱아이템 패키지명
     */
    public String getPackageName()
    {
        return mPackageName;
    }

    /**
     * 인앱아이템 productId 를 반환합니다.
     * @return 인앱아이템 productId
     */
    public String getProductId()
    {
        return mProductId;
    }

    /**
     * 인앱아이템 결제 시간을 반환합니다.
     * @return 인앱아이템 결제 시간
     */
    public long getPurchaseTime()
    {
        return mPurchaseTime;
    }

    /**
     * 인앱아이템 결제 상태를 반환합니다.
     * @return 인앱아이템 결제 상태 (설정되지 않은 경우 -1)
     */
    public int getPurchaseState()
    {
        return mPurchaseState;
    }

    /**
     * 인앱아이템 구매 확인(acknowledged) 여부를 반환합니다.
     * 구매 정보에 값이 없으면 true 입니다.
     * @return 구매 확인 여부
     */
    public boolean isAcknowledged()
    {
        return mIsAcknowledged;
    }

    /**
     * 결제 시작 시 설정된 개발자 매개변수를 반환합니다.
     * @return 구매 파라미터 정보
     */
    public String getDeveloperPayload()
    {
        return mDeveloperPayload;
    }

    /**
     * 구매 토큰을 반환합니다.
     * @return 토큰 문자열
     */
    public String getToken()
    {
        return mToken;
    }

    /**
     * 스토어에서 전달하는 purchase 정보 원본을 반환합니다.
     * @return purchase 정보 원본 JSON 문자열
     */
    public String getOriginalJson()
    {
        return mOriginalJson;
    }

    /**
     * 구글에서 전달하는 purchase 정보 검증을 위한 Signature 정보를 반환합니다.
     * @return 구글에서 전달하는 purchase 검증용 Signature 정보 문자열
     */
    public String getSignature()
    {
        return mSignature;
    }

    /**
     * 인앱아이템 결제 정보중 영수증 데이터를 반환합니다.
     * @return 인앱아이템 결제 영수증 데이터
     */
    public String getReceipt()
    {
        return mReceipt;
    }


    /**
     * 이번 결제의 paymentKey를 반환합니다.
     * @return paymentKey
     */
    public String getPaymentKey()
    {
        return mPaymentKey;
    }

    /**
     * 인앱 정기구매 인지 아닌지 여부를 반환합니다.
     * @return 인앱 정기구매 여부 (자동갱신 여부)
     */
    public boolean isAutoRenewing()
    {
        return mIsAutoRenewing;
    }

    /**
     * 구독결제 여부를 반환합니다.
     * @return 구독결제 여부
     */
    public boolean isSubscription()
    {
        // Also false when the type was never set.
        return mItemType != null && mItemType.equals(ITEM_TYPE_SUBS);
    }

    /**
     * 알리페이 결제에서 사용하는 재화 타입을 반환합니다.
     * @return 재화 타입 종류
     */
    public int getMoneyType()
    {
        return mMoneyType;
    }

    public String getPrice()
    {
        return mPrice;
    }

    /**
     * 개발자 매개변수에 담긴 로그인 타입을 반환합니다.
     * @return 로그인 타입 (없으면 -1)
     */
    public int getLoginType()
    {
        return mLoginType;
    }
    public String getKakaoId()
    {
        return mKakaoId;
    }

    @Override
    public String toString()
    {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
