/*
 * Wraps the billing client library for one activity and turns its callbacks into
 * IJoypleResultCallback results carrying AItemInfo, APurchase or IabInventory. Each client call
 * goes through executeServiceRequest, which reconnects first when the service is not connected. A
 * purchase runs buyItem, then checkSubsPurchase, then purchaseFlow, which stores the request item
 * and callback in fields and saves a local record; the client later calls onPurchasesUpdated, and
 * handlePurchase completes it through inappBillingResult and ends it in endPurchaseFlow.
 * requestPurchase rebuilds the open purchases, matching those without a direct path against saved
 * local records and collecting unmatched ones as external purchases for
 * buyItemWithExternalPayment. One flag guarded by mAsyncInProgressLock lets only one purchase flow
 * or parallel detail query run at a time.
 */
package com.galvano.platform.billing.pg.google;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.a;
import com.android.billingclient.api.b;
import com.android.billingclient.api.d;
import com.android.billingclient.api.f;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.android.billingclient.api.o;
import com.android.billingclient.api.q;
import com.android.billingclient.api.s;
import com.android.billingclient.api.v;
import com.android.billingclient.api.w;
import com.android.billingclient.api.x;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.billing.model.ExternalPurchase;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.billing.model.purchase.PurchaseGoogle;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.info.ItemInfoGoogle;
import com.galvano.platform.billing.JoypleIabAPI;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.billing.pg.google.v2.GoogleLocalDataInfo;
import com.galvano.platform.billing.pg.google.v2.GoogleLocalDataManager;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.JoypleStatusManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IIabService for a single activity; the purchase fields below are shared between the
 * buy flow and onPurchasesUpdated, so only one purchase can be in flight per instance.
 */
public class GoogleIabService implements s, IIabService {
    private static final String TAG = JoypleUtil.GetClassTagName(GoogleIabService.class);

    /**
     * Built once in the constructor and set to null only by stopIabService, and only when its a()
     * check returns true.
     */
    private d mBillingClient;
    /**
     * The constructor's activity; purchaseFlow launches with this one, not with the activity
     * passed to buyItem.
     */
    private Activity mActivity;
    /**
     * Set in purchaseFlow once product details are found and cleared by endPurchaseFlow;
     * checkInappBilling treats null as no purchase started through buyItem.
     */
    private IJoypleResultCallback<APurchase> mPurchaseCallback;
    private final Object mAsyncInProgressLock = new Object();
    /**
     * True from flagStartAsync until flagEndAsync; buyItem and the parallel detail query both take
     * it, so each excludes itself and the other.
     */
    private boolean mAsyncInProgress = false;
    /**
     * Name of the running operation, used only in the log and in the error message of a rejected
     * start.
     */
    private String mAsyncOperation = "";
    /**
     * -1 until the first setup reply, then the code of the latest onBillingSetupFinished; only 0
     * counts as success in isIabServiceInitialized and startIabService.
     */
    private int mBillingClientResponseCode = -1;
    /**
     * Set true only on a setup code of 0 and false on disconnect; while it is false,
     * executeServiceRequest connects before running its work.
     */
    private boolean mIsServiceConnected;

    /**
     * Item of the purchase in flight; onPurchasesUpdated reads its product id on cancel and
     * handlePurchase compares against it, so it must be set before the flow is launched.
     */
    private ARequestItem mRequestItem;

    // External Payment ProductID 정보
    private HashMap<String, ExternalPurchase> mExternalPaymentProductIDs = new HashMap<>();

    /**
     * Total device memory in whole MB, 0 when it cannot be read; enableParallelItemDetal needs
     * more than 2100 to allow parallel queries.
     */
    private long mTotalRAM = 0;


