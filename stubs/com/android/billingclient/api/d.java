// Stand-in for Google Play Billing's BillingClient and its builder, under the one-letter names the
// SDK calls. It keeps one device's store in memory: the products the example or a test lists, the
// purchases not yet consumed and the purchase history. A purchase answers unpaid (code 1, the
// flow ends without payment) unless a test sets `paid`; then it is owned until consumed.
// Answers go to the main thread, as the library's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class d {
    /** The store's products by product id, as the details JSON the store answers. */
    public static final Map<String, JSONObject> products = new ConcurrentHashMap<>();
    /** Whether purchases go through; the store answers unpaid unless a test sets it. */
    public static volatile boolean paid;

    private static final Map<String, o> sOwned = new LinkedHashMap<>();
    private static final Map<String, String> sTypes = new ConcurrentHashMap<>();
    private static final List<o> sHistory = new ArrayList<>();

    private final Context mContext;
    private final s mListener;
    private boolean mConnected;

    private d(Context context, s listener) {
        mContext = context;
        mListener = listener;
    }

    /** Lists a product in the store; the price is given in micros of the currency. */
    public static void addProduct(String productId, String type, String title, long priceMicros, String currency) throws JSONException {
        products.put(productId, new JSONObject().put("productId", productId).put("type", type).put("title", title)
                .put("description", title).put("price_amount_micros", priceMicros).put("price_currency_code", currency)
                .put("price", String.format(Locale.US, "%s %.2f", currency, priceMicros / 1000000.0)));
    }

    /** A promotion code redeemed in the store's own app: an owned in-app purchase with no order id. */
    public static void redeem(String packageName, String productId) throws JSONException {
        String token = UUID.randomUUID().toString();
        own(new o(new JSONObject().put("orderId", "").put("packageName", packageName).put("productId", productId)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 1).put("purchaseToken", token)
                .put("acknowledged", false).toString(), "signature-" + token), "inapp");
    }

    private static void own(o purchase, String type) {
        synchronized (sOwned) {
            sOwned.put(purchase.e(), purchase);
            sTypes.put(purchase.e(), type);
            sHistory.add(purchase);
        }
    }

    public static a a(Context context) {
        return new a(context);
    }

    public static final class a {
        private final Context mContext;
        private s mListener;

        a(Context context) {
            mContext = context;
        }

        public a a(s listener) {
            mListener = listener;
            return this;
        }

        /** Pending purchases enabled; the stand-in makes none. */
        public a a() {
            return this;
        }

        public d b() {
            return new d(mContext, mListener);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void a(final f listener) {
        mConnected = true;
        post(() -> listener.onBillingSetupFinished(new h(0)));
    }

    public boolean a() {
        return mConnected;
    }

    public void b() {
        mConnected = false;
    }

    public h a(String feature) {
        return new h(0);
    }

    public void a(w params, final x listener) {
        final List<v> details = new ArrayList<>();
        for (String sku : params.skus) {
            JSONObject product = products.get(sku);
            if (product != null && product.optString("type").equals(params.type)) {
                try {
                    details.add(new v(product.toString()));
                } catch (JSONException ignored) {
                }
            }
        }
        post(() -> listener.onSkuDetailsResponse(new h(0), details));
    }

    public h a(Activity activity, g params) {
        if (!paid) {
            post(() -> mListener.onPurchasesUpdated(new h(1), null));
            return new h(0);
        }
        final o purchase;
        try {
            String token = UUID.randomUUID().toString();
            JSONObject json = new JSONObject().put("orderId", "GPA." + token.substring(0, 18)).put("packageName", mContext.getPackageName())
                    .put("productId", params.skuDetails.productId()).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 1).put("purchaseToken", token).put("acknowledged", false)
                    .put("autoRenewing", "subs".equals(params.skuDetails.c()));
            purchase = new o(json.toString(), "signature-" + token);
        } catch (JSONException e) {
            return new h(6);
        }
        own(purchase, params.skuDetails.c());
        List<o> purchases = new ArrayList<>();
        purchases.add(purchase);
        post(() -> mListener.onPurchasesUpdated(new h(0), purchases));
        return new h(0);
    }

    /** The purchases of a type not yet consumed. */
    public o.b b(String type) {
        List<o> purchases = new ArrayList<>();
        synchronized (sOwned) {
            for (o purchase : sOwned.values()) {
                if (type.equals(sTypes.get(purchase.e()))) {
                    purchases.add(purchase);
                }
            }
        }
        return new o.b(0, purchases);
    }

    /** The purchases of a type ever made, consumed ones included, as they were last known. */
    public void a(String type, final q listener) {
        final List<o> purchases = new ArrayList<>();
        synchronized (sOwned) {
            for (o purchase : sHistory) {
                if (type.equals(sTypes.get(purchase.e()))) {
                    purchases.add(purchase);
                }
            }
        }
        post(() -> listener.onPurchaseHistoryResponse(new h(0), purchases));
    }

    /** Acknowledges an owned purchase and keeps the developer payload with it (code 8 if not owned). */
    public void a(com.android.billingclient.api.a params, final b listener) {
        int code = 8;
        synchronized (sOwned) {
            o owned = sOwned.get(params.purchaseToken);
            if (owned != null) {
                try {
                    o acknowledged = new o(new JSONObject(owned.j()).put("acknowledged", true)
                            .put("developerPayload", params.developerPayload).toString(), owned.k());
                    sOwned.put(params.purchaseToken, acknowledged);
                    sHistory.set(sHistory.indexOf(owned), acknowledged);
                    code = 0;
                } catch (JSONException e) {
                    code = 6;
                }
            }
        }
        final int responseCode = code;
        post(() -> listener.onAcknowledgePurchaseResponse(new h(responseCode)));
    }

    /** Consumes an owned purchase (code 8 if not owned). */
    public void a(j params, final k listener) {
        final int code;
        synchronized (sOwned) {
            code = sOwned.remove(params.purchaseToken) != null ? 0 : 8;
        }
        post(() -> listener.onConsumeResponse(new h(code), params.purchaseToken));
    }
}
