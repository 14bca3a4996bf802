// Stand-in for the Facebook cloud-gaming in-app purchase library. The cloud daemon is not served
// here: the library answers on the main thread from its input, from the catalog of the app
// (`catalog`, filled by the caller) and from the purchases it keeps. A purchase does not go
// through (error UNPAID) unless a test sets `paid`; a paid one stays unconsumed until consumed.
package com.facebook.gamingservices.cloudgaming;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class InAppPurchaseLibrary {
    public static final int UNPAID = 1;
    public static final int UNKNOWN_PRODUCT = 100;
    public static final int UNKNOWN_PURCHASE = 101;

    /** The app's catalog: product id to {"productID","title","description","price","priceCurrencyCode"}. */
    public static final Map<String, JSONObject> catalog = new ConcurrentHashMap<>();
    /** Unconsumed purchases by purchase token. */
    public static final Map<String, JSONObject> purchases = new ConcurrentHashMap<>();
    /** Only tests set this: purchases then go through. */
    public static volatile boolean paid;

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void addProduct(String productId, String title, String price, String currency) throws Exception {
        catalog.put(productId, new JSONObject().put("productID", productId).put("title", title)
                .put("description", title).put("price", price).put("priceCurrencyCode", currency));
    }

    public static void onReady(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        answer(callback, new GraphResponse(new JSONObject(), null, null));
    }

    public static void getCatalog(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        answer(callback, new GraphResponse(null, new JSONArray(catalog.values()), null));
    }

    public static void getPurchases(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        answer(callback, new GraphResponse(null, new JSONArray(purchases.values()), null));
    }

    public static void purchase(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        String productId = parameters.optString("productID");
        if (!catalog.containsKey(productId)) {
            answer(callback, error(UNKNOWN_PRODUCT, "unknown product " + productId));
        } else if (!paid) {
            answer(callback, error(UNPAID, "payment not completed"));
        } else {
            try {
                String token = UUID.randomUUID().toString();
                JSONObject purchase = new JSONObject().put("paymentID", "FB-" + token.substring(0, 8))
                        .put("productID", productId).put("purchaseToken", token)
                        .put("purchaseTime", String.valueOf(System.currentTimeMillis() / 1000))
                        .put("signedRequest", "signed." + token)
                        .put("developerPayload", parameters.optString("developerPayload"));
                purchases.put(token, purchase);
                answer(callback, new GraphResponse(purchase, null, null));
            } catch (Exception e) {
                answer(callback, error(UNPAID, e.toString()));
            }
        }
    }

    public static void consumePurchase(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        if (purchases.remove(parameters.optString("purchaseToken")) == null) {
            answer(callback, error(UNKNOWN_PURCHASE, "unknown purchase token"));
        } else {
            answer(callback, new GraphResponse(new JSONObject(), null, null));
        }
    }

    private static GraphResponse error(int code, String message) {
        return new GraphResponse(null, null, new FacebookRequestError(code, message));
    }

    private static void answer(final DaemonRequest.Callback callback, final GraphResponse response) {
        sHandler.post(() -> callback.onCompleted(response));
    }
}
