/*
 * Tests Joyple.Billing for a logged-in guest from Init through buying, querying, restoring and
 * saving receipts. Each test adds products under ids unique to the run, then checks the SDK's
 * JoypleResult. It also checks what the server recorded in BillingRoutes: payments, receipts,
 * subscriptions and a count of receipt calls. The paid flag and the queue of receipt error codes
 * are shared static state, reset before each test; the billing service is stopped after each one
 * so that the next Init starts over. Receipt failures are forced by queuing codes in
 * BillingRoutes.receiptErrors before a buy or a save.
 */
package com.galvano.platform.billing;

import com.android.billingclient.api.d;
import com.android.billingclient.api.o;
import com.galvano.platform.Joyple;
import com.galvano.platform.account.AuthTestBase;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.model.RestoreItemInfo;
import com.galvano.platform.billing.model.SubscriptionInfo;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.info.ItemInfoGoogle;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.PurchaseGoogle;
import com.galvano.platform.common.core.JoypleResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stub.server.BillingRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Billing with market GOOGLE against the Play Billing stand-in and the billing server stand-in,
 * for a guest who logged in through the auth part.
 */
public class BillingTest extends AuthTestBase {
    /**
     * The logged-in user's key, used to pick this user's entries out of the server's shared
     * payments map; a test that logs in another user replaces it.
     */
    private String userKey;
    private String gem;
    private String vip;

    @Before
    public void loginAndListProducts() throws Exception {
        loginGuest();
        userKey = Profile.getLoginUserKey();
        // A nanoTime id makes the product ids unique to this test, so server records left by
        // earlier tests never match them.
        String id = Long.toString(System.nanoTime());
        gem = "gem." + id;
        vip = "vip." + id;
        // Prices are given in micro-units: 1990000 becomes 1.99, as
        // queryInventoryAnswersInAppAndSubscriptionDetails asserts.
        d.addProduct(gem, "inapp", "Gem", 1990000, "USD");
        d.addProduct(vip, "subs", "VIP", 4990000, "USD");
        // Every test starts unpaid and with no queued receipt errors; tests that need them set
        // them after init.
        d.paid = false;
        BillingRoutes.receiptErrors.clear();
    }

    @After
    public void stopBilling() {
        d.paid = false;
        // Stopping the service after each test means the next test's Init starts from a stopped
        // service.
        JoypleBillingImpl.GetInstance().stopService();
    }

    private void init() {
        JoypleResult<Void> init = await(cb -> Joyple.Billing.Init(activity, cb));
        assertTrue(init.toString(), init.isSuccess());
    }

    /**
     * Every purchase uses the same item code; isSubscription picks a subscription or an in-app
     * purchase.
     */
    private JoypleResult<String> buy(boolean isSubscription, String productId) {
        return await(cb -> Joyple.Billing.BuyItem(activity, isSubscription, productId, "item-code", cb));
    }

