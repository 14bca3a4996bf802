/*
 * Wraps an in-app billing plugin (IapPlugin) behind the IIabService interface. The constructor
 * decodes the app id and API version from client data. startIabService gates every operation on
 * that version check and on the RECEIVE_SMS permission, and creates the plugin on the UI thread.
 * buyItem sends a payment request and turns the plugin's reply into a purchase or a numeric
 * failure code. consume and requestItemDetails write product ids into mProductIds and then call
 * onestoreSendCommand, which builds the command JSON and reports every outcome to the static
 * mQueryInventoryListener. The plugin and that listener are static, so all instances share them.
 */
package com.galvano.platform.billing.pg.oneStore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.info.ItemInfoOneStore;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.billing.model.purchase.PurchaseOneStroe;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.billing.pg.oneStore.helper.CommandBuilder;
import com.galvano.platform.billing.pg.oneStore.helper.ConverterFactory;
import com.galvano.platform.billing.pg.oneStore.helper.ParamsBuilder;
import com.galvano.platform.billing.pg.oneStore.pdu.Command;
import com.galvano.platform.billing.pg.oneStore.pdu.Response;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.permission.IPermissionCallback;
import com.galvano.platform.common.permission.JoyplePermissionException;
import com.galvano.platform.common.permission.JoyplePermissionHelper;
import com.galvano.platform.common.permission.PermissionStatus;
import com.galvano.platform.common.permission.RuntimePermissions;
import com.galvano.platform.common.utils.CryptoUtil;
import com.galvano.platform.common.utils.JoypleUtil;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skplanet.dodo.helper.PaymentParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OneStoreIabService_v4 implements IIabService {
    private static final String TAG = JoypleUtil.GetClassTagName(OneStoreIabService_v4.class);
    /**
     * Result code that parsed plugin responses carry on success; buyItem and onestoreSendCommand
     * treat any other code as a failure.
     */
    private final String RESPONSE_SUCCESS_CODE = "0000";
    /**
     * Static, so shared by every instance; a non-null value is what isIabServiceInitialized
     * reports as started. startIabService sets it and stopIabService clears it.
     */
    private static IapPlugin mIapPlugin;
    private final Activity mActivity;
    /**
     * Receives every result produced by onestoreSendCommand, including failures of the command
     * that consume sends; only requestItemDetails assigns it.
     */
    private static IJoypleResultCallback<List<AItemInfo>> mQueryInventoryListener;

    private final String mAppId;
    private String mRequestId;
    /**
     * Per-instance flag set once plugin creation succeeds, letting startIabService report success
     * without creating the plugin again.
     */
    private boolean sInitialized;

    /**
     * Product ids for the next command; consume and requestItemDetails overwrite it right before
     * onestoreSendCommand reads it through makeCommandRequestParams.
     */
    private String[] mProductIds;

    private CommandBuilder mBuilder = new CommandBuilder();
    /**
     * Command names matched against the Command entries in makeCommandRequestParams and against
     * literal strings in the command response handler.
     */
    private final String COMMAND_METHOD_REQUEST_PRODUCT_INFO = "request_product_info";
    private final String COMMAND_METHOD_REQUEST_PURCHASE_HISTORY = "request_purchase_history";
    private final String COMMAND_METHOD_CHANGE_PRODUCT_PROPERTIES = "change_product_properties";
    private final String COMMAND_METHOD_CHECK_PURCHASABILITY = "check_purchasability";
    private final String COMMAND_ACTION_CANCEL_SUBSCRIPTION = "cancel_subscription";
    private final String COMMAND_ACTION_SUBTRACT_POINTS= "subtract_points";

    /**
     * Set once by the constructor; when false, startIabService and every method that goes through
     * it fail with code 3.
     */
    private boolean billingEnable;

    /**
     * Reads the encrypted "appid" and "api_version" values and decrypts each with the client
     * secret. It then enables billing only when the decrypted version equals the version argument.
     */
    public OneStoreIabService_v4(final Activity activity, JSONObject clientInfo, int version) {
        mActivity = activity;

        String XORtAppId = clientInfo.optString("appid");
        String XORtApiVersion = clientInfo.optString("api_version");
        JoypleLogger.d(TAG + "XORtAppId : " + XORtAppId + ", XORtApiVersion : " + XORtApiVersion);

        String decryptTAppId = XORtAppId;
        String decryptApiVersion = XORtApiVersion;
        // If decryption throws, any value not yet replaced keeps its raw form; if only the version
        // fails, the app id is already decrypted but the version stays raw.
        try {
            decryptTAppId = CryptoUtil.deCrypt(XORtAppId, JoypleGameInfoManager.GetInstance().getClientSecret());
            decryptApiVersion = CryptoUtil.deCrypt(XORtApiVersion, JoypleGameInfoManager.GetInstance().getClientSecret());
        } catch (Exception e) {
            JoypleLogger.d(TAG + "exception: " + e);
        }
        JoypleLogger.d(TAG + " decryptTAppId : " + decryptTAppId + ", decryptApiVersion :" + decryptApiVersion + ", clientApiVersion : " + version);
        mAppId = decryptTAppId;
        // Integer.parseInt throws NumberFormatException out of the constructor when the version
        // text is not numeric. Worked example: a decrypted "4" with version 4 enables billing, and
        // with version 3 it disables it.
        if (Integer.parseInt(decryptApiVersion) == version) {
            this.billingEnable = true;
        } else {
            this.billingEnable = false;
        }
    }

    /**
     * Picks the plugin mode from a flag in JoypleGameInfoManager: "release" when the flag is set,
     * "development" otherwise.
     */
    private String getIabPluginMode() {
        return JoypleGameInfoManager.GetInstance().isOneStoreIapRelease() ?
                "release" : "development";
    }

    /**
     * Checks only the static plugin reference, not sInitialized, so a plugin created by another
     * instance also counts as started.
     */
    @Override
    public boolean isIabServiceInitialized() {
        JoypleLogger.d(TAG + "isIabServiceInitialized : " + (mIapPlugin != null));
        return mIapPlugin != null;
    }

    @Override
    public void startIabService(final IJoypleResultCallback<Void> callback) {
        JoypleLogger.d(TAG + " : startIabService : sInitialized : " + sInitialized);

        // The version check comes before the permission request, so a mismatch fails with code 3
        // without prompting the user.
        if (!billingEnable) {
            callback.onResult(JoypleResult.GetFailResult(3, "API Version data do not match."));
            return;
        }

        // Every path continues inside this permission callback; the result callback is never
        // invoked synchronously from this method after the version check.
        JoyplePermissionHelper.RequestPermission(mActivity, "android.permission.RECEIVE_SMS", new IPermissionCallback() {
            @Override
            public void callback(PermissionStatus permissionStatus, RuntimePermissions[] grantedPermissions, JoyplePermissionException joyplePermissionException) {
                if(permissionStatus == PermissionStatus.USER_ALLOWED)
                {
                    // Once this instance has created the plugin, later calls such as buyItem and
                    // consume succeed at once without touching the plugin.
                    if (sInitialized) {
                        callback.onResult(JoypleResult.GetSuccessResult());
                        return;
                    }

                    // The plugin is obtained on the UI thread, so the callback below runs on that
                    // thread rather than on the permission callback's thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mIapPlugin = IapPlugin.getPlugin(mActivity, getIabPluginMode());
                            JoypleLogger.d(TAG + "startIabService : mIapPlugin : " + mIapPlugin);
                            // A null plugin fails with code 6 and leaves the flag false, so the
                            // next call tries to create the plugin again.
                            if (mIapPlugin == null) {
                                callback.onResult(JoypleResult.GetFailResult(6, "BILLING_RESPONSE_RESULT_ERROR"));
                                sInitialized = false;
                                return;
                            }
                            // mIapPlugin is assigned before this success callback, so callers such
                            // as buyItem can use it inside their callback.
                            callback.onResult(JoypleResult.GetSuccessResult());
                            sInitialized = true;
                        }
                    });
                }
                else
                {
                    JoypleLogger.d(TAG + "ONE Store required SMS_PERMISSION. But user denied permission");
                    // On denial the caller gets code 14 first, and then a long toast is shown on
                    // the UI thread.
                    callback.onResult(JoypleResult.GetFailResult(14, "BILLING_RESPONSE_RESULT_RECEIVE_SMS_PERMISSION_DENIED"));
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mActivity, "One Store 결제 서비스를 위해 휴대폰 SMS 수신 권한이 반드시 필요합니다.",Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }
            }
        });
    }

    /**
     * Instance fields written by the plugin callbacks; each new response overwrites them, so they
     * hold only the most recent codes and messages.
     */
    private int sendPaymentResCode;
    private int sendCommandResCode;
    private String sendPaymentResMsg;
    private String sendCommandResMsg;

    /**
     * Builds payment parameters in which optional values that are null or empty are written as
     * empty strings, so each of the six keys is always present.
     */
    private String makePaymentRequestParams(String productId, String productName, String tid, String bpinfo)
    {
        ParamsBuilder builder = new ParamsBuilder();
        builder.put("appid", mAppId);
        builder.put("product_id", productId);
        if( !TextUtils.isEmpty(productName))
            builder.put("product_name", productName);
        else
            builder.put("product_name", "");
        if( !TextUtils.isEmpty(tid))
            builder.put("tid", tid);
        else
            builder.put("tid", "");
        if( !TextUtils.isEmpty(bpinfo))
            builder.put("bpinfo", bpinfo);
        else
            builder.put("bpinfo", "");

        return builder.build();
    }

    /**
     * Starts the service, then sends a payment request. The result reaches the caller once: either
     * through the plugin's RequestCallback, or directly when no request id comes back.
     */
    @Override
    public void buyItem(final Activity activity, final ARequestItem requestItem, JSONObject extraData, final IJoypleResultCallback<APurchase> callback) {

        JoypleLogger.d(TAG +"buyItem productId =" +requestItem.getProductId());
        JoypleLogger.d(TAG +"buyItem extraData =" +requestItem.getPaymentKey());

        startIabService(new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                // The request item's payment key is passed as the tid of the payment.
                PaymentParams paymentParams = new PaymentParams.Builder(mAppId, requestItem.getProductId()).addTid(requestItem.getPaymentKey()).build();

                // The call returns a request id right away; the purchase outcome arrives later
                // through onResponse or onError.
                String requestId = mIapPlugin.sendPaymentRequest(new IapPlugin.RequestCallback() {

                    @Override
                    public void onResponse(IapResponse response) {
                        // A missing response or an empty body maps to -2011, and a body the
                        // converter cannot parse maps to -2012.
                        if ( response == null || response.getContentLength() <= 0 ) {
                            JoypleLogger.d(TAG +" launchPurchaseFlow : Unusual error case");
                            callback.onResult(JoypleResult.GetFailResult(-2011, "ONESTORE_UNUSUAL_ERROR_CASE"));
                        } else {
                            Response response1 = ConverterFactory.getConverter().fromJson(response.getContentToString());
                            if ( response1 == null ) {
                                JoypleLogger.d(TAG +" launchPurchaseFlow : invaild response data");
                                callback.onResult(JoypleResult.GetFailResult(-2012, "ONESTORE_INVAILD_RESPONSE_DATA"));
                            } else {
                                if ( response1.result.code.equals(RESPONSE_SUCCESS_CODE) ) {
                                    JoypleLogger.d(TAG +" launchPurchaseFlow : response.result.txid : "+response1.result.txid);
                                    JoypleLogger.d(TAG +" launchPurchaseFlow : response.result.receipt : "+response1.result.receipt);

                                    // Builds the purchase from the request item, the response
                                    // identifier, the transaction id and the receipt.
                                    PurchaseOneStroe purchaseOneStroe = new PurchaseOneStroe(requestItem, response1.identifier, response1.result.txid, response1.result.receipt);

                                    // 구매 정상 수행 됨
                                    JoypleLogger.d(TAG +" onestoreSendPayment onResponse: sendPaymentResCode : "+sendPaymentResCode);
                                    callback.onResult(JoypleResult.GetSuccessResult(purchaseOneStroe));
                                } else {
                                    JoypleLogger.d(TAG +" launchPurchaseFlow : response.result.code : "+response1.result.code);
                                    // Any non-success code is passed through as a number; for
                                    // example, "1234" is reported as 1234 with the response
                                    // message.
                                    sendPaymentResCode = Integer.parseInt(response1.result.code);
                                    sendPaymentResMsg = response1.result.message;

                                    // an already processed payment is reported with code 1
                                    if ( sendPaymentResCode == 9100 ) {
                                        sendPaymentResCode = 1;
                                    }

                                    callback.onResult(JoypleResult.GetFailResult(sendPaymentResCode, sendPaymentResMsg));
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String id, String code, String msg){
                        JoypleLogger.d(TAG +" launchPurchaseFlow onError() "+" identifier:"+id+" code:"+code+" msg:"+msg);

                        sendCommandResCode = Integer.parseInt(code);
                        if ( sendCommandResCode <= -1 && -7 < sendCommandResCode ) {
                            sendCommandResCode = sendCommandResCode + 2200;
                        }  else if ( sendCommandResCode < -6 ) {
                            sendCommandResCode = sendCommandResCode + 2000;
                        }
                        sendPaymentResMsg = msg;

                        // Only mapped codes between -2207 and -2000, both exclusive, are passed
                        // through; everything else becomes -2000. Worked example: "-4205" becomes
                        // -2205 and is passed on, while "-3" becomes 2197, which is outside the
                        // range, so -2000 is reported.
                        if ( -2207 < sendCommandResCode && sendCommandResCode < -2000 ) {
                            callback.onResult(JoypleResult.GetFailResult(sendCommandResCode, sendPaymentResMsg));
                        } else {
                            callback.onResult(JoypleResult.GetFailResult(-2000, sendPaymentResMsg));
                        }
                    }
                }, paymentParams);

                // A null request id is reported as -2013; otherwise nothing is reported here,
                // because the outcome comes from the callback.
                if(requestId == null) {
                    JoypleLogger.d(TAG +" launchPurchaseFlow Bundle req null");
                    callback.onResult(JoypleResult.GetFailResult(-2013, "ONESTORE_REQUEST_FAILED_BUNDLE_NULL"));
                } else {
                    JoypleLogger.d(TAG +" launchPurchaseFlow mRequestId : " +requestId);
                    JoypleLogger.d(TAG +"launchPurchaseFlow sendPaymentResCode ="+sendPaymentResCode);
                }
            }
        });
    }

    /**
     * Fails every call with -500 without using the plugin.
     */
    @Override
    public void buyItemWithExternalPayment(String productId, String userKey, String developerPayload, IJoypleResultCallback<APurchase> callback) {
        callback.onResult(JoypleResult.GetFailResult(-500, "Not Supported AP"));
    }

    /**
     * Once the service starts, sends change_product_properties with the subtract_points action for
     * the purchased product. It reports success right after sending, without waiting for the
     * command's response.
     */
    @Override
    public void consume(final APurchase purchase, final IJoypleResultCallback<Void> callback) {
        startIabService(new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (!result.isSuccess()) {
                    JoypleLogger.d(TAG +" consume fail : IabResult :" + result);
                    callback.onResult(result);
                    return;
                }
                JoypleLogger.d(TAG +" consume success : IabResult :" + result);

                // The array is replaced with the single purchased product id before the command is
                // built, because makeCommandRequestParams reads it.
                mProductIds = new String[1];
                mProductIds[0] = purchase.getProductId();
                JoypleLogger.d(TAG +" consume success : mProductIds :" + mProductIds);

                String params = COMMAND_ACTION_SUBTRACT_POINTS;

                // Failures of this command go to mQueryInventoryListener, the listener stored by
                // the most recent requestItemDetails call, not to this method's callback.
                onestoreSendCommand(COMMAND_METHOD_CHANGE_PRODUCT_PROPERTIES, params);
                callback.onResult(JoypleResult.GetSuccessResult());
            }
        });
    }

    /**
     * Starts the service, stores the callback as the shared listener, copies the ids into
     * mProductIds and sends request_product_info. The list result arrives through
     * onestoreSendCommand.
     */
    @Override
    public void requestItemDetails(boolean requestMode, final List<String> itemIds, final IJoypleResultCallback<List<AItemInfo>> callback) {
        startIabService(new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (!result.isSuccess()) {
                    JoypleLogger.d(TAG +"queryInventoryAsync fail : IabResult :" + result);
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }
                // The listener must be stored before onestoreSendCommand runs, because every
                // outcome of that call, including immediate failures, is reported to it.
                mQueryInventoryListener = callback;
                JoypleLogger.d(TAG +"queryInventoryAsync success : IabResult :" + result);

                int count = itemIds.size();
                mProductIds = new String[count];
                for(int i=0; i<count; i++)
                    mProductIds[i] = itemIds.get(i);
                JoypleLogger.d(TAG +" queryInventoryAsync success : mProductIds :" + mProductIds);

                onestoreSendCommand(COMMAND_METHOD_REQUEST_PRODUCT_INFO, "");
            }
        });
    }

    /**
     * Succeeds immediately with a null inventory, without querying the plugin.
     */
    @Override
    public void requestPurchase(IJoypleResultCallback<IabInventory> callback) {
        callback.onResult(JoypleResult.GetSuccessResult(null));
    }

    /**
     * Succeeds immediately with a null history, without querying the plugin.
     */
    @Override
    public void requestPurchaseHistory(IJoypleResultCallback<List<APurchase>> callback) {
        callback.onResult(JoypleResult.GetSuccessResult(null));
    }

    /**
     * Returns false for every request, so no activity result is marked as handled here.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Exits the plugin and clears both the static reference and this instance's flag, so the next
     * startIabService creates a fresh plugin.
     */
    @Override
    public void stopIabService() {
        JoypleLogger.d(TAG + "stopIabService : sInitialized : " + sInitialized);
        if (mIapPlugin != null) {
            mIapPlugin.exit();
            mIapPlugin = null;
        }
        sInitialized = false;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * Maps a command name to the JSON built by CommandBuilder. Only product info ignores
     * mProductIds, change_product_properties also takes the action parameter, and a name matching
     * no Command entry returns null.
     */
    private String makeCommandRequestParams(String method_item, String param) {
        String method;
        if(Command.request_product_info.method().equals(method_item)){
            method = mBuilder.requestProductInfo(mAppId);
        } else if(Command.request_purchase_history.method().equals(method_item)){
            method = mBuilder.requestPurchaseHistory(mAppId, mProductIds);
        } else if(Command.change_product_properties.method().equals(method_item)){
            method = mBuilder.chnageProductProperties(mAppId, param, mProductIds);
        } else if(Command.check_purchasability.method().equals(method_item)){
            method = mBuilder.checkPurchasability(mAppId, mProductIds);
        } else
            method = null;

        return method;
    }

    /**
     * Sends one command and reports to mQueryInventoryListener. Immediate failures go out on
     * return of this call; the command result arrives later through the plugin callback.
     */
    private void onestoreSendCommand( String method, String param) {
        String params = makeCommandRequestParams(method, param);
        JoypleLogger.d(TAG + " onestoreSendCommand : json :" + params);

        // Without a started plugin this fails with -2000 before any request is made.
        if(mIapPlugin == null) {
            mQueryInventoryListener.onResult(JoypleResult.GetFailResult(-2000, "ONESTORE_DEFAULT_ERROR(IapPlugin null)"));
            return;
        }

        Bundle req = mIapPlugin.sendCommandRequest(params, new IapPlugin.RequestCallback() {

            @Override
            public void onResponse(IapResponse response) {
                // Same guards as buyItem, except that only a content length of exactly zero counts
                // as empty here.
                if ( response == null || response.getContentLength() == 0 ) {
                    JoypleLogger.d(TAG + " launchPurchaseFlow : Unusual error case");
                    sendCommandResCode = -2011;
                    mQueryInventoryListener.onResult(JoypleResult.GetFailResult(sendCommandResCode, "ONESTORE_UNUSUAL_ERROR_CASE"));
                    return;
                }
                Response response1 = ConverterFactory.getConverter().fromJson(response.getContentToString());
                if ( response1 == null ) {
                    JoypleLogger.d(TAG + " launchPurchaseFlow : invaild response data");
                    sendCommandResCode = -2012;
                    mQueryInventoryListener.onResult(JoypleResult.GetFailResult(sendCommandResCode, "ONESTORE_INVAILD_RESPONSE_DATA"));
                    return;
                }
                if (!response1.result.code.equals(RESPONSE_SUCCESS_CODE)) {
                    JoypleLogger.d(TAG + " onestoreSendCommand : response.result.code : " + response1.result.code);

                    // A non-numeric result code falls back to -2000 instead of throwing.
                    try {
                        sendCommandResCode = Integer.parseInt(response1.result.code);
                        sendCommandResMsg = response1.result.message;
                    } catch (NumberFormatException nfe) {
                        sendCommandResCode = -2000;
                        sendPaymentResMsg = "Onestre v4 default error";
                    }
                    mQueryInventoryListener.onResult(JoypleResult.GetFailResult(sendCommandResCode, sendCommandResMsg));
                    return;
                }
                List<AItemInfo> itemList = null;

                // The command name passed in decides how a successful response is handled.
                if ( method.equals("request_product_info") ) {
                    // 액션용 제품 상세정보를 조회한다
                    itemList = new ArrayList<>();
                    List<Response.Product> productList = response1.result.product;
                    for (Response.Product itemDetail : productList ) {
                        // Only products whose validity is 0 and whose kind is "consumable" are
                        // returned. For example, a consumable with validity 0 is kept, while a
                        // product of any other kind is dropped.
                        if ( itemDetail.validity == 0 && "consumable".equals(itemDetail.kind) ) {
                            itemList.add(new ItemInfoOneStore(itemDetail.id, itemDetail.name, itemDetail.price));
                        }
                    }
                } else if ( method.equals("change_product_properties") ) {
                    // A successful change_product_properties ends here with no callback; consume
                    // has already reported success.
                    return;
                }

                // Success is recorded as code 1 before the outcome is chosen below.
                sendCommandResCode = 1;
                sendCommandResMsg = response1.result.message;

                // Only request_product_info builds a list. Any other successful command, such as
                // request_purchase_history, leaves it null and is reported as -2000.
                if (itemList != null) {
                    JoypleLogger.d(TAG + " onestoreSendCommand queryInventoryAsync success : sendCommandResCode :" + sendCommandResCode);
                    JoypleLogger.d(TAG + " onestoreSendCommand success json data ::" + response.getContentToString());
                    mQueryInventoryListener.onResult(JoypleResult.GetSuccessResult(itemList));
                } else {
                    mQueryInventoryListener.onResult(JoypleResult.GetFailResult(-2000, "ONESTORE_DEFAULT_ERROR"));
                }
            }

            @Override
            public void onError(String id, String code, String msg) {
                JoypleLogger.d(TAG + " onestoreSendCommand : error : onError() " + "identifier:" + id + " code:" + code + " msg:" + msg);
                // Codes from -6 to -1 have 2200 added, and every other code has 2000 added. Worked
                // example: "-4011" becomes -2011 and is given the unusual-error name, "-4013"
                // becomes -2013, and "-2" becomes 2198 and keeps the plugin's message.
                sendCommandResCode = Integer.parseInt(code);
                if (sendCommandResCode <= -1 && -7 < sendCommandResCode) {
                    sendCommandResCode = sendCommandResCode + 2200;
                } else {
                    sendCommandResCode = sendCommandResCode + 2000;
                }
                sendCommandResMsg = msg;

                int returnCode;
                String returnString;
                if (sendCommandResCode == -2011) {
                    returnCode = sendCommandResCode;
                    returnString = "ONESTORE_UNUSUAL_ERROR_CASE";
                } else if (sendCommandResCode == -2012) {
                    returnCode = sendCommandResCode;
                    returnString = "ONESTORE_INVAILD_RESPONSE_DATA";
                } else if (sendCommandResCode == -2013) {
                    returnCode = sendCommandResCode;
                    returnString =  "ONESTORE_REQUEST_FAILED_BUNDLE_NULL";
                } else if (sendCommandResCode == -2014) {
                    returnCode = sendCommandResCode;
                    returnString =  "ONESTORE_REQUEST_FAILED_REQUEST_ID_NULL";
                } else {
                    returnCode = sendCommandResCode;
                    returnString = sendCommandResMsg;
                }
                mQueryInventoryListener.onResult(JoypleResult.GetFailResult(returnCode, returnString));
            }
        });

        // A null bundle is reported as -2013 right away, and a bundle without a "req.id" value as
        // -2014; a bundle with an id is only logged.
        if(req == null)
        {
            JoypleLogger.d(TAG + " onestoreSendCommand : req == null");
            sendCommandResCode = -2013;
            mQueryInventoryListener.onResult(JoypleResult.GetFailResult(sendCommandResCode, "ONESTORE_REQUEST_FAILED_BUNDLE_NULL"));
        }
        else
        {
            String id = req.getString("req.id");
            if(id == null || id.length() == 0) {
                JoypleLogger.d(TAG + " onestoreSendCommand : id null");
                sendCommandResCode = -2014;
                mQueryInventoryListener.onResult(JoypleResult.GetFailResult(sendCommandResCode, "ONESTORE_REQUEST_FAILED_REQUEST_ID_NULL"));
            } else {
                JoypleLogger.d(TAG + " onestoreSendCommand : mRequestId :" + id);
                JoypleLogger.d(TAG + " onestoreSendCommand : resCodeStr :" + req.get("req.rescode"));
                JoypleLogger.d(TAG + " onestoreSendCommand : ResMsg :" + req.getString("req.resmsg"));
            }
        }
    }
}
