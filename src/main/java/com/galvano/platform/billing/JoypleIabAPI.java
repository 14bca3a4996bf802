/*
 * Sends the client's billing requests to the bill server and hands each answer back through an
 * IJoypleResultCallback. Covered requests are market info, payment key issue, receipt saving,
 * failed-payment and purchase-history restore, and subscription checks. Each method fills an
 * AbstractRequest.Builder, usually with the client secret, a user key and the market code, then
 * runs it with a JSONRequestRunner, mostly through a JoypleServerResponseHandler. Receipt saving
 * works differently: the purchase first supplies its own parameters asynchronously, then a
 * background thread posts them up to six times with growing pauses before reporting one final
 * result.
 */
package com.galvano.platform.billing;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * All members are static and the class keeps no mutable state, so calls do not depend on each
 * other's order.
 */
public class JoypleIabAPI {

    /**
     * Prefix for log lines and response-handler labels; each method appends its own name to it.
     */
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleIabAPI.class);
    /**
     * Header carrying the full device info string; payment, restore and receipt requests send it,
     * but the subscription check, expiry check and latest-subscriptions requests do not.
     */
    private static final String DEVICE_INFO_KEY = "Device-Info";

    private static final String MERKET_CODE_KEY = "market_code";
    private static final String USERKEY_PARAMETER_KEY = "userkey";
    private static final String PRODUCT_ID_KEY = "product_id";
    private static final String CLIENT_SECRET_PARAMETER_KEY = "client_secret";

    /**
     * Maximum number of receipt POST attempts, so at most five pauses happen between them.
     */
    private static final int RETRY_PAY_RECEIPT_COUNT = 6;
    /**
     * Base pause in milliseconds: attempt index i is followed by a pause of (i + 1) times this,
     * giving 1000, 2000, 3000, 4000 and 5000 ms, or 15 seconds in total when all six attempts fail
     * with retryable codes.
     */
    private static final int RETRY_PAY_RECEIPT_CALL_THREAD_TIME = 1000;
    private static final int DELAY_RECEIPT_CALLBACK = -117;

    /**
     * Each endpoint URL is built once, when the class initializes, from the bill server URL, so a
     * later change to that URL is not picked up by these constants.
     */
    private static final String GALVANO_BILL_MARKETINFO_API = JoypleServer.getInstance().getBillServerUrl() + "/pay/init";
    private static final String GALVANO_BILL_TOKEN_API = JoypleServer.getInstance().getBillServerUrl() + "/pay/key";
    private static final String GALVANO_BILL_RESTORE_API = JoypleServer.getInstance().getBillServerUrl() + "/pay/fail/restore";
    private static final String GALVANO_BILL_HISTORY_PURCHASE_RESTORE_API = JoypleServer.getInstance().getBillServerUrl() + "/pay/purchase-history/restore";
    private static final String GALVANO_BILL_SUBSCRIPTION_RESTORE_API = JoypleServer.getInstance().getBillServerUrl() + "/pay/subscription/restore";
    private static final String GALVANO_BILL_SUBSCRIPTION_CHECK_API = JoypleServer.getInstance().getBillServerUrl() + "/pay/subscription/check";
    private static final String GALVANO_BILL_SUBSCRIPTION_EXPIRES_CHECK_API = JoypleServer.getInstance().getBillServerUrl() + "/pay/subscription/check-expires";
    private static final String GALVANO_BILL_RECEIPT_API = JoypleServer.getInstance().getBillServerUrl() + "/pay/receipt";
    private static final String GALVANO_BILL_LATEST_SUBSCRIPTIONS_API = JoypleServer.getInstance().getBillServerUrl() + "/purchases/latest-subscriptions";

    /**
     * The receipt argument is sent as transaction_id, and the user key comes from whichever user
     * Profile reports as logged in rather than from a parameter.
     */
    static void requestPaySubscriptionCheck(String receipt, final IJoypleResultCallback<JSONObject> callback) {

        AbstractRequest.Builder builder = new AbstractRequest.Builder(GALVANO_BILL_SUBSCRIPTION_CHECK_API).method(HttpMethod.POST)
                .addParameters(CLIENT_SECRET_PARAMETER_KEY, JoypleGameInfoManager.GetInstance().getClientSecret())
                .addParameters(USERKEY_PARAMETER_KEY, Profile.getLoginUserKey())
                .addParameters(MERKET_CODE_KEY, JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true))
                .addParameters("transaction_id", receipt);

        JSONRequestRunner runner = new JSONRequestRunner(builder);
        runner.call(new JoypleServerResponseHandler(TAG + "requestPaySubscriptionCheck", callback));
    }

    /**
     * User key and product id come from the request item, so checking a different user only needs
     * a different item.
     */
    static void requestPaySubscriptionExpireCheck(ARequestItem requestItem, final IJoypleResultCallback<JSONObject> callback) {

        AbstractRequest.Builder builder = new AbstractRequest.Builder(GALVANO_BILL_SUBSCRIPTION_EXPIRES_CHECK_API).method(HttpMethod.POST)
                .addParameters(CLIENT_SECRET_PARAMETER_KEY, JoypleGameInfoManager.GetInstance().getClientSecret())
                .addParameters(USERKEY_PARAMETER_KEY, requestItem.getUserKey())
                .addParameters(MERKET_CODE_KEY, JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true))
                .addParameters(PRODUCT_ID_KEY, requestItem.getProductId())
                .addParameters("is_subscription ", requestItem.isSubscription());

        JSONRequestRunner runner = new JSONRequestRunner(builder);
        runner.call(new JoypleServerResponseHandler(TAG + "requestPaySubscriptionExpireCheck", callback));
    }

    /**
     * Restores failed payments for the given user key; the device info header is sent along with
     * it.
     */
    static void requestPaymentFailRestore(String player_uid, final IJoypleResultCallback<JSONObject> callback) {

        AbstractRequest.Builder builder = new AbstractRequest.Builder(GALVANO_BILL_RESTORE_API).method(HttpMethod.POST)
                .addHeader(DEVICE_INFO_KEY, DeviceUtilsManager.GetInstance().getEntireDeviceInfo())
                .addParameters(CLIENT_SECRET_PARAMETER_KEY, JoypleGameInfoManager.GetInstance().getClientSecret())
                .addParameters(USERKEY_PARAMETER_KEY, player_uid)
                .addParameters(MERKET_CODE_KEY, JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true));

        JSONRequestRunner runner = new JSONRequestRunner(builder);
        runner.call(new JoypleServerResponseHandler(TAG + "requestPaymentFailRestore", callback));
    }

    /**
     * Public entry for a purchase made for oneself: to_userkey is sent as an empty string.
     */
    public static void requestPaymentIabToken(ARequestItem requestItem, final IJoypleResultCallback<JSONObject> callback) {
        requestPaymentIabToken(requestItem, "", callback);
    }

    /**
     * Besides the user and market, the request carries the item's extra JSON, the local IP address
     * and a rooting flag, which is 1 on a rooted device and 0 otherwise.
     */
    static void requestPaymentIabToken(final ARequestItem requestItem, String to_player_uid, final IJoypleResultCallback<JSONObject> callback) {

        AbstractRequest.Builder builder = new AbstractRequest.Builder(GALVANO_BILL_TOKEN_API).method(HttpMethod.POST)
                .addHeader(DEVICE_INFO_KEY, DeviceUtilsManager.GetInstance().getEntireDeviceInfo())
                .addParameters(CLIENT_SECRET_PARAMETER_KEY, JoypleGameInfoManager.GetInstance().getClientSecret())
                .addParameters(USERKEY_PARAMETER_KEY, requestItem.getUserKey())
                .addParameters(MERKET_CODE_KEY, JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true))
                .addParameters("to_userkey", to_player_uid)
                .addParameters("extra_data", requestItem.toExtraJSONString())
                .addParameters("ip", DeviceUtilsManager.GetInstance().getLocalIpAddress())
                .addParameters("rooting", (DeviceUtilsManager.GetInstance().isRooted() ? 1 : 0));

        JSONRequestRunner runner = new JSONRequestRunner(builder);
        runner.call(new JoypleServerResponseHandler(TAG + "requestPaymentIabToken", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> response) {
                // The payment key is stored on the item before the callback runs, so the callback
                // can read it from the item. If the field is absent, optString yields an empty
                // string and that is stored instead. Failures reach the callback without changing
                // the item.
                if(response.isSuccess()) {
                    String payment_key = response.getContent().optString("payment_key");
                    JoypleLogger.d(TAG + "requestPaymentIabToken onSuccess, payment_key : " + payment_key);
                    requestItem.setPaymentKey(payment_key);
                }
                callback.onResult(response);
            }
        }));
    }

    static void requestPaymentMarketInfo(final IJoypleResultCallback<JSONObject> callback) {

        AbstractRequest.Builder builder = new AbstractRequest.Builder(GALVANO_BILL_MARKETINFO_API).method(HttpMethod.POST)
                .addHeader(DEVICE_INFO_KEY, DeviceUtilsManager.GetInstance().getEntireDeviceInfo())
                .addParameters(CLIENT_SECRET_PARAMETER_KEY, JoypleGameInfoManager.GetInstance().getClientSecret())
                .addParameters(MERKET_CODE_KEY, JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true));

        JSONRequestRunner runner = new JSONRequestRunner(builder);
        runner.call(new JoypleServerResponseHandler(TAG + "requestPaymentMarketInfo", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> response) {

                // On success the callback receives only the market_info object, not the whole
                // response. optJSONObject returns null when that field is missing, so a success
                // result can carry null content.
                if(response.isSuccess())
                    callback.onResult(JoypleResult.GetSuccessResult(response.getContent().optJSONObject("market_info")));
                else
                    callback.onResult(response);
            }
        }));
    }

    /**
     * purchasesList goes out as a single string parameter, so the caller must serialize the list
     * beforehand.
     */
    static void requestPurchaseHistoryRestore(String playerId, String purchasesList, final IJoypleResultCallback<JSONObject> callback) {
        AbstractRequest.Builder builder = new AbstractRequest.Builder(GALVANO_BILL_HISTORY_PURCHASE_RESTORE_API).method(HttpMethod.POST)
                .addHeader(DEVICE_INFO_KEY, DeviceUtilsManager.GetInstance().getEntireDeviceInfo())
                .addParameters(CLIENT_SECRET_PARAMETER_KEY, JoypleGameInfoManager.GetInstance().getClientSecret())
                .addParameters(USERKEY_PARAMETER_KEY, playerId)
                .addParameters(MERKET_CODE_KEY, JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true))
                .addParameters("purchasesList", purchasesList);

        JSONRequestRunner runner = new JSONRequestRunner(builder);
        runner.call(new JoypleServerResponseHandler(TAG + "requestPurchaseHistoryRestore", callback));
    }

    /**
     * The purchase builds its own parameter map asynchronously. A failure there is passed on with
     * its code and message, and the server is never contacted. On success the map alone, plus the
     * device header, forms the request body; no client secret is added here.
     */
    public static void requestSaveReceipt(final APurchase purchase, final IJoypleResultCallback<JSONObject> callback) {

        purchase.getSaveReceiptParams(new IJoypleResultCallback<Map<String, Object>>() {
            @Override
            public void onResult(JoypleResult<Map<String, Object>> result) {
                if(!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                AbstractRequest.Builder requestBuilder = new AbstractRequest.Builder(GALVANO_BILL_RECEIPT_API)
                        .method(HttpMethod.POST)
                        .addHeader(DEVICE_INFO_KEY, DeviceUtilsManager.GetInstance().getEntireDeviceInfo())
                        .addParameters(result.getContent());

                // The same builder is reused for every attempt, so all retries send identical
                // parameters.
                requestSaveReceiptRetry(requestBuilder, callback);
            }
        });
    }

    /**
     * Runs on a new thread because each attempt blocks on JSONRequestRunner.get and the pauses use
     * Thread.sleep. The callback is therefore invoked on that background thread, not on the
     * caller's thread.
     */
    private static void requestSaveReceiptRetry(final AbstractRequest.Builder builder, final IJoypleResultCallback<JSONObject> callback) {
        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                // These values carry across attempts, and only the last attempt's outcome is
                // reported.
                JSONObject jsonRespose = null;
                boolean isSuccess = false;
                String errorMassege = "";
                int errorCode = 0;

                // Retries on missing response or retryable error codes, waiting one second longer after each attempt
                for (int i = 0; i < RETRY_PAY_RECEIPT_COUNT; i++) {
                    jsonRespose = new JSONRequestRunner(builder).get();

                    // A missing response is recorded as error code 5 and the loop retries. The
                    // message keeps whatever an earlier attempt set, or stays empty.
                    if (jsonRespose == null) {
                        errorCode = 5;
                    } else if (jsonRespose.optInt("status") == 1) {
                        isSuccess = true;
                        break;
                    } else {
                        // BillingUtils.IsSaveReceiptRetry decides whether this server error code
                        // is worth another attempt; any other code ends the loop at once.
                        errorCode = jsonRespose.optJSONObject("error").optInt("errorCode");
                        errorMassege = jsonRespose.optJSONObject("error").optString("errorType");
                        if (!BillingUtils.IsSaveReceiptRetry(errorCode)) {
                            break;
                        }
                    }

                    // No pause follows the sixth attempt, so a final failure is reported straight
                    // away. For example, after attempt index 2 fails, the thread sleeps 3000 ms.
                    if (i < RETRY_PAY_RECEIPT_COUNT - 1) {
                        int delayTime = (i + 1) * RETRY_PAY_RECEIPT_CALL_THREAD_TIME;
                        try {
                            JoypleLogger.d(TAG + "Save Receipt ErrorCode : " + errorCode + ", Retry count :" + (i + 1) + ", delayTime : " + delayTime);
                            Thread.sleep(delayTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // For example, success on the third attempt yields a success result with that
                // response. Six missing responses yield a failure with code 5.
                if (isSuccess) {
                    callback.onResult(JoypleResult.GetSuccessResult(jsonRespose));
                } else {
                    callback.onResult(JoypleResult.GetFailResult(errorCode, errorMassege));
                }
            }
        });
        thr.start();
    }

    /**
     * Here the market code is sent under billing_type rather than market_code.
     */
    static void requestSubscriptionItemsRestore(String userKey, final IJoypleResultCallback<JSONObject> callback) {
        AbstractRequest.Builder builder = new AbstractRequest.Builder(GALVANO_BILL_SUBSCRIPTION_RESTORE_API).method(HttpMethod.POST)
                .addHeader(DEVICE_INFO_KEY, DeviceUtilsManager.GetInstance().getEntireDeviceInfo())
                .addParameters(CLIENT_SECRET_PARAMETER_KEY, JoypleGameInfoManager.GetInstance().getClientSecret())
                .addParameters(USERKEY_PARAMETER_KEY, userKey)
                .addParameters("billing_type", JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true));

        JSONRequestRunner runner = new JSONRequestRunner(builder);
        runner.call(new JoypleServerResponseHandler(TAG + "requestSubscriptionItemsRestore", callback));
    }


    /**
     * A GET carrying only the client secret and the user key, with no market code or device
     * header.
     */
    public static void requestSubscriptions(String userKey, final IJoypleResultCallback<JSONObject> callback) {
        AbstractRequest.Builder builder = new AbstractRequest.Builder(GALVANO_BILL_LATEST_SUBSCRIPTIONS_API).method(HttpMethod.GET)
                .addParameters(CLIENT_SECRET_PARAMETER_KEY, JoypleGameInfoManager.GetInstance().getClientSecret())
                .addParameters(USERKEY_PARAMETER_KEY, userKey);

        JSONRequestRunner runner = new JSONRequestRunner(builder);
        runner.call(new JoypleServerResponseHandler(TAG + "requestPaySubscriptionExpireCheck", callback));

    }
}
