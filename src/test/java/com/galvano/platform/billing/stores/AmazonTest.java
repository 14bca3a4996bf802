/*
 * Tests billing with the Amazon market against PurchasingService, using one product, gem_100.
 * @Before resets its products, unfulfilled list and paid flag. Each test inits through
 * StoreTestBase, buys with startBuy and checks the server's saved receipt. It also waits for the
 * unfulfilled list to empty.
 */
package com.galvano.platform.billing.stores;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.galvano.platform.Joyple;
import com.galvano.platform.billing.model.RestoreItemInfo;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.ue4.UE4JoypleActivityLifeCycle;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import stub.server.BillingRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AmazonTest extends StoreTestBase {

    @Before
    public void openAppstore() {
        PurchasingService.products.clear();
        PurchasingService.unfulfilled.clear();
        PurchasingService.paid = false;
        PurchasingService.products.put("gem_100", new Product("gem_100", "100 Gems", "$0.99"));
    }

    @Test
    public void initAndAnUnpaidBuy() throws Exception {
        JoypleResult<Void> init = initBilling(Market.AMAZON);
        assertTrue(init.toString(), init.isSuccess());

        // An unpaid buy fails with -4007 and leaves nothing unfulfilled.
        JoypleResult<String> buy = startBuy("gem_100", "").get();
        assertEquals(-4007, buy.getErrorCode());
        assertTrue(PurchasingService.unfulfilled.isEmpty());
    }

    @Test
    public void paidBuySavesTheReceiptAndFulfillsIt() throws Exception {
        assertTrue(initBilling(Market.AMAZON).isSuccess());
        PurchasingService.paid = true;

        JoypleResult<String> buy = startBuy("gem_100", "").get();
        assertTrue(buy.toString(), buy.isSuccess());
        assertEquals("gem_100", savedProduct(buy.getContent()));
        // Fulfilment can come after the buy answers, so the test waits for the list to empty.
        waitFor(PurchasingService.unfulfilled::isEmpty);
    }

    @Test
    public void restoreSavesAReceiptTheServerRefusedWithItsPaymentKey() throws Exception {
        assertTrue(initBilling(Market.AMAZON).isSuccess());
        PurchasingService.paid = true;
        BillingRoutes.receiptErrors.add(-106);
        assertEquals(-106, startBuy("gem_100", "").get().getErrorCode());

        // The activity is resumed through the UE4 lifecycle and the looper idled before the
        // restore is requested.
        UE4JoypleActivityLifeCycle.GetInstance().onResume(activity);
        ShadowLooper.idleMainLooper();
        JoypleResult<RestoreItemInfo> restored = await(cb -> Joyple.Billing.RestoreItems(activity, cb));
        // The restore answers with the payment key of the receipt the server had refused, and that
        // key must map to gem_100.
        String paymentKey = restored.getContent().getInfoJson().getJSONArray("payment_keys").getString(0);
        assertEquals("gem_100", savedProduct(paymentKey));
        waitFor(PurchasingService.unfulfilled::isEmpty);
    }
}
