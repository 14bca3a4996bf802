/*
 * Checks ONESTORE billing on both store APIs: version 5 talks to the InAppPurchaseService stub
 * through a bound service and a purchase screen, and version 4 talks to the IapPlugin stub. Setup
 * registers the service with the shadow package manager, loads gem_100 into both stubs and sets
 * version 5 on both the manifest and the stub server. The v4 tests switch with useApiVersion
 * before initialising. The last test shows init refusing when the two versions differ.
 */
package com.galvano.platform.billing.stores;

import com.galvano.platform.Joyple;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.galvano.platform.billing.JoypleBillingImpl;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.Market;
import com.onestore.extern.iap.IapScreenActivity;
import com.onestore.extern.iap.InAppPurchaseService;
import com.skplanet.dodo.IapPlugin;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import stub.server.BillingRoutes;
import stub.server.StoreRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OneStoreTest extends StoreTestBase {

    @Before
    public void installOneStore() throws Exception {
        // Both stubs keep static state, so products, purchases, consumed items and paid flags are
        // cleared before each test. gem_100 costs 1100 in both.
        InAppPurchaseService.products.clear();
        InAppPurchaseService.purchases.clear();
        InAppPurchaseService.paid = false;
        InAppPurchaseService.addProduct("gem_100", "100 Gems", 1100);
        IapPlugin.products.clear();
        IapPlugin.consumed.clear();
        IapPlugin.paid = false;
        IapPlugin.addProduct("gem_100", "100 Gems", 1100);

        // The service is registered under the stub's package with the action string given here,
        // and bindService for that component is answered with the stub's BINDER.
        ComponentName service = new ComponentName(InAppPurchaseService.PACKAGE, InAppPurchaseService.class.getName());
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(activity.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.onestore.extern.iap.InAppBillingService.ACTION"));
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(service, InAppPurchaseService.BINDER);
        shadowOf(activity.getApplication()).grantPermissions("android.permission.RECEIVE_SMS");
        useApiVersion(5);
    }

    /** The game's manifest meta-data and the server's market info name the same version. */
    private void useApiVersion(int version) {
        setManifestApiVersion(version);
        StoreRoutes.oneStoreApiVersion = version;
    }

    private void setManifestApiVersion(int version) {
        // getInternalMutablePackageInfo gives the package's own ApplicationInfo, so meta-data
        // written here is seen by later reads of the app's meta-data. A package without meta-data
        // has a null Bundle, which is created first.
        ApplicationInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putInt("iap:api_version", version);
    }

    private JoypleResult<String> buyOnV5() throws Exception {
        Pending<String> buy = startBuy("gem_100", "");
        // The wait ends as soon as the buy has answered or a screen has been started for a result,
        // so an early failure does not sit out the full 10 s. The started IapScreenActivity is
        // then handed to deliverResult before the answer is read.
        waitFor(() -> buy.answered() || shadowOf(activity).peekNextStartedActivityForResult() != null);
        deliverResult(startedActivity(IapScreenActivity.class));
        return buy.get();
    }

    @Test
    public void v5InitItemDetailsAndAnUnpaidBuy() throws Exception {
        JoypleResult<Void> init = initBilling(Market.ONESTORE);
        assertTrue(init.toString(), init.isSuccess());

        // Only gem_100 is in the stub, so of the two ids asked for, one item comes back, with the
        // title and the 1100 price given to addProduct.
        JoypleResult<List<AItemInfo>> items = await(cb -> Joyple.Billing.QueryInventory(false, Arrays.asList("gem_100", "gem_999"), cb));
        assertEquals(1, items.getContent().size());
        assertEquals("100 Gems", items.getContent().get(0).getTitle());
        assertEquals(1100.0, items.getContent().get(0).getPrice(), 0.0);

        JoypleResult<String> buy = buyOnV5();
        assertEquals(1001, buy.getErrorCode());
        // An unpaid buy must leave no purchase behind in the stub.
        assertTrue(InAppPurchaseService.purchases.isEmpty());
    }

    @Test
    public void v5RequestsMadeWhileBindingShareOneConnection() throws Exception {
        assertTrue(initBilling(Market.ONESTORE).isSuccess());
        // Reflection reaches JoypleBillingImpl's private mIabService so the test can stop it and
        // then call it directly, without going through Joyple.Billing.
        Field field = JoypleBillingImpl.class.getDeclaredField("mIabService");
        field.setAccessible(true);
        IIabService service = (IIabService) field.get(JoypleBillingImpl.GetInstance());
        service.stopIabService();

        Pending<List<AItemInfo>> first = new Pending<>();
        Pending<List<AItemInfo>> second = new Pending<>();
        // Both requests are made back to back on the stopped service, before waitFor idles the
        // looper. Each must answer with success, and only one service connection may be bound for
        // the two.
        service.requestItemDetails(false, Arrays.asList("gem_100"), first);
        service.requestItemDetails(false, Arrays.asList("gem_100"), second);
        waitFor(() -> first.answered() && second.answered());
        assertTrue(first.get().isSuccess() && second.get().isSuccess());
        assertEquals(1, shadowOf(activity.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void v5PaidBuySavesTheReceiptAndConsumes() throws Exception {
        assertTrue(initBilling(Market.ONESTORE).isSuccess());
        InAppPurchaseService.paid = true;

        JoypleResult<String> buy = buyOnV5();
        assertTrue(buy.toString(), buy.isSuccess());
        assertEquals("gem_100", savedProduct(buy.getContent()));
        // Consumption may finish after the buy has answered, so the test waits until the stub's
        // purchase list is empty.
        waitFor(InAppPurchaseService.purchases::isEmpty);
    }

    @Test
    public void v4InitAndAnUnpaidBuy() throws Exception {
        useApiVersion(4);
        JoypleResult<Void> init = initBilling(Market.ONESTORE);
        assertTrue(init.toString(), init.isSuccess());

        JoypleResult<String> buy = startBuy("gem_100", "").get();
        // IapPlugin.UNPAID is a String, so it is parsed to compare with the int error code.
        assertEquals(Integer.parseInt(IapPlugin.UNPAID), buy.getErrorCode());
    }

    @Test
    public void v4PaidBuySavesTheReceiptAndSubtractsThePoints() throws Exception {
        useApiVersion(4);
        assertTrue(initBilling(Market.ONESTORE).isSuccess());
        IapPlugin.paid = true;
        // gem_500 is added after init, so the stub's list holds two products when the buys run.
        IapPlugin.addProduct("gem_500", "500 Gems", 5500);

        JoypleResult<String> buy = startBuy("gem_100", "").get();
        assertTrue(buy.toString(), buy.isSuccess());
        assertEquals("gem_100", savedProduct(buy.getContent()));
        waitFor(() -> IapPlugin.consumed.contains("gem_100"));
        // The store answers its whole list: each receipt keeps its own item's price.
        assertEquals("1100.0", BillingRoutes.receipts.get(buy.getContent()).getString("product_price"));
        // The second buy runs inline; its receipt must carry 5500.0, not gem_100's 1100.0. Both
        // prices come out as the decimal text of the int given to addProduct.
        assertEquals("5500.0", BillingRoutes.receipts.get(startBuy("gem_500", "").get().getContent()).getString("product_price"));
    }

    @Test
    public void theManifestVersionMustMatchTheServers() {
        setManifestApiVersion(5);
        StoreRoutes.oneStoreApiVersion = 4;
        // Manifest 5 against server 4, and then 4 against 5, must both fail with code 3. A
        // manifest version of 3 while the server still says 5 fails with code 15 instead.
        JoypleResult<Void> v5 = initBilling(Market.ONESTORE);
        assertEquals(3, v5.getErrorCode());

        setManifestApiVersion(4);
        StoreRoutes.oneStoreApiVersion = 5;
        JoypleResult<Void> v4 = initBilling(Market.ONESTORE);
        assertEquals(3, v4.getErrorCode());

        setManifestApiVersion(3);
        assertEquals(15, initBilling(Market.ONESTORE).getErrorCode());
    }
}
