package com.galvano.platform.billing.stores;

import com.alipay.sdk.app.PayTask;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.Market;

import org.junit.Before;
import org.junit.Test;

import tw.com.mycard.sdk.MyCardPay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** MyCard and Alipay: payment SDKs without a catalog, for items the game names. */
public class PaymentSdkTest extends StoreTestBase {

    @Before
    public void unpaid() {
        MyCardPay.paid = false;
        PayTask.paid = false;
    }

    @Test
    public void myCardInitAndAnUnpaidBuy() throws Exception {
        JoypleResult<Void> init = initBilling(Market.MYCARD);
        assertTrue(init.toString(), init.isSuccess());

        JoypleResult<String> buy = startBuy("gem_100", "100 Gems").get();
        assertEquals(MyCardPay.CANCELLED, buy.getErrorCode());
    }

    @Test
    public void myCardPaidBuySavesTheReceipt() throws Exception {
        assertTrue(initBilling(Market.MYCARD).isSuccess());
        MyCardPay.paid = true;

        JoypleResult<String> buy = startBuy("gem_100", "100 Gems").get();
        assertTrue(buy.toString(), buy.isSuccess());
        assertEquals("gem_100", savedProduct(buy.getContent()));
    }

    /** The game gives no price, and Alipay's request item asks for one: the buy ends before the store. */
    @Test
    public void alipayInitAndABuyWithoutPrice() throws Exception {
        JoypleResult<Void> init = initBilling(Market.ALIPAY);
        assertTrue(init.toString(), init.isSuccess());

        JoypleResult<String> buy = startBuy("gem_100", "100 Gems").get();
        assertEquals(-3500, buy.getErrorCode());
    }
}
