// Stand-in for the Amazon Appstore IAP service. The Appstore is not served here: it answers the
// registered listener on the main thread from its input, from the app's products (`products`,
// filled by the caller) and from the receipts it keeps. The user is made from the app's package
// name. A purchase fails (FAILED) unless a test sets `paid`; a paid one gives a receipt that stays
// in the purchase updates until it is fulfilled.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PurchasingService {
    /** The app's products by SKU. */
    public static final Map<String, Product> products = new ConcurrentHashMap<>();
    /** Receipts not fulfilled yet, by receipt id. */
    public static final Map<String, Receipt> unfulfilled = new ConcurrentHashMap<>();
    /** Only tests set this: purchases then go through. */
    public static volatile boolean paid;

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static PurchasingListener sListener;
    private static UserData sUser;

    public static void registerListener(Context context, PurchasingListener listener) {
        sListener = listener;
        sUser = new UserData("amzn1.account." + UUID.nameUUIDFromBytes(context.getPackageName().getBytes(StandardCharsets.UTF_8)), "US");
    }

    public static void getUserData() {
        answer(() -> sListener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, sUser)));
    }

    public static void getProductData(Set<String> skus) {
        Map<String, Product> found = new HashMap<>();
        Set<String> unavailable = new HashSet<>();
        for (String sku : skus) {
            if (products.containsKey(sku)) {
                found.put(sku, products.get(sku));
            } else {
                unavailable.add(sku);
            }
        }
        answer(() -> sListener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, found, unavailable)));
    }

    public static void purchase(String sku) {
        PurchaseResponse response;
        if (!products.containsKey(sku)) {
            response = new PurchaseResponse(PurchaseResponse.RequestStatus.INVALID_SKU, null, sUser);
        } else if (!paid) {
            response = new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null, sUser);
        } else {
            Receipt receipt = new Receipt(UUID.randomUUID().toString(), sku, System.currentTimeMillis());
            unfulfilled.put(receipt.getReceiptId(), receipt);
            response = new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, receipt, sUser);
        }
        final PurchaseResponse answer = response;
        answer(() -> sListener.onPurchaseResponse(answer));
    }

    public static void getPurchaseUpdates(boolean reset) {
        List<Receipt> receipts = new ArrayList<>(unfulfilled.values());
        answer(() -> sListener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, sUser, receipts)));
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        if (result == FulfillmentResult.FULFILLED) {
            unfulfilled.remove(receiptId);
        }
    }

    private static void answer(Runnable call) {
        sHandler.post(call);
    }
}
