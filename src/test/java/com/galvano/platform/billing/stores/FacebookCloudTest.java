/*
 * Checks billing on the FACEBOOK_CLOUD market against the static InAppPurchaseLibrary stub. Each
 * test initialises billing through the shared base, then sets the stub's paid flag or its purchase
 * list to steer one buy or restore.
 */
package com.galvano.platform.billing.stores;

import com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary;
import com.galvano.platform.Joyple;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.billing.model.RestoreItemInfo;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.Market;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FacebookCloudTest extends StoreTestBase {

    @Before
    public void openCatalog() throws Exception {
        // The stub's catalogue, purchases and paid flag are static, so they are reset before every
        // test to keep one test's purchases from leaking into the next.
        InAppPurchaseLibrary.catalog.clear();
        InAppPurchaseLibrary.purchases.clear();
        InAppPurchaseLibrary.paid = false;
        InAppPurchaseLibrary.addProduct("gem_100", "100 Gems", "$0.99", "USD");
    }

    @Test
    public void initAndAnUnpaidBuy() throws Exception {
        JoypleResult<Void> init = initBilling(Market.FACEBOOK_CLOUD);
        assertTrue(init.toString(), init.isSuccess());

        JoypleResult<String> buy = startBuy("gem_100", "").get();
        assertEquals(InAppPurchaseLibrary.UNPAID, buy.getErrorCode());
    }

    @Test
    public void paidBuySavesTheReceiptAndConsumes() throws Exception {
        assertTrue(initBilling(Market.FACEBOOK_CLOUD).isSuccess());
        InAppPurchaseLibrary.paid = true;

        JoypleResult<String> buy = startBuy("gem_100", "").get();
        assertTrue(buy.toString(), buy.isSuccess());
        assertEquals("gem_100", savedProduct(buy.getContent()));
        // Consuming can finish after the buy has answered, so the test idles the main looper until
        // the stub's purchase list is empty, failing after 10 s.
        waitFor(InAppPurchaseLibrary.purchases::isEmpty);
    }

    @Test
    public void restoreReadsAListedPurchaseWhosePayloadHasNoMarketCode() throws Exception {
        assertTrue(initBilling(Market.FACEBOOK_CLOUD).isSuccess());
        // The payload holds three '#'-separated fields: pk-1, the logged-in user's key and the
        // product id, with no market code among them. The restore must still succeed.
        InAppPurchaseLibrary.purchases.put("token-1", new JSONObject().put("paymentID", "FB-1").put("productID", "gem_100")
                .put("purchaseToken", "token-1").put("developerPayload", "pk-1#" + Profile.getLoginUserKey() + "#gem_100"));

        JoypleResult<RestoreItemInfo> restored = await(cb -> Joyple.Billing.RestoreItems(activity, cb));
        assertTrue(restored.toString(), restored.isSuccess());
    }
}
