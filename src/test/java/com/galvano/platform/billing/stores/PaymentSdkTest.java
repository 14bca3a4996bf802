/*
 * Checks the MYCARD and ALIPAY payment SDKs through their static stubs, MyCardPay and PayTask.
 * Their paid flags are reset before every test and set to steer each buy. The item's name goes in
 * as the buy's custom parameter, and an Alipay buy also needs the product in the stub server's
 * catalogue.
 */
package com.galvano.platform.billing.stores;

import com.alipay.sdk.app.PayTask;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.Market;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import stub.server.StoreRoutes;
import tw.com.mycard.sdk.MyCardPay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** MyCard and Alipay: payment SDKs, for items the game names. */
public class PaymentSdkTest extends StoreTestBase {

    @Before
    public void unpaid() {
        // The paid flags are static, so each test starts from an unpaid SDK.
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

    /** Alipay's order asks for a price: the platform's catalogue gives it. */
    @Test
    public void alipayInitAnUnpaidAndAPaidBuy() throws Exception {
        // The product is registered with the text price "6" in CNY before any buy, so the Alipay
        // order has a price to read.
        StoreRoutes.pgProducts.put("yuan_6", new JSONObject().put("productId", "yuan_6").put("defaultProductName", "60 Gems")
                .put("defaultCurrency", "CNY").put("publications", new JSONArray().put(new JSONObject().put("productPrice", "6"))));
        JoypleResult<Void> init = initBilling(Market.ALIPAY);
        assertTrue(init.toString(), init.isSuccess());

        JoypleResult<String> unpaid = startBuy("yuan_6", "60 Gems").get();
        // PayTask.CANCELLED is a String, parsed to compare with the int code. The same product is
        // then bought again once the flag says paid.
        assertEquals(Integer.parseInt(PayTask.CANCELLED), unpaid.getErrorCode());
        PayTask.paid = true;
        JoypleResult<String> paid = startBuy("yuan_6", "60 Gems").get();
        assertTrue(paid.toString(), paid.isSuccess());
        assertEquals("yuan_6", savedProduct(paid.getContent()));
    }
}