    /** Whether the store still holds a purchase of the product that was not consumed. */
    private boolean storeOwns(String type, String productId) {
        for (o purchase : d.a(activity).a((result, purchases) -> { }).a().b().b(type).c()) {
            if (purchase.c().equals(productId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the payments whose userkey is this user's and asserts there is exactly one, so a
     * second payment for the user fails the test.
     */
    private String onlyPaymentKeyOfUser() {
        List<String> keys = new ArrayList<>();
        for (String key : BillingRoutes.payments.keySet()) {
            if (BillingRoutes.payments.get(key).optString("userkey").equals(userKey)) {
                keys.add(key);
            }
        }
        assertEquals(1, keys.size());
        return keys.get(0);
    }

    /**
     * Reads the payment_keys array from the restore result, in order; a missing array throws
     * JSONException.
     */
    private static List<String> paymentKeys(RestoreItemInfo info) throws Exception {
        JSONArray keys = info.getInfoJson().getJSONArray("payment_keys");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < keys.length(); i++) {
            list.add(keys.getString(i));
        }
        return list;
    }

    @Test
    public void initStartsTheStoreAndBillingAnswers() {
        init();

        JoypleResult<List<AItemInfo>> items = await(cb -> Joyple.Billing.QueryInventory(false, Collections.singletonList(gem), cb));
        assertTrue(items.toString(), items.isSuccess());
    }

    @Test
    public void initWithoutALoggedInUserFailsWithItsCode() {
        // Clearing the local data leaves no logged-in user, so Init has no user key to work with.
        JoypleData.getInstance().clear();

        JoypleResult<Void> init = await(cb -> Joyple.Billing.Init(activity, cb));

        assertEquals(-3600, init.getErrorCode());
    }

    @Test
    public void queryInventoryAnswersInAppAndSubscriptionDetails() {
        init();

        // Both calls ask for both ids; each query returns only products of its own type, so gem
        // appears only in the in-app answer and vip only in the subscription answer.
        JoypleResult<List<AItemInfo>> inApp = await(cb -> Joyple.Billing.QueryInventory(false, Arrays.asList(gem, vip), cb));
        JoypleResult<List<AItemInfo>> subs = await(cb -> Joyple.Billing.QueryInventory(true, Arrays.asList(gem, vip), cb));

        assertEquals(1, inApp.getContent().size());
        assertEquals(gem, inApp.getContent().get(0).getProductId());
        assertEquals(1.99, inApp.getContent().get(0).getPrice(), 0.0001);
        assertEquals("USD", inApp.getContent().get(0).getCurrency());
        assertEquals(1, subs.getContent().size());
        assertEquals(vip, subs.getContent().get(0).getProductId());
    }

    @Test
    public void unpaidPurchaseReachesTheCallerAsTheStoresFailure() {
        init();
        // The receipt call count is taken before the buy; an unchanged count afterwards shows that
        // no receipt save was attempted for the failed purchase.
        int receiptCalls = BillingRoutes.receiptCalls.get();

        JoypleResult<String> bought = buy(false, gem);

        assertFalse(bought.isSuccess());
        assertEquals(1, bought.getErrorCode());
        assertEquals(receiptCalls, BillingRoutes.receiptCalls.get());
        assertFalse(storeOwns("inapp", gem));
    }

    @Test
    public void paidItemIsConsumedOnceItsReceiptIsSaved() {
        init();
        // Makes the next purchase succeed.
        d.paid = true;

        JoypleResult<String> bought = buy(false, gem);

        assertTrue(bought.toString(), bought.isSuccess());
        // The content of a successful buy is the payment key, the only payment the server holds
        // for this user.
        assertEquals(onlyPaymentKeyOfUser(), bought.getContent());
        assertEquals(gem, BillingRoutes.receipts.get(bought.getContent()).optString("product_id"));
        // Consuming may finish after BuyItem answers, so the test waits until the store no longer
        // holds the gem.
        waitUntil(() -> !storeOwns("inapp", gem));
    }

    @Test
    public void paidSubscriptionIsKeptLocallyAndListedByTheServer() {
        init();
        d.paid = true;

        JoypleResult<String> bought = buy(true, vip);
        assertTrue(bought.toString(), bought.isSuccess());
        JoypleResult<List<SubscriptionInfo>> subscriptions = await(cb -> Joyple.Billing.RequestSubscriptions(cb));

        // A subscription is not consumed: its local pay info stays under the payment key, the
        // store still owns it, and the server lists it with an expiry in the future.
        assertNotNull(BillingUtils.GetLocalPayInfo(activity, bought.getContent()));
        assertTrue(storeOwns("subs", vip));
        assertEquals(1, subscriptions.getContent().size());
        assertEquals(vip, subscriptions.getContent().get(0).getProductId());
        assertEquals(bought.getContent(), subscriptions.getContent().get(0).getPaymentKey());
        assertTrue(subscriptions.getContent().get(0).getExpirestime() > System.currentTimeMillis());
    }

    @Test
    public void promotionFromTheStoreIsBoughtWithExternalPurchase() throws Exception {
        // The promotion is redeemed before Init, so it is already in the store when billing
        // starts; RestoreItems then lists it under external_purchases.
        d.redeem(activity.getPackageName(), gem);
        init();

        JoypleResult<RestoreItemInfo> restored = await(cb -> Joyple.Billing.RestoreItems(activity, cb));
        JSONObject external = restored.getContent().getInfoJson().getJSONArray("external_purchases").getJSONObject(0);
        assertEquals(gem, external.getString("product_id"));
        JoypleResult<String> bought = await(cb -> Joyple.Billing.BuyItemWithExternalPurchase(activity, gem, "item-code", cb));

        assertTrue(bought.toString(), bought.isSuccess());
        assertTrue(BillingRoutes.receipts.containsKey(bought.getContent()));
        waitUntil(() -> !storeOwns("inapp", gem));
    }

    @Test
    public void refusedReceiptLeavesThePurchaseUntilRestoreSavesItAndHandsBackItsKey() throws Exception {
        // a Kakao player with no player id: the purchase's payload ends with its login type
        succeeds(cb -> Joyple.Auth.LoginWithKakao(activity, "kakao-token", "", cb));
        // The Kakao login changes the user, so the key is read again before the payment lookup.
        userKey = Profile.getLoginUserKey();
        init();
        d.paid = true;
        // The server refuses the next receipt save with -106.
        BillingRoutes.receiptErrors.add(-106);

        JoypleResult<String> bought = buy(false, gem);
        assertEquals(-106, bought.getErrorCode());
        // With its receipt refused, the purchase is left unconsumed, so a restore can still find
        // it.
        assertTrue(storeOwns("inapp", gem));
        JoypleResult<RestoreItemInfo> restored = await(cb -> Joyple.Billing.RestoreItems(activity, cb));

        String paymentKey = onlyPaymentKeyOfUser();
        // The restore saves the refused receipt and answers with exactly that payment key; only
        // then is the gem consumed.
        assertEquals(Collections.singletonList(paymentKey), paymentKeys(restored.getContent()));
        assertTrue(BillingRoutes.receipts.containsKey(paymentKey));
        waitUntil(() -> !storeOwns("inapp", gem));
    }

    @Test
    public void historyRestoreSavesWhatTheServerHasNoReceiptFor() throws Exception {
        init();
        d.paid = true;
        BillingRoutes.receiptErrors.add(-106);
        assertEquals(-106, buy(false, gem).getErrorCode());

        // Same refusal as above, but recovered through the history restore instead of
        // RestoreItems.
        JoypleResult<RestoreItemInfo> restored = await(cb -> Joyple.Billing.RestoreItemsWithHistory(activity, cb));

        String paymentKey = onlyPaymentKeyOfUser();
        assertEquals(Collections.singletonList(paymentKey), paymentKeys(restored.getContent()));
        assertTrue(BillingRoutes.receipts.containsKey(paymentKey));
    }

    @Test
    public void subscriptionRestoreKeepsOnlyUnexpiredSubscriptions() throws Exception {
        String expiring = vip + ".old";
        d.addProduct(expiring, "subs", "Old VIP", 990000, "USD");
        init();
        d.paid = true;
        String kept = buy(true, vip).getContent();
        String expired = buy(true, expiring).getContent();
        // Moves the second subscription's expiry 1 ms into the past, so the restore must drop it
        // and return only the first key.
        BillingRoutes.subscriptions.get(expired).put("expires_time_ms", System.currentTimeMillis() - 1);

        JoypleResult<RestoreItemInfo> restored = await(cb -> Joyple.Billing.RestoreSubscriptionItems(cb));

        assertEquals(Collections.singletonList(kept), paymentKeys(restored.getContent()));
    }

    @Test
    public void receiptRetryStopsOnTheCodesIsSaveReceiptRetryNames() throws Exception {
        // Builds the request and payment token directly through JoypleIabAPI, without the store,
        // so receipt saving can be driven on its own.
        ARequestItem item = ARequestItem.createInAppItem(userKey, false, gem, 0, "", "");
        JoypleResult<JSONObject> key = await(cb -> JoypleIabAPI.requestPaymentIabToken(item, cb));
        assertTrue(key.toString(), key.isSuccess());
        item.setPGItemInfo(new ItemInfoGoogle(d.products.get(gem).toString()));
        PurchaseGoogle purchase = new PurchaseGoogle(item, "inapp",
                new JSONObject().put("orderId", "GPA.1").put("productId", gem).put("purchaseToken", "token-1").toString());

        BillingRoutes.receiptErrors.add(-110);
        int calls = BillingRoutes.receiptCalls.get();
        JoypleResult<JSONObject> stopped = await(cb -> JoypleIabAPI.requestSaveReceipt(purchase, cb));
        assertEquals(-110, stopped.getErrorCode());
        // With -110 queued, the save stops after a single call and returns that code.
        assertEquals(calls + 1, BillingRoutes.receiptCalls.get());

        BillingRoutes.receiptErrors.add(-900);
        calls = BillingRoutes.receiptCalls.get();
        JoypleResult<JSONObject> saved = await(cb -> JoypleIabAPI.requestSaveReceipt(purchase, cb));
        assertTrue(saved.toString(), saved.isSuccess());
        // With -900 queued, only the first call fails and the retry succeeds, so the count rises
        // by 2.
        assertEquals(calls + 2, BillingRoutes.receiptCalls.get());
    }
}
