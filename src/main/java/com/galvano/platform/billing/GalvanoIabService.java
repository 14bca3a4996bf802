/*
 * Front for in-app billing, reached through a lazily created singleton, that hides which store's
 * billing service is in use. init checks for a logged-in user key, fetches market info from the
 * server, picks a store-specific IIabService from the configured market and manifest metadata, and
 * starts it. The chosen service is held in a static field that every query, purchase, restore and
 * lifecycle method checks first, so init must succeed before any of them can do work. A purchase
 * goes through a server token, the store flow, a server receipt save, and then either consumption
 * or a local record. The deprecated listener methods wrap the callback methods and turn
 * JoypleResult into IabResult.
 */
package com.galvano.platform.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.internal.LocalPayInfo;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.billing.pg.alipay.AlipayIabService;
import com.galvano.platform.billing.pg.amazon.AmazonIabService;
import com.galvano.platform.billing.pg.google.GoogleIabService_v1;
import com.galvano.platform.billing.pg.google.GoogleIabService_v2;
import com.galvano.platform.billing.pg.mycard.MyCardIabService;
import com.galvano.platform.billing.pg.oneStore.OneStoreIabService_v4;
import com.galvano.platform.billing.pg.oneStore.OneStoreIabService_v5;
import com.galvano.platform.common.GameInfoManager;
import com.galvano.platform.common.JoypleResult;
import com.galvano.platform.common.JoypleResultCallback;
import com.galvano.platform.common.JoypleThreadManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.log.collection.ExtraLogInfo;
import com.galvano.platform.common.log.collection.JoypleLogManager;
import com.galvano.platform.common.log.collection.LogInfo;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class GalvanoIabService {
    private static final String TAG = JoypleUtil.GetClassTagName(GalvanoIabService.class);

    /**
     * Set on every init call, even one that fails. It is the activity the store services are built
     * with and the context for purchase flows and local pay info storage; it stays null until init
     * runs.
     */
    private Activity mActivity;
    /**
     * Static and shared by all callers. It is non-null only from a successful creation in init
     * until stopService runs or the store service fails to start, and every public operation tests
     * it before delegating.
     */
    private static IIabService mBillingService;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnQueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, IabInventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, IabPurchase info);
    }

    public interface OnRestoreItemsFinishedListener {
        public abstract void onRestoreItemsFinished(IabResult result, List<String> purchases);
    }

    /**
     * The holder class is loaded only on the first getInstance call, and JVM class initialization
     * guarantees that one instance is created even when several threads call this at once.
     */
    public static GalvanoIabService getInstance() {
        return GalvanoIabHolder.INSTANCE;
    }

    private static class GalvanoIabHolder {
        public static final GalvanoIabService INSTANCE = new GalvanoIabService();
    }


    /*********************************************************/
    //활성화
    /*********************************************************/

    @Deprecated
    public void init(Activity activity, final OnIabSetupFinishedListener listener) {
        // Adapts the callback form to the old listener. A failure keeps its error code and
        // message, and success becomes code 0 with an empty message.
        init(activity, new JoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (!result.isSuccess()) {
                    listener.onIabSetupFinished(new IabResult(result.getErrorCode(), result.getErrorMessage()));
                } else {
                    listener.onIabSetupFinished(new IabResult(0, ""));
                }
            }
        });
    }

    public void init(final Activity activity, final JoypleResultCallback<Void> callback) {
        // Stored before any check runs, so a failed or short-circuited init still replaces the
        // activity that later purchases and restores use.
        mActivity = activity;

        //userKey가 set되었는지 확인한다.
        if(TextUtils.isEmpty(Profile.getLoginUserKey())) {
            // A missing login user key fails at once with -3600, before the server or any store is
            // contacted. The callback is told before the error log is sent.
            JoypleResult<Void> result = JoypleResult.getFailResult(-3600, "BILLING_ERROR_INITIALIZE_NOT_USERKEY");
            callback.onResult(result);
            JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13010, result);
            return;
        }

        //이미 Billing Serve가 만들어졌다면 성공으로 처리한다.
        if(mBillingService != null) {
            // A repeat init after a successful one reports success without fetching market info
            // again or recreating the service; only mActivity changes.
            callback.onResult(JoypleResult.getSuccessResult());
            return;
        }

        //마켓 정보를 받아오기
        JoypleIabAPI.requestPaymentMarketInfo(new JoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                // A failed market-info request is passed on as a failure before any billing
                // service exists, so mBillingService stays null.
                if(!result.isSuccess()) {
                    callback.onResult(JoypleResult.getFailResult(result));
                    JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13030, result);
                    return;
                }

                //market_info를 읽는다.
                JSONObject marketInfo = result.getContent().optJSONObject("market_info");

                //빌링서비스를 하나 만들어주자
                mBillingService = createIabServe(activity, marketInfo);

                // createIabServe returns null for a market with no case and for OneStore when the
                // manifest api version is neither 4 nor 5. Both cases end here with code 3. The
                // market_info object may itself be null if the key is absent, because
                // optJSONObject returns null, and it is handed on to the constructors as it is.
                if (mBillingService == null) {
                    callback.onResult(JoypleResult.getFailResult(3, "Not exist iap:api_version meta data."));
                    return;
                }

                // Starting is asynchronous, and the callback fires only after the store service
                // reports back. Until then mBillingService is already non-null, so other calls may
                // reach the service before it has finished starting.
                mBillingService.startIabService(new JoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        if (!result.isSuccess()) {
                            // Clearing the field on a failed start makes the next init try
                            // creation again instead of stopping at the non-null check and
                            // reporting success.
                            mBillingService = null;
                            callback.onResult(result);
                            JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.SYSTEM, 13020, result);
                        }else{
                            callback.onResult(JoypleResult.getSuccessResult());
                        }
                    }
                });
            }
        });
    }


    /**
     * After this runs, every query, purchase and restore fails with code 15 until init succeeds
     * again.
     */
    public void stopService() {
        if (mBillingService != null) {
            mBillingService.stopIabService();
            mBillingService = null;
        }
    }


    /*********************************************************/
    //상품 조회
    /*********************************************************/
    @Deprecated
    public void queryInventoryItems(final boolean querySkuDetails, final ArrayList<String> skus,
                                    final OnQueryInventoryFinishedListener listener) {

        // Deprecated adapter. On success each returned detail is added to a new IabInventory, and
        // on failure the listener gets a null inventory.
        queryItemDetails(querySkuDetails, skus,new JoypleResultCallback<List<IabSkuDetails>>() {
            @Override
            public void onResult(JoypleResult<List<IabSkuDetails>> result) {
                if (!result.isSuccess()) {
                    listener.onQueryInventoryFinished(new IabResult(result.getErrorCode(), result.getErrorMessage()), null);
                } else {
                    IabInventory inventory = new IabInventory();
                    for (IabSkuDetails skuDetail : result.getContent()) {
                        inventory.addSkuDetails(skuDetail);
                    }
                    listener.onQueryInventoryFinished(new IabResult(0, "success"), inventory);
                }
            }
        });
    }

    /**
     * The login key is checked before the service here, the opposite order to buyItem and
     * restoreItems, so with both missing this reports -3600 rather than 15.
     */
    public void queryItemDetails(final boolean querySkuDetails, final List<String> skus, final JoypleResultCallback<List<IabSkuDetails>> callback) {

        //userKey가 set되었는지 확인한다.
        if(TextUtils.isEmpty(Profile.getLoginUserKey())) {
            callback.onResult(JoypleResult.getFailResult(-3600, "BILLING_ERROR_INITIALIZE_NOT_USERKEY"));
            return;
        }

        //mBillingService가 null일 때
        if(mBillingService == null) {
            callback.onResult(JoypleResult.getFailResult(15,
                    "Cannot stop in-app purchase Service during async process. Will be stopped when async operation is finished."));
            return;
        }

        // The store result is passed on unchanged either way. Only a failure is also logged, with
        // the subscription flag and the requested sku list attached.
        mBillingService.requestItemDetails(querySkuDetails, skus, new JoypleResultCallback<List<IabSkuDetails>>() {
            @Override
            public void onResult(JoypleResult<List<IabSkuDetails>> result) {
                if (!result.isSuccess()) {
                    JoypleLogger.d(TAG + "failed Query Inventory");
                    callback.onResult(result);
                    JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.SYSTEM, 13040, result, new ExtraLogInfo("isSubscription", querySkuDetails), new ExtraLogInfo("items", skus.toString()));
                } else {
                    JoypleLogger.d(TAG + "success Query Inventory");
                    callback.onResult(result);
                }
            }
        });
    }

    /*********************************************************/
    //인 앱 결제(타입별)
    /*********************************************************/
    public void buyItem(final String productId, final int priceTotal,
                        final String itemType,
                        final OnIabPurchaseFinishedListener listener) {


        // The overloads fill the target user key and developer payload with empty strings, and all
        // of them end in the private buyItem.
        buyItem(productId,priceTotal,itemType,"","",new OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, IabPurchase info) {
                listener.onIabPurchaseFinished(result,info);
            }
        });
    }

    public void buyItem(final String productId, final int priceTotal,
                        final String itemType,
                        final String toUserKey,
                        final OnIabPurchaseFinishedListener listener) {


        buyItem(productId,priceTotal,itemType,toUserKey,"",new OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, IabPurchase info) {
                listener.onIabPurchaseFinished(result,info);
            }
        });
    }

    public void buyItem(final String productId, final int priceTotal,
                        final String itemType,
                        final String toUserKey,
                        final String developerPayload,
                        final OnIabPurchaseFinishedListener listener) {

        // The item takes the login user key as it is at call time. An empty key is not rejected
        // here but at the user-key check in the private buyItem, and any validation failure from
        // creation is kept in the item and checked after that.
        JoypleInAppItem joypleInAppItem = JoypleInAppItem.createJoypleInAppItem(Profile.getLoginUserKey(), itemType, productId, itemType, priceTotal, developerPayload);
        buyItem(joypleInAppItem, toUserKey, new OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, IabPurchase info) {
                listener.onIabPurchaseFinished(result,info);
            }
        });
    }


    /**
     * Checks run in a fixed order: service, then user key, then item validation. The first one
     * that fails decides the code the listener sees, and no server request is made.
     */
    private void buyItem(final JoypleInAppItem item, final String toUserKey, final OnIabPurchaseFinishedListener listener) {
        if (mBillingService == null) {
            IabResult iabResult = new IabResult(15, "Market initialization failed. Please call after Market initialization.");
            listener.onIabPurchaseFinished(iabResult, null);
            JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13050, iabResult.getResponse(), iabResult.getMessage());
            return;
        }

        if(TextUtils.isEmpty(item.getUserKey())) {
            listener.onIabPurchaseFinished(new IabResult(-3600, "BILLING_ERROR_INITIALIZE_NOT_USERKEY"), null);
            JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13060, -3600, "BILLING_ERROR_INITIALIZE_NOT_USERKEY");
            return;
        }

        JoypleInAppItem.InAppItemResult createResult = item.getCreateResult();
        if (!createResult.isSuccess()) {
            listener.onIabPurchaseFinished(new IabResult(createResult.getResponse(), createResult.getMessage()), null);
            JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13070, createResult.getResponse(), createResult.getMessage());
            return;
        }

        launchBuyItem(toUserKey, item, new JoypleResultCallback<IabPurchase>() {
            @Override
            public void onResult(JoypleResult<IabPurchase> result) {
                if (!result.isSuccess()) {
                    listener.onIabPurchaseFinished(new IabResult(result.getErrorCode(), result.getErrorMessage()), null);
                    ExtraLogInfo logInfo = new ExtraLogInfo("items", item.getInfoWithJson());
                    JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.SYSTEM, 13080, result, logInfo);
                } else {
                    // A success carries the purchase from launchBuyItem, which is only reported
                    // once the server has saved the receipt.
                    listener.onIabPurchaseFinished(new IabResult(0, "Setup successful."), result.getContent());
                }
            }
        });
    }

    private void launchBuyItem(final String toUserKey, final JoypleInAppItem item, final JoypleResultCallback<IabPurchase> callback) {
        // The server token comes first. Its whole JSON response goes to the store service, and its
        // payment_key is stored on the item beforehand.
        JoypleIabAPI.requestPaymentIabToken(item, toUserKey, new JoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    //서버에서 받은 토큰 실패한 것을 가공을 하지 않는다.
                    callback.onResult(JoypleResult.<IabPurchase>getFailResult(result));
                } else {
                    /*
                     * 서버에서 받은 값을 payment_key 변수에 저장한다.
                     * 재연동 시에는 getPaymentKeys 함수에서 payment_key들을 ","를 통해 분리해서 얻게된다.
                     * */
                    String paymentKey = result.getContent().optString("payment_key");
                    // Kept on the item so the purchase the store returns, and the later local pay
                    // info, can carry the server's payment key.
                    item.setPaymentKey(paymentKey);
                    JoypleLogger.d(TAG + "requestPaymentIabToken onSuccess, payment_key : " + paymentKey);
                    //결제를 요청한다.
                    JoypleLogger.d(TAG + "launchPurchaseFlow!!!");
                    mBillingService.buyItem(mActivity, item, result.getContent(), new JoypleResultCallback<IabPurchase>() {
                        @Override
                        public void onResult(JoypleResult<IabPurchase> result) {
                            if (!result.isSuccess()) {
                                //launchPurchaseFlow실패한 값을 가공을 하지 않는다.
                                callback.onResult(result);
                            } else {
                                // Held as final so the receipt callback can still use it to
                                // consume or record locally after the save returns.
                                final IabPurchase purchase = result.getContent();
                                //결제 완료후 영수증 검증을 요청한다.
                                JoypleIabAPI.requestSaveReceipt(purchase, new JoypleResultCallback<JSONObject>() {
                                    @Override
                                    public void onResult(JoypleResult<JSONObject> result) {
                                        if (!result.isSuccess()) {
                                            //requestSaveReceipt실패한 값을 가공을 하지 않는다.
                                            callback.onResult(JoypleResult.<IabPurchase>getFailResult(result));
                                        } else {
                                            //inapp(일회성)는 consume을 한다.
                                            if (purchase.getItemType().equals("inapp")) {
                                                // Only "inapp" purchases are consumed. The consume
                                                // request is not awaited, so the caller gets success
                                                // while consumption may still be running.
                                                consumePurchaseItem(purchase);
                                            } else {//그 외(월정액)일경우는 LocalPayInfo에 작성해준다.
                                                // Any other item type is recorded locally under its
                                                // payment key with its order id. restoreItemsAsync
                                                // later compares against this record to skip
                                                // subscription orders it has already handled.
                                                BillingUtils.saveLocalPayInfo(mActivity, purchase.getPaymentKey(), purchase.getOrderId());
                                            }
                                            //받은 성공 정보를 전달해 준다.
                                            callback.onResult(JoypleResult.<IabPurchase>getSuccessResult(purchase));
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Same guards as queryItemDetails, after which the store service's list is passed through
     * unchanged.
     */
    public void getExternalPaymentItems(JoypleResultCallback<List<GoogleExternalPayment>> callback) {

        //userKey가 set되었는지 확인한다.
        if(TextUtils.isEmpty(Profile.getLoginUserKey())) {
            callback.onResult(JoypleResult.getFailResult(-3600, "BILLING_ERROR_INITIALIZE_NOT_USERKEY"));
            return;
        }

        //mBillingService가 null일 때
        if(mBillingService == null) {
            callback.onResult(JoypleResult.getFailResult(15,
                    "Cannot stop in-app purchase Service during async process. Will be stopped when async operation is finished."));
            return;
        }

        //getExternalPaymentItems를 부른다.
        mBillingService.getExternalPaymentItems(new JoypleResultCallback<List<GoogleExternalPayment>>() {
            @Override
            public void onResult(JoypleResult<List<GoogleExternalPayment>> result) {
                callback.onResult(result);
            }
        });
    }

    /**
     * The emptiness check applies to externalId, not the login key, and fails with -3601 rather
     * than -3600.
     */
    public void buyItemWithExternalPayment(final String productId, final String externalId, final String payload, final JoypleResultCallback<IabPurchase> callback) {

        //userKey가 set되었는지 확인한다.
        if(TextUtils.isEmpty(externalId)) {
            callback.onResult(JoypleResult.getFailResult(-3601, "BILLING_ERROR_NOT_USERKEY"));
            return;
        }

        //mBillingService가 null일 때
        if(mBillingService == null) {
            callback.onResult(JoypleResult.getFailResult(15,
                    "Cannot stop in-app purchase Service during async process. Will be stopped when async operation is finished."));
            return;
        }

        //buyItemWithExternalPayment를 부른다.
        mBillingService.buyItemWithExternalPayment(productId, externalId, payload, new JoypleResultCallback<IabPurchase>() {
            @Override
            public void onResult(JoypleResult<IabPurchase> result) {
                callback.onResult(result);

            }
        });
    }

    /*********************************************************/
    //구매 복원
    /*********************************************************/
    public void restoreItems(final OnRestoreItemsFinishedListener listener) {
        // The service is checked before the login key, and each failure is logged with its own
        // code before returning.
        if (mBillingService == null) {
            IabResult iabResult = new IabResult(15, "Market initialization failed. Please call after Market initialization.");
            listener.onRestoreItemsFinished(iabResult, null);
            JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13090, iabResult.getResponse(), iabResult.getMessage());
            return;
        }

        if (TextUtils.isEmpty(Profile.getLoginUserKey())) {
            listener.onRestoreItemsFinished(new IabResult(-3600, "BILLING_ERROR_INITIALIZE_NOT_USERKEY"), null);
            JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13100, -3600, "BILLING_ERROR_INITIALIZE_NOT_USERKEY");
            return;
        }

        // Both branches end in requestPaymentFailRestore, so the listener receives the server's
        // list of payment keys even when the store query itself fails.
        mBillingService.requestPurchase(new JoypleResultCallback<IabInventory>() {
            @Override
            public void onResult(JoypleResult<IabInventory> result) {
                if (!result.isSuccess()) {
                    JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.SYSTEM, 13130, result);
                    //구매를 못한 아이템을 서버로 부터 받는다.
                    JoypleIabAPI.requestPaymentFailRestore(Profile.getLoginUserKey(), new JoypleResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JoypleResult<JSONObject> result) {
                            requestPaymentFailRestoreResult(result, listener);
                        }
                    });
                } else {
                    //받은 구매된 아이템을 서버에 보내준다.
                    restoreItemsAsync(result.getContent(), new JoypleResultCallback<Void>() {
                        @Override
                        public void onResult(JoypleResult<Void> result) {
                            // A failure while syncing store purchases is only logged, and the
                            // server list is still requested afterwards.
                            if (!result.isSuccess()) {
                                JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13110, result.getErrorCode(), result.getErrorMessage());
                            }
                            //구매를 못한 아이템을 받는다.
                            JoypleIabAPI.requestPaymentFailRestore(Profile.getLoginUserKey(), new JoypleResultCallback<JSONObject>() {
                                @Override
                                public void onResult(JoypleResult<JSONObject> result) {
                                    requestPaymentFailRestoreResult(result, listener);
                                }
                            });
                        }
                    });
                }
            }
        });

    }


    /**
     * Turns the server's fail-restore reply into the listener's payment key list.
     */
    private void requestPaymentFailRestoreResult(JoypleResult<JSONObject> result, final OnRestoreItemsFinishedListener listener) {
        if (!result.isSuccess()) {
            // -109는 빈 목록으로 성공 처리한다.
            if (result.getErrorCode() == -109) {
                LinkedList<String> paymentsKey = new LinkedList<>();
                listener.onRestoreItemsFinished(new IabResult(0, ""), paymentsKey);
            } else {//실패
                listener.onRestoreItemsFinished(new IabResult(result.getErrorCode(), result.getErrorMessage()), null);
                JoypleLogManager.getInstance().sendErrorLog(LogInfo.LogSubType.JOYPLE, 13120, result);
            }
        } else {
            //받은 payment_key들을 분리해서 전달한다.
            JoypleLogger.d(TAG + "restoreItems onSuccess!");
            // The server returns one comma-joined string, which getPaymentKeys splits and trims to
            // fixed-length keys.
            List<String> shortPaymentKeys = getPaymentKeys(result.getContent().optString("payment_key"));

            listener.onRestoreItemsFinished(new IabResult(0, ""), shortPaymentKeys);
        }
    }


    /**
     * Sends every store-held purchase to the server on a worker thread, then reports once all of
     * them have been handled. A null or empty inventory succeeds at once without starting a
     * thread.
     */
    private void restoreItemsAsync(final IabInventory inventory, final JoypleResultCallback<Void> callback) {
        if (inventory == null || inventory.getAllPurchases() == null || inventory.getAllPurchases().size() == 0) {
            callback.onResult(JoypleResult.<Void>getSuccessResult());
            return;
        }

        JoypleThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The latch is sized to the number of purchases. Each purchase counts down
                    // exactly once, either directly in the subscription branch or inside its
                    // receipt callback, so the await returns only after every receipt reply has
                    // arrived.
                    final CountDownLatch restoreLatch = new CountDownLatch(inventory.getAllPurchases().size());
                    for (final IabPurchase purchase : inventory.getAllPurchases()) {
                        // A local record exists only if an earlier purchase or restore saved one
                        // for this payment key.
                        LocalPayInfo localPayInfo = BillingUtils.getLocalPayInfo(mActivity, purchase.getPaymentKey());
                        //itemType이 "subs" 이면서 로컬에 LocalPayInfo가 생성되어 있을때(결제는 완료되었을 때)
                        if (purchase.getItemType().equals("subs") && localPayInfo != null) {
                            //한번 request해서 받은 같은 orderId이면 받지 않는다.
                            if (!localPayInfo.getOrderId().equals(purchase.getOrderId())) {
                                // This handles a subscription whose stored order id differs, such
                                // as a renewal. The record is updated and a subscription check is
                                // sent with no callback. For example, if the record holds order A
                                // and the store shows order B, B is saved and checked; the next
                                // restore sees B equal to B and does nothing.
                                BillingUtils.saveLocalPayInfo(mActivity, purchase.getPaymentKey(), purchase.getOrderId());
                                //월정액결제의 결제체크를 한다.
                                JoypleIabAPI.requestPaySubscriptionCheck(purchase.getToken(), null);
                            }
                            restoreLatch.countDown();

                        } else {
                            // Reached for "inapp" purchases and for subscriptions with no local
                            // record. The receipt is saved on the server first, and the callback
                            // then decides whether to consume or record.
                            JoypleIabAPI.requestSaveReceipt(purchase, new JoypleResultCallback<JSONObject>() {
                                @Override
                                public void onResult(JoypleResult<JSONObject> result) {
                                    if (purchase.getItemType().equals("inapp")) {
                                        // An "inapp" purchase is consumed after a successful save
                                        // and after any error code except -4, -5 and -30; those
                                        // three leave it unconsumed.
                                        if (result.getErrorCode() != -4 &&
                                                result.getErrorCode() != -5 &&
                                                result.getErrorCode() != -30){

                                            JoypleLogger.d(TAG + "finished consume, errorCode : " + result.getErrorCode());
                                            consumePurchaseItem(purchase);
                                        }
                                    } else {
                                        // For a subscription, success or error -419 creates the
                                        // local record, and -419 also triggers a subscription
                                        // check. Any other failure leaves no record, so the next
                                        // restore sends the receipt again.
                                        if (result.isSuccess()) {
                                            BillingUtils.saveLocalPayInfo(mActivity, purchase.getPaymentKey(), purchase.getOrderId());
                                        } else {
                                            if (result.getErrorCode() == -419) {
                                                BillingUtils.saveLocalPayInfo(mActivity, purchase.getPaymentKey(), purchase.getOrderId());
                                                //월정액결제의 결제체크를 한다.
                                                JoypleIabAPI.requestPaySubscriptionCheck(purchase.getToken(), null);
                                            }
                                        }
                                    }
                                    // Counted down after every outcome, failures included, so that
                                    // one bad receipt cannot keep the await waiting.
                                    restoreLatch.countDown();
                                }
                            });
                        }
                    }
                    // Blocks the worker thread, not the caller. Any exception, including an
                    // interrupt, is swallowed, and the callback below still reports success from
                    // this worker thread.
                    restoreLatch.await();
                } catch (Exception e) {
                }
                callback.onResult(JoypleResult.<Void>getSuccessResult());
            }
        });
    }

    /**
     * Does nothing if the service has been stopped. The consume result is ignored, so a failed
     * consume is neither retried nor reported here.
     */
    private void consumePurchaseItem(IabPurchase purchase) {
        if (mBillingService != null) {
            mBillingService.consume(purchase, new JoypleResultCallback<Void>() {
                @Override
                public void onResult(JoypleResult<Void> result) {

                }
            });
        }
    }

    /**
     * Returns false when there is no service; otherwise the store service decides whether the
     * activity result belonged to it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mBillingService == null ? false : mBillingService.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lifecycle calls are forwarded only while a service exists, and are dropped silently before
     * init or after stopService.
     */
    public void onResume(){
        if(mBillingService != null) {
            mBillingService.onResume();
        }
    }

    public void onPause(){
        if(mBillingService != null) {
            mBillingService.onPause();
        }
    }


    /**
     * Splits the server string on commas and keeps 20 characters from each piece. The first piece
     * skips two leading characters and each later piece skips one.
     */
    private List<String> getPaymentKeys(String paymentKeys) {

        List<String> payKeysTemp = new LinkedList<>();
        String[] multiKeys = paymentKeys.split(",");

        for (int i = 0; i < multiKeys.length; i++) {
            // For example, the first piece "xy" followed by 20 characters K yields K, and a later
            // piece "z" followed by 20 characters L yields L; anything after those ranges is
            // dropped. A first piece shorter than 22 characters, or a later piece shorter than 21,
            // makes substring throw.
            payKeysTemp.add(i == 0 ? multiKeys[i].substring(2, 22) : multiKeys[i].substring(1, 21));
        }
        return payKeysTemp;
    }

    /**
     * Chooses by the market GameInfoManager reports. The activity argument is used only for the
     * manifest metadata reads, while the constructors receive mActivity, which init has already
     * set to the same activity.
     */
    private IIabService createIabServe(Activity activity, JSONObject marketInfo) {

        IIabService billingService = null;

        switch (GameInfoManager.GetInstance().GetMarket()) {
            case GOOGLE:
                //google_billing_version meta 값으로 결제 서비스 버전을 정한다.
                //meta값이 없다면 v1으로 설정한다.
                int googleBillingVersion = getGoogleBillingVersion(activity);
                // Any value other than 2 selects v1, including the defaults that
                // getGoogleBillingVersion returns.
                if (googleBillingVersion == 2) {//Google Play In-app Billing Library2 버전
                    billingService = new GoogleIabService_v2(mActivity);
                } else { //Google Play In-app Billing Library1 버전
                    billingService = new GoogleIabService_v1(mActivity);
                }
                break;

            case ONESTORE:

                int clientApi = getOneStoreClinetApiVersion(activity);
                // Only 4 and 5 create a service, and the version is passed into the constructor.
                // Every other value leaves billingService null, which init reports as code 3.
                if (clientApi == 4) {
                    billingService = new OneStoreIabService_v4(mActivity, marketInfo, clientApi);
                } else if (clientApi == 5) {
                    billingService = new OneStoreIabService_v5(mActivity, marketInfo, clientApi);
                }
                break;

            case ALIPAY:
                // Of these stores, MyCard is built without an activity and Amazon without the
                // market info.
                billingService = new AlipayIabService(mActivity, marketInfo);
                break;

            case MYCARD:
                billingService = new MyCardIabService(marketInfo);
                break;

            case AMAZON:
                billingService = new AmazonIabService(mActivity);
        }
        return billingService;
    }

    // 구글스토어 인 경우에만 사용.
    private int getGoogleBillingVersion(Activity activity) {
        // 1 is kept when the metadata bundle is null or the package lookup fails. If the bundle
        // exists but has no such key, Bundle.getInt returns 0, which also leads to v1.
        int billingVersion = 1;

        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                billingVersion = ai.metaData.getInt("iap:google_billing_version");
            }
        } catch (PackageManager.NameNotFoundException e) {
            JoypleLogger.d(TAG + " Could not get package name " + e);
        }
        return billingVersion;
    }

    //원스토어인경우에만 사용
    private int getOneStoreClinetApiVersion(Activity activity) {
        // -1 is kept when there is no metadata, and a missing key gives 0 from Bundle.getInt.
        // Neither is 4 or 5, so either way no OneStore service is created.
        int apiVersion = -1;

        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                apiVersion = ai.metaData.getInt("iap:api_version");
            }
        } catch (PackageManager.NameNotFoundException e) {
            JoypleLogger.d(TAG + " Could not get package name " + e);
        }

        return apiVersion;
    }

}
