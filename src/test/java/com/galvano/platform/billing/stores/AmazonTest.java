package com.galvano.platform.billing.stores;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.Market;

import org.junit.Before;
import org.junit.Test;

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
        waitFor(PurchasingService.unfulfilled::isEmpty);
    }
}
