/*
 * Wraps one market's store billing service in a singleton and pairs each store step with a
 * billing-server call. init must succeed first: it keeps the started service in mIabService. The
 * store and restore operations run BillingUtils.CheckDefaultBilling on that field before anything
 * else and hand a failed check to the callback. A purchase goes from item details to a server
 * payment token, the store purchase and the saved receipt, then a consume or local pay info.
 * Restores save pending receipts and collect the payment keys the server kept. Every result comes
 * back asynchronously through IJoypleResultCallback, and the host's activity results and lifecycle
 * events are forwarded to the service.
 */
package com.galvano.platform.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.internal.LocalPayInfo;
import com.galvano.platform.billing.model.ExternalPurchase;
import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.RestoreItemInfo;
import com.galvano.platform.billing.model.SubscriptionInfo;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The billing behind Joyple.Billing: the store service of the market chosen at init, and the
 * billing server's payment keys, receipts and restores around it.
 */
public class JoypleBillingImpl {
    /**
     * Prefix of every log line written here through JoypleLogger.d.
     */
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleBillingImpl.class);

    /**
     * Null until init has started a store service, and again after stopService.
     */
    private IIabService mIabService;

    /**
     * Holder idiom: INSTANCE is built when GetInstance first touches this class, and class
     * initialization runs once, so every caller on any thread gets the same object.
     */
    private static class JoypleBillingHolder {
        public static final JoypleBillingImpl INSTANCE = new JoypleBillingImpl();
    }

    public static JoypleBillingImpl GetInstance() {
        return JoypleBillingHolder.INSTANCE;
    }

    /**
     * Needs a logged-in user (-3600). Asks the server for the market info, creates the market's
     * store service and starts it; a service already started answers success at once.
     */
    public void init(final Activity activity, final IJoypleResultCallback<Void> callback) {
        // Checked before the service test, so a missing user key fails even when a service is
        // already running.
        if (ObjectUtils.isEmpty(Profile.getLoginUserKey())) {
            callback.onResult(JoypleResult.<Void>GetFailResult(-3600, "BILLING_ERROR_INITIALIZE_NOT_USERKEY"));
            return;
        }

        // A repeat init after success makes no server request and keeps the current service. Only
        // after stopService clears the field can init build a service for a different market.
        if (mIabService != null) {
            callback.onResult(JoypleResult.<Void>GetSuccessResult());
            return;
        }

        JoypleIabAPI.requestPaymentMarketInfo(new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.<JSONObject, Void>GetFailResult(result));
                    return;
                }

                // The market info JSON decides which store's service is built. It is vetted by the
                // same check the later calls apply to mIabService, before it is started.
                final IIabService iabService = BillingUtils.CreateIabServe(activity, result.getContent());
                JoypleResult<Void> checkResult = BillingUtils.CheckDefaultBilling(iabService);
                if (!checkResult.isSuccess()) {
                    callback.onResult(checkResult);
                    return;
                }

                iabService.startIabService(new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> startResult) {
                        // Only a started service is kept, so after a failed start mIabService
                        // stays null and the next init asks the server again.
                        if (startResult.isSuccess()) {
                            mIabService = iabService;
                        }
                        callback.onResult(startResult);
                    }
                });
            }
        });
    }

    /**
     * After this the lifecycle forwards and consumePurchaseItem do nothing, and the checked
     * operations get whatever CheckDefaultBilling answers for null until init runs again.
     */
    public void stopService() {
        if (mIabService != null) {
            mIabService.stopIabService();
            mIabService = null;
        }
    }

    /**
     * The answer comes straight from the store service; no billing-server call is made.
     */
    public void queryInventory(boolean isSubscription, List<String> productIds, IJoypleResultCallback<List<AItemInfo>> callback) {
        JoypleResult<Void> checkResult = BillingUtils.CheckDefaultBilling(mIabService);
        if (!checkResult.isSuccess()) {
            callback.onResult(JoypleResult.<Void, List<AItemInfo>>GetFailResult(checkResult));
            return;
        }

        mIabService.requestItemDetails(isSubscription, productIds, callback);
    }

    /**
     * Wraps the id in an immutable one-element list and delegates, so it goes through the same
     * billing check.
     */
    public void queryInventory(boolean isSubscription, String productId, IJoypleResultCallback<List<AItemInfo>> callback) {
        queryInventory(isSubscription, Collections.singletonList(productId), callback);
    }

    /**
     * The user's latest subscriptions as the billing server lists them.
     */
    public void requestSubscriptions(final IJoypleResultCallback<List<SubscriptionInfo>> callback) {
        JoypleResult<Void> checkResult = BillingUtils.CheckDefaultBilling(mIabService);
        if (!checkResult.isSuccess()) {
            callback.onResult(JoypleResult.<Void, List<SubscriptionInfo>>GetFailResult(checkResult));
            return;
        }

        // The login user key is read at call time, not taken from the one that was present at
        // init.
        JoypleIabAPI.requestSubscriptions(Profile.getLoginUserKey(), new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.<JSONObject, List<SubscriptionInfo>>GetFailResult(result));
                    return;
                }

                List<SubscriptionInfo> subscriptions = new ArrayList<>();
                // A missing or non-array "subscriptions" value gives an empty success list, not a
                // failure.
                JSONArray list = result.getContent().optJSONArray("subscriptions");
                for (int i = 0; list != null && i < list.length(); i++) {
                    subscriptions.add(new SubscriptionInfo(list.optJSONObject(i)));
                }
                callback.onResult(JoypleResult.GetSuccessResult(subscriptions));
            }
        });
    }

    /**
     * Item details first (the request item needs them), then the payment key, the store's
     * purchase and the saved receipt. Only after the receipt is saved is an in-app item consumed,
     * or a subscription's order kept as local pay info. The caller gets the payment key.
     * customParam becomes the item name that the PG markets send; payloadHashCode is not sent.
     */
    public void buyItem(final Activity activity, final boolean isSubscription, final String productId, int payloadHashCode,
                        String customParam, String itemCode, final IJoypleResultCallback<String> callback) {
        JoypleResult<Void> checkResult = BillingUtils.CheckDefaultBilling(mIabService);
        if (!checkResult.isSuccess()) {
            callback.onResult(JoypleResult.<Void, String>GetFailResult(checkResult));
            return;
        }

        queryInventory(isSubscription, productId, new IJoypleResultCallback<List<AItemInfo>>() {
            @Override
            public void onResult(JoypleResult<List<AItemInfo>> itemResult) {
                // Some stores answer their whole list: the bought item is the one with its product id.
                AItemInfo itemInfo = null;
                // When the query fails or no entry has the product id, itemInfo stays null and the
                // purchase still goes on with a price of 0 and no PG item info. A fractional store
                // price loses its fraction in the int cast, so 1.99 is sent as 1.
                if (itemResult.isSuccess() && itemResult.getContent() != null) {
                    for (AItemInfo info : itemResult.getContent()) {
                        if (TextUtils.equals(productId, info.getProductId())) {
                            itemInfo = info;
                            break;
                        }
                    }
                }
                // The price the markets that ask for one send is the store's price of the item.
                final ARequestItem requestItem = ARequestItem.createInAppItem(Profile.getLoginUserKey(), isSubscription, productId,
                        itemInfo != null ? (int) itemInfo.getPrice() : 0, customParam, itemCode);
                requestItem.setPGItemInfo(itemInfo);

                // Item creation reports problems through getCreateResult instead of throwing, so
                // it is checked before any server call, and its response code and message reach
                // the caller.
                ARequestItem.InAppItemResult createResult = requestItem.getCreateResult();
                if (!createResult.isSuccess()) {
                    callback.onResult(JoypleResult.<String>GetFailResult(createResult.getResponse(), createResult.getMessage()));
                    return;
                }

                // The token response is passed unchanged to the store purchase as its buyItemData.
                JoypleIabAPI.requestPaymentIabToken(requestItem, new IJoypleResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> tokenResult) {
                        if (!tokenResult.isSuccess()) {
                            callback.onResult(JoypleResult.<JSONObject, String>GetFailResult(tokenResult));
                            return;
                        }

                        // If the store purchase fails, the caller gets the store's error and no
                        // receipt is sent to the server.
                        mIabService.buyItem(activity, requestItem, tokenResult.getContent(), new IJoypleResultCallback<APurchase>() {
                            @Override
                            public void onResult(JoypleResult<APurchase> purchaseResult) {
                                if (!purchaseResult.isSuccess()) {
                                    callback.onResult(JoypleResult.<APurchase, String>GetFailResult(purchaseResult));
                                    return;
                                }

                                final APurchase purchase = purchaseResult.getContent();
                                // The receipt is saved before any consume. If saving fails, the
                                // in-app item stays unconsumed and the caller gets the failure, so
                                // the purchase is left for restoreItems to save.
                                JoypleIabAPI.requestSaveReceipt(purchase, new IJoypleResultCallback<JSONObject>() {
                                    @Override
                                    public void onResult(JoypleResult<JSONObject> receiptResult) {
                                        if (!receiptResult.isSuccess()) {
                                            callback.onResult(JoypleResult.<JSONObject, String>GetFailResult(receiptResult));
                                            return;
                                        }

                                        // Subscriptions are never consumed. Their order id is
                                        // recorded instead, so saveReceipts later skips re-sending
                                        // a receipt for that same order.
                                        if (purchase.isSubScription()) {
                                            BillingUtils.SaveLocalPayInfo(activity, purchase.getPaymentKey(), purchase.getOrderId());
                                        } else {
                                            consumePurchaseItem(purchase);
                                        }
                                        // Success is reported without waiting for the consume,
                                        // whose result is only logged.
                                        callback.onResult(JoypleResult.GetSuccessResult(purchase.getPaymentKey()));
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Buys one of the store's purchases made outside the SDK (RestoreItemInfo lists them); the
     * store service saves its receipt. The caller gets the new payment key.
     */
    public void buyItemWithExternalPurchase(Activity activity, String productId, String itemCode, final IJoypleResultCallback<String> callback) {
        JoypleResult<Void> checkResult = BillingUtils.CheckDefaultBilling(mIabService);
        if (!checkResult.isSuccess()) {
            callback.onResult(JoypleResult.<Void, String>GetFailResult(checkResult));
            return;
        }

        // itemCode goes to the store as developerPayload. Unlike buyItem, no consume or local pay
        // info step follows here.
        mIabService.buyItemWithExternalPayment(productId, Profile.getLoginUserKey(), itemCode, new IJoypleResultCallback<APurchase>() {
            @Override
            public void onResult(JoypleResult<APurchase> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.<APurchase, String>GetFailResult(result));
                } else {
                    callback.onResult(JoypleResult.GetSuccessResult(result.getContent().getPaymentKey()));
                }
            }
        });
    }

    /**
     * Saves the receipts of the store's unfinished purchases, then hands back the payment keys
     * the server kept for the user. A failed store query still goes on to the server's list.
     */
    public void restoreItems(final Activity activity, final IJoypleResultCallback<RestoreItemInfo> callback) {
        JoypleResult<Void> checkResult = BillingUtils.CheckDefaultBilling(mIabService);
        if (!checkResult.isSuccess()) {
            callback.onResult(JoypleResult.<Void, RestoreItemInfo>GetFailResult(checkResult));
            return;
        }

        mIabService.requestPurchase(new IJoypleResultCallback<IabInventory>() {
            @Override
            public void onResult(JoypleResult<IabInventory> result) {
                // A failed or null store answer is replaced by a new IabInventory, so the flow
                // still reaches the server's list instead of failing the restore.
                final IabInventory inventory = result.isSuccess() && result.getContent() != null ? result.getContent() : new IabInventory();
                if (!result.isSuccess()) {
                    JoypleLogger.d(TAG + "restoreItems requestPurchase failed : " + result.getErrorCode());
                }

                // The server's payment keys are requested only from next, that is, after every
                // receipt save has been answered.
                saveReceipts(activity, inventory.getPurchases(), new Runnable() {
                    @Override
                    public void run() {
                        // External purchases come from the store inventory, not the server, and
                        // pass to RestoreItemInfo unchanged.
                        JoypleIabAPI.requestPaymentFailRestore(Profile.getLoginUserKey(), paymentKeysCallback(inventory.getExternalPurchases(), callback));
                    }
                });
            }
        });
    }

    /**
     * Sends the store's purchase history to the server, which restores what it has no receipt
     * for, and hands back those payment keys.
     */
    public void restoreItemsWithHistory(Activity activity, final IJoypleResultCallback<RestoreItemInfo> callback) {
        JoypleResult<Void> checkResult = BillingUtils.CheckDefaultBilling(mIabService);
        if (!checkResult.isSuccess()) {
            callback.onResult(JoypleResult.<Void, RestoreItemInfo>GetFailResult(checkResult));
            return;
        }

        mIabService.requestPurchaseHistory(new IJoypleResultCallback<List<APurchase>>() {
            @Override
            public void onResult(JoypleResult<List<APurchase>> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.<List<APurchase>, RestoreItemInfo>GetFailResult(result));
                    return;
                }

                // Stores without a history answer null: an empty list is sent.
                JSONArray purchasesList = new JSONArray();
                if (result.getContent() != null) {
                    for (APurchase purchase : result.getContent()) {
                        // Each purchase goes as its raw store JSON string, so the array holds
                        // strings rather than nested objects.
                        purchasesList.put(purchase.getOriginalJsonStr());
                    }
                }
                // History restores never report external purchases, so an empty list is passed.
                JoypleIabAPI.requestPurchaseHistoryRestore(Profile.getLoginUserKey(), purchasesList.toString(),
                        paymentKeysCallback(new ArrayList<ExternalPurchase>(), callback));
            }
        });
    }

    /**
     * The server's subscriptions for the user, each kept only when its expiry check passes.
     */
    public void restoreSubscriptionItems(final IJoypleResultCallback<RestoreItemInfo> callback) {
        JoypleResult<Void> checkResult = BillingUtils.CheckDefaultBilling(mIabService);
        if (!checkResult.isSuccess()) {
            callback.onResult(JoypleResult.<Void, RestoreItemInfo>GetFailResult(checkResult));
            return;
        }

        // Read once, so every expiry check in this restore uses the same user key.
        final String userKey = Profile.getLoginUserKey();
        JoypleIabAPI.requestSubscriptionItemsRestore(userKey, new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.<JSONObject, RestoreItemInfo>GetFailResult(result));
                    return;
                }

                JSONArray subscriptions = result.getContent().optJSONArray("subscriptions");
                final int count = subscriptions == null ? 0 : subscriptions.length();
                // Synchronized so adds from the expiry callbacks stay consistent on whichever
                // thread those callbacks run.
                final List<String> paymentKeys = Collections.synchronizedList(new ArrayList<String>());
                // With no subscriptions the callback fires at once, since no expiry check would
                // ever bring the counter to zero.
                if (count == 0) {
                    callback.onResult(JoypleResult.GetSuccessResult(new RestoreItemInfo(paymentKeys, new ArrayList<ExternalPurchase>())));
                    return;
                }

                // Counts pending expiry checks, and the callback that takes it to zero reports.
                // For example, with three subscriptions the answers decrement it 3 to 2 to 1 to 0
                // in any order, and the third answer returns the list.
                final AtomicInteger remaining = new AtomicInteger(count);
                for (int i = 0; i < count; i++) {
                    final JSONObject subscription = subscriptions.optJSONObject(i);
                    // Built only for the expiry check, with price 0 and an empty custom param and
                    // item code.
                    ARequestItem requestItem = ARequestItem.createInAppItem(userKey, true, subscription.optString("product_id"), 0, "", "");
                    JoypleIabAPI.requestPaySubscriptionExpireCheck(requestItem, new IJoypleResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JoypleResult<JSONObject> checkResult) {
                            // A failed check silently leaves that payment key out, but it still
                            // counts down, so the callback always fires once.
                            if (checkResult.isSuccess()) {
                                paymentKeys.add(subscription.optString("payment_key"));
                            }
                            if (remaining.decrementAndGet() == 0) {
                                callback.onResult(JoypleResult.GetSuccessResult(new RestoreItemInfo(paymentKeys, new ArrayList<ExternalPurchase>())));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Answers false when no service is started; otherwise it answers whatever the service says
     * about this result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mIabService != null && mIabService.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lifecycle forwards such as this one and onResume are ignored until init has started a
     * service.
     */
    public void onPause() {
        if (mIabService != null) {
            mIabService.onPause();
        }
    }

    public void onResume() {
        if (mIabService != null) {
            mIabService.onResume();
        }
    }

    /**
     * Saves each purchase's receipt, then runs next. An in-app purchase is consumed once its
     * receipt is saved, or when the server's code says it already has it (BillingUtils.IsConsume).
     * A subscription whose order is already kept locally only has its renewal checked.
     */
    private void saveReceipts(final Context context, List<APurchase> purchases, final Runnable next) {
        // With nothing to save, next runs immediately, since no callback would count down.
        if (purchases.isEmpty()) {
            next.run();
            return;
        }

        // Pending purchases. next runs once, from whichever purchase finishes last, whether it was
        // skipped below or answered by the server.
        final AtomicInteger remaining = new AtomicInteger(purchases.size());
        for (final APurchase purchase : purchases) {
            LocalPayInfo localPayInfo = BillingUtils.GetLocalPayInfo(context, purchase.getPaymentKey());
            // A subscription with local pay info is not re-sent as a receipt. A different order id
            // is recorded and a subscription check is requested; the same order id needs nothing.
            if (purchase.isSubScription() && localPayInfo != null) {
                if (!localPayInfo.getOrderId().equals(purchase.getOrderId())) {
                    BillingUtils.SaveLocalPayInfo(context, purchase.getPaymentKey(), purchase.getOrderId());
                    JoypleIabAPI.requestPaySubscriptionCheck(purchase.getToken(), logCallback("requestPaySubscriptionCheck"));
                }
                // Counts down for the skipped purchase here, since no receipt callback will.
                if (remaining.decrementAndGet() == 0) {
                    next.run();
                }
                continue;
            }

            JoypleIabAPI.requestSaveReceipt(purchase, new IJoypleResultCallback<JSONObject>() {
                @Override
                public void onResult(JoypleResult<JSONObject> result) {
                    // saved is true on success or on a server code that BillingUtils.IsConsume
                    // accepts, and only in-app purchases use it.
                    boolean saved = result.isSuccess() || BillingUtils.IsConsume(result.getErrorCode());
                    if (!purchase.isSubScription()) {
                        if (saved) {
                            consumePurchaseItem(purchase);
                        }
                    } else if (result.isSuccess() || result.getErrorCode() == -419) {
                        // For a subscription, success or code -419 records the order id, and -419
                        // also requests a subscription check. Any other failure records nothing,
                        // so the receipt is sent again if the store lists the purchase on a later
                        // restore.
                        BillingUtils.SaveLocalPayInfo(context, purchase.getPaymentKey(), purchase.getOrderId());
                        if (!result.isSuccess()) {
                            JoypleIabAPI.requestPaySubscriptionCheck(purchase.getToken(), logCallback("requestPaySubscriptionCheck"));
                        }
                    }
                    // Counted down on success and failure alike, so one failed receipt cannot
                    // stall next.
                    if (remaining.decrementAndGet() == 0) {
                        next.run();
                    }
                }
            });
        }
    }

    /**
     * The server answers the kept payment keys as a JSON array under "payment_key"; -109 means
     * there are none.
     */
    private IJoypleResultCallback<JSONObject> paymentKeysCallback(final List<ExternalPurchase> externalPurchases,
                                                                  final IJoypleResultCallback<RestoreItemInfo> callback) {
        return new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                // -109 becomes a success with no keys; any other failure ends the restore with the
                // server's error.
                if (!result.isSuccess() && result.getErrorCode() != -109) {
                    callback.onResult(JoypleResult.<JSONObject, RestoreItemInfo>GetFailResult(result));
                    return;
                }

                // optString gives the text under "payment_key", which BillingUtils.GetPaymentKeys
                // turns into the list.
                List<String> paymentKeys = result.isSuccess()
                        ? BillingUtils.GetPaymentKeys(result.getContent().optString("payment_key"))
                        : new ArrayList<String>();
                callback.onResult(JoypleResult.GetSuccessResult(new RestoreItemInfo(paymentKeys, externalPurchases)));
            }
        };
    }

    /**
     * Skipped when the service was stopped in the meantime; the consume result is only logged.
     */
    private void consumePurchaseItem(APurchase purchase) {
        if (mIabService != null) {
            mIabService.consume(purchase, new IJoypleResultCallback<Void>() {
                @Override
                public void onResult(JoypleResult<Void> result) {
                    JoypleLogger.d(TAG + "consume : " + result.isSuccess());
                }
            });
        }
    }

    /**
     * Used for server checks whose result nobody waits for: only whether the call succeeded is
     * logged, under the given name.
     */
    private static IJoypleResultCallback<JSONObject> logCallback(final String name) {
        return new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                JoypleLogger.d(TAG + name + " : " + result.isSuccess());
            }
        };
    }
}
