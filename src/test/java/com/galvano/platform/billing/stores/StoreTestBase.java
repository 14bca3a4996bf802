package com.galvano.platform.billing.stores;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.AuthTestBase;
import com.galvano.platform.billing.JoypleBillingImpl;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.log.LogLevel;

import org.junit.After;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stub.server.BillingRoutes;

/**
 * A game started with a store's market: Common initialised with it, a guest logged in on a new
 * device, and the billing of that market started.
 */
public abstract class StoreTestBase extends AuthTestBase {

    protected JoypleResult<Void> initBilling(Market market) {
        Joyple.Common.Init(activity, CLIENT_SECRET, GAME_CODE, market, LogLevel.DEBUG);
        loginGuest();
        return await(cb -> Joyple.Billing.Init(activity, cb));
    }

    protected Pending<String> startBuy(String productId, String customParam) {
        Pending<String> pending = new Pending<>();
        Joyple.Billing.BuyItem(activity, false, productId, 0, customParam, "item-7", pending);
        return pending;
    }

    /** The receipt the billing server saved for the payment key, or null. */
    protected static String savedProduct(String paymentKey) {
        return BillingRoutes.receipts.containsKey(paymentKey) ? BillingRoutes.receipts.get(paymentKey).optString("product_id") : null;
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    @After
    public void stopBilling() {
        JoypleBillingImpl.GetInstance().stopService();
    }
}