    /**
     * Builds the client and initializes local storage before any query; no connection is made
     * here, that happens in startIabService or the first executeServiceRequest.
     */
    public GoogleIabService(Activity activity) {
        this.mActivity = activity;

        this.mBillingClient = d.a(activity).a(this).a().b();

        // Initialize Local Data
        GoogleLocalDataManager.getInstance().initialize(activity);

        // A null service leaves mTotalRAM at 0, which turns parallel item-detail queries off.
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mTotalRAM = 0; // JELLY_BEAN 이전에는 16비트 percentage만 제공됨으로 알수없음
            } else {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                // totalMem is in bytes; dividing by 1048576 gives whole MB, e.g. 3221225472 bytes
                // gives 3072, above the 2100 threshold.
                activityManager.getMemoryInfo(memoryInfo);
                // Set Memory info (MB)
                mTotalRAM = memoryInfo.totalMem / 1048576L;

            }
        }
    }

    @Override
    public boolean isIabServiceInitialized() {
        // Both parts are needed: a code of 0 from the last setup and no disconnect since; a code
        // of 0 followed by onBillingServiceDisconnected returns false even though the stored code
        // stays 0.
        return (mBillingClientResponseCode == 0 && mIsServiceConnected);
    }

    @Override
    public void startIabService(final IJoypleResultCallback<Void> callback) {
        // Always starts a new connection even if one is already up; the callback reports the
        // stored setup code, so a failure with code 3 gives the message "Google Error ( 3 )".
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                if (mBillingClientResponseCode == 0) {
                    callback.onResult(JoypleResult.GetSuccessResult());
                } else {
                    callback.onResult(JoypleResult.GetFailResult(mBillingClientResponseCode, "Google Error ( " + mBillingClientResponseCode + " )"));
                }

            }
        });
    }

    /**
     * Runs executeOnSuccess after every setup reply whatever its code, so the Runnable must check
     * the outcome itself; startIabService does, while Runnables passed by executeServiceRequest
     * run either way.
     */
    private void  startServiceConnection(final Runnable executeOnSuccess) {

        mBillingClient.a(new f() {
            // result callback
            @Override
            public void onBillingSetupFinished(h billingResult) {
                Log.d(TAG, "Setup finished. Response code: " + billingResult.a());
                mBillingClientResponseCode = billingResult.a();
                // Only a code of 0 marks the service connected; any other code leaves
                // mIsServiceConnected as it was.
                if (billingResult.a() == 0) {
                    mIsServiceConnected = true;
                }
                if (executeOnSuccess != null) {
                    // Runs directly inside the setup callback, unlike the connected path in
                    // executeServiceRequest, which hands the Runnable to JoypleThreadManager.
                    executeOnSuccess.run();
                }
            }

            // disconnected callback
            @Override
            public void onBillingServiceDisconnected() {
                // Only clears the flag; the next executeServiceRequest connects again before
                // running its work.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Every client call in this class passes through here: when connected the work runs on
     * JoypleThreadManager, otherwise a connection is started and the work runs from its setup
     * callback.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            JoypleThreadManager.GetInstance().execute(runnable);
        } else {
            startServiceConnection(runnable);
        }
    }


    @Override
    public void stopIabService() {
        JoypleLogger.d(TAG + "Destroying GoogleIabService.");
        // The client is released and the field nulled only when a() returns true; otherwise
        // mBillingClient stays set.
        if (mBillingClient != null && mBillingClient.a()) {
            mBillingClient.b();
            mBillingClient = null;
        }
    }

    @Override
    public void onPause() {
        // Do nothing
    }

    @Override
    public void onResume() {
        // Do nothing
    }

    @Override
    public void requestItemDetails(final boolean isSubscription, final List<String> productIds, final IJoypleResultCallback<List<AItemInfo>> callback) {
        // Large lists on devices with enough memory are split into parallel chunk queries;
        // everything else goes out as one serial query with the whole list.
        if (enableParallelItemDetal(productIds)) {
            queryItemDetailsWithParallel(isSubscription, productIds, callback);
        } else {
            queryItemDetailsWithSerial(isSubscription, productIds, callback);
        }
    }

    /**
     * True only when the list is null or longer than 20, the manufacturer string does not contain
     * the excluded name, and mTotalRAM exceeds 2100; e.g. 45 ids on a 3072 MB device go parallel,
     * while 20 ids always go serial.
     */
    private boolean enableParallelItemDetal(List<String> productIds) {
        boolean useParallel = false;
        // The manufacturer name is lowercased first, so the match ignores case; matching devices
        // always take the serial path.
        if ((productIds == null || productIds.size() > 20) && !(Build.MANUFACTURER.toLowerCase().contains("huawei"))) {
            JoypleLogger.w(TAG + "Memory : " + mTotalRAM);
            if (mTotalRAM > 2100L) {
                useParallel = true;
            }
        }

        return useParallel;
    }

    /**
     * Number of chunk callbacks received so far; reaching mRequestItemInfoSize marks the last one.
     */
    private AtomicInteger mGetItemInfoCnt;
    /**
     * Holds 0 while every chunk succeeds; any failing chunk stores its code, and a later failure
     * overwrites an earlier one.
     */
    private AtomicInteger mRequestResponseCode;
    /**
     * One list per successful chunk; its capacity equals the chunk count and each chunk puts at
     * most once, so put never blocks.
     */
    private BlockingQueue<List<AItemInfo>> mReceviceItemList;
    private final Object mReauestItemDetailsLock = new Object();
    /**
     * Chunk count of the current parallel query; these fields are shared, and flagStartAsync keeps
     * them to one parallel query at a time.
     */
    private int mRequestItemInfoSize = 0;

    /**
     * Splits the ids into chunks of 20, sends each chunk through queryItemDetailsWithSerial and
     * joins the results in the last callback; the async flag is taken first and released only when
     * the join finishes.
     */
    private void queryItemDetailsWithParallel(final boolean isSubscription, final List<String> productIds, final IJoypleResultCallback<List<AItemInfo>> callback) {
        try {
            // A second parallel query, or one started during a purchase, fails at once with code 3
            // instead of waiting.
            flagStartAsync("queryItemDetails");
        } catch (IabAsyncInProgressException e) {
            callback.onResult(JoypleResult.GetFailResult(e.getErrorCode(), e.getErrorMessage()));
            return;
        }

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                JoypleLogger.w(TAG + "Start ");
                // Split the product ids into chunks of 20
                ArrayList parititionItemList = new ArrayList();
                // e.g. 45 ids give arraySize 2 and leftSize 5, so the chunks cover [0,20), [20,40)
                // and [40,45).
                int arraySize = productIds.size() / 20;
                int leftSize = productIds.size() % 20;

                for (int i = 0; i < arraySize; i++) {
                    ArrayList chunk = new ArrayList();

                    for (String productId : productIds.subList(i * 20, (i * 20) + 20)) {
                        chunk.add(productId);
                    }

                    parititionItemList.add(chunk);
                }

                // A multiple of 20 adds no remainder chunk, so 40 ids give exactly two chunks.
                if (leftSize != 0) {
                    ArrayList chunk = new ArrayList();

                    for (String productId : productIds.subList(arraySize * 20, (arraySize * 20) + leftSize)) {
                        chunk.add(productId);
                    }

                    parititionItemList.add(chunk);
                }

                // Must be set before any chunk query starts, since each chunk callback compares
                // its count against it.
                mRequestItemInfoSize = parititionItemList.size();

                // Init
                mGetItemInfoCnt = new AtomicInteger(0);
                mRequestResponseCode = new AtomicInteger(0);
                mReceviceItemList = new ArrayBlockingQueue<List<AItemInfo>>(mRequestItemInfoSize);
                int count = 0;
                for (ArrayList detailList : (ArrayList<ArrayList>) parititionItemList) {
                    count++;
                    JoypleLogger.w(TAG + "Run ItemDetail Thread Cnt : " + count);


                    // Each chunk goes through executeServiceRequest on its own; the joined list
                    // follows the order in which chunk results were put, not necessarily chunk
                    // order.
                    queryItemDetailsWithSerial(isSubscription, detailList, new IJoypleResultCallback<List<AItemInfo>>() {
                        @Override
                        public void onResult(JoypleResult<List<AItemInfo>> result) {
                            // A failed chunk still counts toward the total so the join always
                            // happens; only its code is kept.
                            if (!result.isSuccess()) {
                                JoypleLogger.w(TAG + "Error : " + result.getErrorCode());
                                mRequestResponseCode.set(result.getErrorCode());
                            } else if (result.getContent() == null) {
                                JoypleLogger.w(TAG + "Error : " + result.getErrorCode());
                            } else {
                                JoypleLogger.w(TAG + "가져온 아이템 갯수 : " + result.getContent().size());

                                try {
                                    mReceviceItemList.put(result.getContent());
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            }

                            // Each callback puts its list before incrementing, so the callback
                            // that reaches the total sees every stored list.
                            int totalCnt = mGetItemInfoCnt.incrementAndGet();
                            JoypleLogger.w(TAG + "total : " + totalCnt);

                            // Only the callback whose count reaches the chunk total finishes; the
                            // queue is nulled and the flag released before the caller's callback
                            // runs, so the caller may start another query from inside it.
                            if (totalCnt == mRequestItemInfoSize) {
                                if (mRequestResponseCode.get() != 0) {
                                    mReceviceItemList = null;
                                    flagEndAsync();
                                    callback.onResult(JoypleResult.GetFailResult(mRequestResponseCode.get(), "Google Error ( " + mRequestResponseCode.get() + " )"));
                                } else {
                                    List<AItemInfo> receviceItems = new ArrayList<>();
                                    // Drains in queue order; with 45 ids the caller gets up to 20
                                    // + 20 + 5 items, fewer when a chunk returns fewer details or
                                    // a detail fails to parse.
                                    while (!mReceviceItemList.isEmpty()) {
                                        List<AItemInfo> detailList = mReceviceItemList.poll();
                                        receviceItems.addAll(detailList);
                                    }

                                    mReceviceItemList = null;
                                    flagEndAsync();
                                    callback.onResult(JoypleResult.GetSuccessResult(receviceItems));
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends one query for all given ids with type "subs" or "inapp" and wraps each returned
     * detail's a() string in ItemInfoGoogle; it does not take the async flag, so serial queries
     * may overlap.
     */
    private void queryItemDetailsWithSerial(final boolean isSubscription, final List<String> productIds, final IJoypleResultCallback<List<AItemInfo>> callback) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                w.a queryRequest = w.c();
                queryRequest.a(productIds);
                if (isSubscription) {
                    queryRequest.a("subs");
                } else {
                    queryRequest.a("inapp");
                }

                mBillingClient.a(queryRequest.a(), new x() {
                    @Override
                    public void onSkuDetailsResponse(h billingResult, List<v> skuDetailsList) {
                        // Any non-zero code fails the whole query, with the code in the message,
                        // e.g. "Google Error ( 6 )".
                        if (billingResult.a() != 0) {
                            callback.onResult(JoypleResult.GetFailResult(billingResult.a(), "Google Error ( " + billingResult.a() + " )"));
                        } else {
                            List<AItemInfo> result = new ArrayList<>();
                            // A null list with code 0 yields an empty success result.
                            if (skuDetailsList != null) {
                                for (v skuDetails : skuDetailsList) {
                                    // A detail whose JSON fails to parse is skipped, so the result
                                    // can be shorter than the id list.
                                    try {
                                        result.add(new ItemInfoGoogle(skuDetails.a()));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            callback.onResult(JoypleResult.GetSuccessResult(result));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void requestPurchase(final IJoypleResultCallback<IabInventory> callback) {
        // Builds the inventory in-app first, then subscriptions if supported, then every external
        // purchase collected so far; it can block in checkInAppLocalData until a latch is
        // released.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // startTime is shared by both queries, so the subscription log shows the total
                // elapsed time, not its own.
                long startTime = System.currentTimeMillis();

                // queryPurchase
                o.b purchaseResult = mBillingClient.b("inapp");
                JoypleLogger.i(TAG + "Querying purchases inapp elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");

                // Only a failed in-app query fails the whole call; a failed subscription query is
                // just logged further down.
                if (purchaseResult.b() != 0) {
                    String errorMessage = "queryPurchases() got an error response code : " + purchaseResult.b();
                    JoypleLogger.w(TAG + errorMessage);
                    callback.onResult(JoypleResult.GetFailResult(purchaseResult.b(), errorMessage));
                } else {
                    IabInventory inv = new IabInventory();

                    for (o purchase : purchaseResult.c()) {
                        try {
                            JoypleLogger.i(TAG + "Not Consume purchases Item Info : " + purchase.toString());

                            // 미소비 아이템
                            if (purchase.f() == 1) {
                                // Entries with f() equal to 1 and h() true are added from their
                                // own JSON with no request item; entries with any other f() are
                                // skipped, and h() false goes to the local-data check.
                                if (purchase.h()) {
                                    // A non-empty a() or a non-empty g() is enough to add the
                                    // purchase directly; only when both are empty does the
                                    // local-data check run.
                                    if (!purchase.a().isEmpty()) {
                                        APurchase iabPurchase = new PurchaseGoogle(null, "inapp", purchase.j());
                                        inv.addPurchase(iabPurchase);
                                    } else if (!purchase.g().isEmpty()) {
                                        // PurchaseGoogle gives the empty order id as paymentKey.userKey,
                                        // e.g. "P1.U9".
                                        APurchase iabPurchase = new PurchaseGoogle(null, "inapp", purchase.j());
                                        inv.addPurchase(iabPurchase);
                                    } else {
                                        // 로컬 데이터 체크후 적립하기
                                        checkInAppLocalData(purchase, inv);
                                    }

                                } else {
                                    // 로컬 데이터 체크후 적립하기
                                    checkInAppLocalData(purchase, inv);
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    // Subscription entries use the same f() and h() tests but skip the a() and g()
                    // checks.
                    if (areSubscriptionsSupported()) {
                        o.b subscriptionPurchaseResult = mBillingClient.b("subs");
                        JoypleLogger.i(TAG + "Querying purchases subs elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");

                        // A subscription query error, or a null list, skips subscriptions but
                        // keeps the in-app result.
                        if (subscriptionPurchaseResult.b() == 0
                                && subscriptionPurchaseResult.c() != null) {
                            for (o purchase : subscriptionPurchaseResult.c()) {
                                try {
                                    JoypleLogger.i(TAG + "Subscription purchases Item Info : " + purchase.toString());

                                    // 미소비 아이템
                                    if (purchase.f() == 1) {
                                        if (purchase.h()) {
                                            APurchase iabPurchase = new PurchaseGoogle(null, "subs", purchase.j());
                                            inv.addPurchase(iabPurchase);

                                        } else {
                                            // 로컬 데이터 체크후 적립하기
                                            checkInAppLocalData(purchase, inv);
                                        }
                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Handle an error response code
                            JoypleLogger.e(TAG + "Got an error response trying to query subscription purchases");
                        }
                    }

                    // Notifies whenever the map holds entries, including ones kept from earlier
                    // calls, since nothing in this method clears it.
                    if (mExternalPaymentProductIDs.size() > 0) {
                        JoypleStatusManager.GetInstance().notifyStatus(JoypleStatusManager.Status.BILLING_GOOGLE_EXTERNAL_PAYMENT);
                    }

                    // External purchases are added after the store lists and are kept separately
                    // in the inventory through addExternalPurchase.
                    for (ExternalPurchase externalPurchase : mExternalPaymentProductIDs.values()) {
                        inv.addExternalPurchase(externalPurchase);
                    }
                    callback.onResult(JoypleResult.GetSuccessResult(inv));
                }

            }
        });
    }

    /**
     * The store's past in-app purchases, consumed ones included, each rebuilt from its own payload
     * as in requestPurchase.
     */
    @Override
    public void requestPurchaseHistory(final IJoypleResultCallback<List<APurchase>> callback) {
        // Unlike requestPurchase, no local-data matching or f()/h() filtering is done and the
        // async flag is not used.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.a("inapp", new q() {
                    @Override
                    public void onPurchaseHistoryResponse(h billingResult, List<o> purchases) {
                        if (billingResult.a() != 0) {
                            callback.onResult(JoypleResult.GetFailResult(billingResult.a(), "Google Error ( " + billingResult.a() + " )"));
                            return;
                        }
                        List<APurchase> history = new ArrayList<>();
                        for (o purchase : purchases) {
                            try {
                                // Entries that fail to parse are dropped, so the history can be
                                // shorter than the list received.
                                history.add(new PurchaseGoogle(null, "inapp", purchase.j()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        callback.onResult(JoypleResult.GetSuccessResult(history));
                    }
                });
            }
        });
    }

    /**
     * Blocks the calling thread until the local-data callback decides: the first saved record with
     * the same product id c() is completed through inappBillingResult and then deleted; with no
     * record, an empty a() is kept as an external purchase and a non-empty one is consumed.
     */
    private void checkInAppLocalData(final o purchase, final IabInventory inv) {
        try {

            // Count of one, released either by the inner completion callback for a match or
            // directly for no match, never both, because a match breaks the loop.
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            GoogleLocalDataManager.getInstance().getPurcaseLocalData(new IJoypleResultCallback<List<GoogleLocalDataInfo>>() {
                @Override
                public void onResult(JoypleResult<List<GoogleLocalDataInfo>> result) {
                    boolean isRegistPayment = false;
                    // Only the first record with a matching product id is used; two saved records
                    // for "gem_100" leave the second for a later call.
                    for (final GoogleLocalDataInfo localData : result.getContent()) {
                        if (purchase.c().equals(localData.getProductID())) {
                            isRegistPayment = true;
                            inappBillingResult(localData.getRequestInappItem(), purchase, new IJoypleResultCallback<APurchase>() {
                                @Override
                                public void onResult(JoypleResult<APurchase> callbackResult) {
                                    // When completion fails the purchase is consumed anyway, and
                                    // the record is deleted whether it failed or succeeded.
                                    if (!callbackResult.isSuccess()) {
                                        // 아이템 전달이 정상적으로 됬지 않기 때문에 소비 호출, 프로모션의 경우 보상이 지급되지않음.
                                        try {
                                            JoypleLogger.d(TAG + "test google responseCode : " + callbackResult.getErrorCode());
                                            APurchase data = new PurchaseGoogle(null, "inapp", purchase.j());
                                            consume(data, null);
                                        } catch (JSONException e) {
                                        }

                                    } else {
                                        // On success the rebuilt purchase, which carries the saved
                                        // request item, goes into the inventory.
                                        inv.addPurchase(callbackResult.getContent());
                                    }
                                    GoogleLocalDataManager.getInstance().deletePurchaseData(localData);
                                    countDownLatch.countDown();

                                }
                            });

                            break;
                        }
                    }


                    // Without a saved record, an empty a() puts the purchase in the external map
                    // keyed by product id c(), replacing any earlier entry for that product, so
                    // buyItemWithExternalPayment can complete it later.
                    if (!isRegistPayment) {
                        if (purchase.a().isEmpty()) {
                            mExternalPaymentProductIDs.put(purchase.c(), new ExternalPurchase(purchase.c(), "inapp", purchase.j()));

                        } else {
                            // SDK 연동으로 결제한 상품정보가 있으나 로컬DB에 보관되어 있지 않은 경우 소비 처리.
                            try {
                                APurchase iabPurchase = new PurchaseGoogle(null, "inapp", purchase.j());
                                consume(iabPurchase, null);
                            } catch (JSONException e) {
                            }
                        }
                        countDownLatch.countDown();
                    }

                }
            });


            // Any exception, interruption included, ends the wait and the method returns without
            // reporting it.
            countDownLatch.await();
        } catch (Exception e) {
        }
    }


    @Override
    public void buyItem(final Activity activity, final ARequestItem item, JSONObject extraJson, final IJoypleResultCallback<APurchase> callback) {
        try {
            // A second buy, or a buy during a parallel detail query, fails with code 3; the flag
            // is released on every failure below and otherwise stays set until endPurchaseFlow
            // runs after onPurchasesUpdated.
            flagStartAsync("launchPurchaseFlow");
        } catch (IabAsyncInProgressException e) {
            callback.onResult(JoypleResult.GetFailResult(e.getErrorCode(), e.getErrorMessage()));
            return;
        }
        // Subscription 상품 Validation
        checkSubsPurchase(item, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (!result.isSuccess()) {
                    flagEndAsync();
                    callback.onResult(JoypleResult.GetFailResult(result));
                } else {
                    // This wrapper is what purchaseFlow stores as mPurchaseCallback, so
                    // onPurchasesUpdated and handlePurchase call it later.
                    purchaseFlow(item, new IJoypleResultCallback<APurchase>() {
                        @Override
                        public void onResult(JoypleResult<APurchase> result) {
                            if (!result.isSuccess()) {
                                flagEndAsync();
                            }
                            callback.onResult(result);
                        }
                    });

                }
            }
        });
    }

    /**
     * Type "inapp" passes at once; any other type loads the inventory and fails with -3421 when a
     * "subs" purchase of the same product id has a user key other than the logged-in one; the
     * user's own subscription passes.
     */
    private void checkSubsPurchase(final ARequestItem item, final IJoypleResultCallback<Void> callback) {
        if (item.getItemType().equals("inapp")) {
            callback.onResult(JoypleResult.GetSuccessResult());
        } else {
            // Runs the whole requestPurchase, so local-data handling and external collection also
            // happen as part of this check.
            requestPurchase(new IJoypleResultCallback<IabInventory>() {
                @Override
                public void onResult(JoypleResult<IabInventory> inventoryResult) {
                    if (!inventoryResult.isSuccess()) {
                        callback.onResult(JoypleResult.GetFailResult(inventoryResult));
                    } else {
                        boolean result = true;
                        IabInventory iabInventory = inventoryResult.getContent();
                        if (iabInventory != null && iabInventory.getPurchases() != null) {
                            // Another user already owns this subscription
                            for (APurchase data : iabInventory.getPurchases()) {
                                if (data.getItemType().equals("subs")) {
                                    if (data.getProductId().equals(item.getProductId())) {
                                        if (!data.getUserKey().equals(Profile.getLoginUserKey())) {
                                            result = false;
                                            JoypleLogger.d(TAG + "Purchase Data : " + data.toString());
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        if (result) {
                            callback.onResult(JoypleResult.GetSuccessResult());
                        } else {
                            callback.onResult(JoypleResult.GetFailResult(-3421, "You already own a subscription product."));
                        }
                    }
                }
            });
        }
    }


    /**
     * Queries details for the single product with the item's own type, then stores the item and
     * callback, saves a local record and launches from mActivity; the outcome arrives in
     * onPurchasesUpdated, not in this method's callback.
     */
    private void purchaseFlow(final ARequestItem item, final IJoypleResultCallback<APurchase> callback) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {

                //  Build SkuList
                List<String> skuList = new ArrayList<>();
                skuList.add(item.getProductId());

                w.a skuDetailsParams = w.c();
                skuDetailsParams.a(skuList);
                skuDetailsParams.a(item.getItemType());


                // Query
                mBillingClient.a(skuDetailsParams.a(), new x() {
                    @Override
                    public void onSkuDetailsResponse(h billingResult, List<v> skuDetailsList) {
                        if (billingResult.a() != 0) {
                            callback.onResult(JoypleResult.GetFailResult(billingResult.a(), "Google Error ( " + billingResult.a() + " )"));
                        } else if (skuDetailsList.size() == 0) {
                            callback.onResult(JoypleResult.GetFailResult(4, "Google Error ( " + 4 + " )"));
                        } else {

                            // Set before launching so onPurchasesUpdated finds them; they stay set
                            // until endPurchaseFlow clears them.
                            mRequestItem = item;
                            mPurchaseCallback = callback;

                            // Save Local Data
                            GoogleLocalDataInfo localData = GoogleLocalDataInfo.newBuilder().joypleInAppItem(mRequestItem).build();
                            // Saved before launching, so if onPurchasesUpdated does not complete
                            // the purchase, checkInAppLocalData can still match it by product id
                            // on a later requestPurchase.
                            GoogleLocalDataManager.getInstance().savePurcaseData(localData);

                            // Only the first detail is used, since only one id was queried.
                            g.a flowBuilder =
                                    g.k()
                                    .a(skuDetailsList.get(0));

                            // Launch purchase flow
                            mBillingClient.a(mActivity, flowBuilder.a());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void consume(final APurchase itemInfo, final IJoypleResultCallback<Void> callback) {
        // Sends the purchase's token; callback may be null, which every call in this class passes,
        // and then the reply is ignored.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {

                j.a consumeParams =
                        j.c()
                                .a(itemInfo.getToken());
                mBillingClient.a(consumeParams.a(), new k() {
                    @Override
                    public void onConsumeResponse(h billingResult, String purchaseToken) {
                        if (billingResult.a() != 0) {
                            if (callback != null) {
                                callback.onResult(JoypleResult.GetFailResult(billingResult.a(), "Google Error ( " + billingResult.a() + " )"));
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(JoypleResult.GetSuccessResult());
                            }
                        }

                    }
                });

            }
        });
    }


    public void getExternalPaymentItems(IJoypleResultCallback<List<ExternalPurchase>> callback) {
        // Returns a new list built from the map's values, so later map changes do not alter it; it
        // stays empty until requestPurchase has collected some.
        callback.onResult(JoypleResult.GetSuccessResult(new ArrayList<ExternalPurchase>(mExternalPaymentProductIDs.values())));
    }


    /**
     * Completes a purchase collected earlier without a local record: -3523 when none are
     * collected, -3524 when productId is not among them; otherwise it gets a payment key through
     * requestPaymentIabToken, completes the purchase, saves the receipt and only then removes and
     * consumes it. The async flag is not used.
     */
    @Override
    public void buyItemWithExternalPayment(final String productId, final String userKey, final String developerPayload, final IJoypleResultCallback<APurchase> callback) {

        if (mExternalPaymentProductIDs.size() != 0) {

            ExternalPurchase findExternalPayment = null;
            // Iterates a snapshot of the values rather than the live map view.
            for (ExternalPurchase payment : new ArrayList<ExternalPurchase>(mExternalPaymentProductIDs.values())) {
                if (productId.equals(payment.getProductId())) {
                    findExternalPayment = payment;
                    break;
                }
            }

            if (findExternalPayment == null) {
                callback.onResult(JoypleResult.GetFailResult(-3524, ""));
            } else {
                // Item 구매에 사용할 객체
                final ARequestItem finalRequestInAppItem = ARequestItem.createInAppItem(userKey,
                        findExternalPayment.getItemType(),
                        productId, 0, productId, developerPayload);
                final ExternalPurchase finalFindExternalPayment = findExternalPayment;
                JoypleIabAPI.requestPaymentIabToken(finalRequestInAppItem, new IJoypleResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> result) {
                        if (!result.isSuccess()) {
                            callback.onResult(JoypleResult.GetFailResult(result));
                        } else {
                            // optString gives an empty string rather than an exception when
                            // payment_key is absent, so the flow goes on with an empty key.
                            JoypleLogger.d("[buyItemWithExternalPayment]requestPaymentIabToken onSuccessEvent");

                            //  Payment_key
                            finalRequestInAppItem.setPaymentKey(result.getContent().optString("payment_key"));

                            try {

                                // Only building the purchase from the saved JSON can throw here;
                                // its JSONException is reported as -3502.
                                inappBillingResult(finalRequestInAppItem,
                                        new o(finalFindExternalPayment.getOriginalJson(), "")
                                        , new IJoypleResultCallback<APurchase>() {
                                            @Override
                                            public void onResult(JoypleResult<APurchase> iabResult) {
                                                if (!iabResult.isSuccess()) {
                                                    callback.onResult(iabResult);
                                                } else {
                                                    final APurchase data = iabResult.getContent();

                                                    // Save Receipt
                                                    JoypleIabAPI.requestSaveReceipt(data, new IJoypleResultCallback<JSONObject>() {
                                                        @Override
                                                        public void onResult(JoypleResult<JSONObject> result) {
                                                            if (!result.isSuccess()) {
                                                                callback.onResult(JoypleResult.GetFailResult(result));
                                                            } else {
                                                                JoypleLogger.d(TAG + "Google ExternalPurchase Save Recepit Success!");
                                                                // Removed only after the receipt is saved, so a
                                                                // failed save leaves the entry in the map and the
                                                                // purchase unconsumed for another try.
                                                                mExternalPaymentProductIDs.remove(finalRequestInAppItem.getProductId());
                                                                // Consumes without waiting for the reply; success is
                                                                // returned even if consuming fails afterwards.
                                                                consume(data, null);

                                                                // 싱글 구매 결과 리턴
                                                                callback.onResult(JoypleResult.GetSuccessResult(data));

                                                            }
                                                        }
                                                    });

                                                }
                                            }
                                        });


                            } catch (JSONException e) {
                                callback.onResult(JoypleResult.GetFailResult(-3502, "Failed to parse purchase data."));
                            }

                        }
                    }
                });

            }

        } else {
            callback.onResult(JoypleResult.GetFailResult(-3523, "No external billing list"));
        }
    }


    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false; purchase results arrive through onPurchasesUpdated, not through activity
        // results.
        return false;
    }

    // onPurchasesUpdated : PurchasesUpdatedListener implements
    @Override
    public void onPurchasesUpdated(h billingResult, @Nullable List<o> purchases) {

        // Code 0 with purchases hands only the first to handlePurchase; code 0 with none gives
        // -3508; codes 7 and 1 pass through with their own text; any other code becomes -3508 with
        // the original in the message, e.g. 5 gives "Google Error ( 5 )". Every path except
        // handlePurchase ends the flow here.
        int responseCode = billingResult.a();
        String responseDesc = "";

        if (responseCode == 0) {

            if (purchases == null || purchases.size() == 0) {
                responseCode = -3508;
                responseDesc = "IAB returned null purchaseData";
                if (mPurchaseCallback != null) {
                    mPurchaseCallback.onResult(JoypleResult.GetFailResult(responseCode, responseDesc));
                }

                endPurchaseFlow(true);

            } else {
                // Only the first purchase of the list is handled here; any others are not.
                handlePurchase(purchases.get(0));
            }

        } else { // responseCode != OK

            // 소비되지 않은 아이템을 이미 구매한경우 ERROR 발생
            if (responseCode == 7) {
                responseDesc = "ITEM ALREADY OWNED";
                responseCode = 7;
            } else if (responseCode == 1) {
                JoypleLogger.i(TAG + "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
                responseDesc = "User canceled.";
                responseCode = 1;

                // Cancel deletes the local record by product id; endPurchaseFlow below also
                // deletes by payment key.
                GoogleLocalDataManager.getInstance().deletePurchaseDataWithProductID(mRequestItem.getProductId());
            } else {
                responseDesc = "Google Error ( " + responseCode + " )";
                responseCode = -3508;
            }
            if (mPurchaseCallback != null) {
                mPurchaseCallback.onResult(JoypleResult.GetFailResult(responseCode, responseDesc));
            }


            // Clears the stored item and callback and releases the flag, so the buyItem wrapper's
            // own flagEndAsync on failure finds it already released, which changes nothing.
            endPurchaseFlow(true);
        }
    }

    /**
     * f() of 1 with a matching request completes it and ends the flow; f() of 1 without a match
     * finishes every local record whose order id equals a() through pendingBillingFinish; f() of 2
     * replaces the record with one that holds the purchase and reports -3522. Other f() values do
     * nothing here.
     */
    private void handlePurchase(final o purchase) {

        if (purchase.f() == 1) {
            if (checkInappBilling(purchase)) {
                inappBillingResult(mRequestItem, purchase, new IJoypleResultCallback<APurchase>() {
                    @Override
                    public void onResult(JoypleResult<APurchase> result) {
                        // mPurchaseCallback cannot be null here, because checkInappBilling
                        // required it.
                        mPurchaseCallback.onResult(result);
                        // A failed completion passes false and keeps the local record, so
                        // checkInAppLocalData can retry it on the next requestPurchase.
                        endPurchaseFlow(result.isSuccess());
                    }
                });

            } else {
                // 외부 결제 Promotion Or Error 상황 결과 처리

                JoypleLogger.d(TAG + "외부 Google Purchase Success : " + purchase.toString());
                // This branch does not call endPurchaseFlow, so the stored request, callback and
                // async flag stay as they were.
                GoogleLocalDataManager.getInstance().getPurcaseLocalData(new IJoypleResultCallback<List<GoogleLocalDataInfo>>() {
                    @Override
                    public void onResult(JoypleResult<List<GoogleLocalDataInfo>> result) {
                        for (GoogleLocalDataInfo localData : result.getContent()) {
                            JoypleLogger.d(TAG + "Google Local Data : " + localData);
                            // Every record with that order id is finished, not only the first.
                            if (localData.getOrderID().equals(purchase.a())) {
                                pendingBillingFinish(localData);
                            }
                        }
                    }
                });
            }
        } else if (purchase.f() == 2) {
            JoypleLogger.d(TAG + "PENDING Purchase : " + purchase.toString());
            // 결제가 보류 중인 경우 기존 local 데이터 삭제 후 보류 정보로 다시 저장
            GoogleLocalDataManager.getInstance().deletePurchaseData(mRequestItem.getPaymentKey());

            GoogleLocalDataInfo pendingData = GoogleLocalDataInfo.newBuilder().joypleInAppItem(mRequestItem).googlePurchase(purchase).build();
            GoogleLocalDataManager.getInstance().savePurcaseData(pendingData);
            if (mPurchaseCallback != null) {
                mPurchaseCallback.onResult(JoypleResult.GetFailResult(-3522, "PENDING Purchase!!"));
            }

            endPurchaseFlow(true);
        }
    }

    /**
     * Sends the a.c() request built from the saved purchase's e() and saved developer payload; on
     * a 0 reply it saves the receipt, and only after a successful save consumes the purchase,
     * deletes the record and sends the status. Any failure leaves the record in place.
     */
    private void pendingBillingFinish(final GoogleLocalDataInfo googleLocalDataInfo) {
        JoypleLogger.d(TAG + "pending finish start");
        a.a_2 ackBuilder =
                a.c()
                        .a(googleLocalDataInfo.getGooglePurchase().e())
                        .b(googleLocalDataInfo.getGoogleDeveloperPayload());
        mBillingClient.a(ackBuilder.a(), new b() {
            @Override
            public void onAcknowledgePurchaseResponse(h billingResult) {
                if (billingResult.a() == 0) {
                    // Save Receipt
                    try {
                        // The type is always "inapp" here, whatever the saved item's type.
                        final APurchase iabPurchase = new PurchaseGoogle(googleLocalDataInfo.getRequestInappItem(), "inapp", googleLocalDataInfo.getGooglePurchase().j());
                        JoypleIabAPI.requestSaveReceipt(iabPurchase, new IJoypleResultCallback<JSONObject>() {
                            @Override
                            public void onResult(JoypleResult<JSONObject> result) {
                                if (result.isSuccess()) {
                                    JoypleLogger.d(TAG + "Google Pending Purchase Save Recepit Success!");
                                    consume(iabPurchase, null);
                                    GoogleLocalDataManager.getInstance().deletePurchaseData(googleLocalDataInfo);

                                    JoypleStatusManager.GetInstance().notifyStatus(JoypleStatusManager.Status.BILLING_GOOGLE_PENDING_SUCCESS);
                                }
                            }
                        });
                    } catch (JSONException e) {

                    }
                }
            }
        });
    }

    /**
     * True only while a flow is waiting and the purchase's c() equals the requested product id;
     * TextUtils.equals also counts two nulls as equal.
     */
    private boolean checkInappBilling(o purchase) {
        if (mPurchaseCallback == null) {
            return false;
        }

        if (!TextUtils.equals(mRequestItem.getProductId(), purchase.c())) {
            return false;
        }

        return true;
    }

    /**
     * Sends the request built from the purchase's e() and the item's PG developer payload; on a 0
     * reply it wraps the purchase JSON with the item and its type, otherwise it reports the code
     * with "acknowledgePurchase error ".
     */
    private void inappBillingResult(final ARequestItem inAppItem, final o purchase, final IJoypleResultCallback<APurchase> callback) {
        a.a_2 ackBuilder =
                a.c()
                        .a(purchase.e())
                        .b(inAppItem.getPGDeveloperPayload());
        mBillingClient.a(ackBuilder.a(), new b() {
            @Override
            public void onAcknowledgePurchaseResponse(h billingResult) {
                if (billingResult.a() != 0) {
                    callback.onResult(JoypleResult.GetFailResult(billingResult.a(), "acknowledgePurchase error "));
                } else {
                    try {
                        // Google Order ID 가 없으면 paymentKey.userKey 로 주문번호 생성 (PurchaseGoogle)
                        APurchase data = new PurchaseGoogle(inAppItem, inAppItem.getItemType(), purchase.j());

                        callback.onResult(JoypleResult.GetSuccessResult(data));

                    } catch (JSONException e) {
                        callback.onResult(JoypleResult.GetFailResult(-3502, "Failed to parse purchase data."));
                    }
                }

            }
        });
    }

    /**
     * Test and set happen under one lock, so two threads cannot both start; the loser gets code 3
     * naming both operations, e.g. "Can't start async operation (queryItemDetails) because another
     * async operation (launchPurchaseFlow) is in progress."
     */
    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        synchronized (mAsyncInProgressLock) {
            if (mAsyncInProgress) {
                String msg = "Can't start async operation (" +
                        operation + ") because another async operation (" + mAsyncOperation + ") is in progress.";

                throw new IabAsyncInProgressException(3, msg);
            }
            mAsyncOperation = operation;
            mAsyncInProgress = true;
            JoypleLogger.d(TAG + "Starting async operation: " + operation);
        }
    }

    /**
     * Not paired with a start: calling it twice, or with nothing started, just leaves the flag
     * clear.
     */
    private void flagEndAsync() {
        synchronized (mAsyncInProgressLock) {
            JoypleLogger.d(TAG + "Ending async operation: " + mAsyncOperation);
            mAsyncOperation = "";
            mAsyncInProgress = false;
        }
    }

    /**
     * With true, the local record keyed by the request's payment key is deleted, while false keeps
     * it for later recovery; the flag is released last, so a new buyItem starts only after the
     * stored request and callback are cleared.
     */
    private void endPurchaseFlow(boolean _localDataDelete) {
        if (mRequestItem != null && _localDataDelete) {
            // 구매 요청한(PaymentKey 존재) 아이템에 대해서만 삭제
            GoogleLocalDataManager.getInstance().deletePurchaseData(mRequestItem.getPaymentKey());
        }
        mPurchaseCallback = null;
        mRequestItem = null;
        flagEndAsync();
    }

    private boolean areSubscriptionsSupported() {
        // Any non-zero code from the "subscriptions" check counts as unsupported and is logged.
        int response = mBillingClient.a("subscriptions").a();
        if (response != 0) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + response);
        }

        return response == 0;
    }

    /**
     * Carries the code from flagStartAsync, 3 in every use here, so callers can forward code and
     * message into a JoypleResult.
     */
    class IabAsyncInProgressException extends Exception {
        private int _errorCode;
        private String _errorMessage;

        IabAsyncInProgressException(int errorCode, String message) {
            super(message);
            _errorCode = errorCode;
            _errorMessage = message;
        }

        public int getErrorCode() {
            return _errorCode;
        }

        public String getErrorMessage() {
            return _errorMessage;
        }
    }
}
