// Stand-in for the OneStore app's in-app purchase service (API v5), bound by the SDK through
// c.d.a.a.a_2. The store is not served here: it answers from its input, from the products of the
// store console (`products`, filled by the caller) and from the purchases it keeps. A purchase
// screen (IapScreenActivity) does not complete a payment unless a test sets `paid`; a completed
// one stays owned until consumed. Response codes: 0 ok, 1 cancelled, 4 not on sale,
// 5 bad request, 8 not owned, 10 login needed.
package com.onestore.extern.iap;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import c.d.a.a.a_2;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InAppPurchaseService extends Service {
    public static final String PACKAGE = "com.skt.skaf.OA00018282";
    public static final int API_VERSION = 5;

    /** The store console: product id to {"productId","type","title","price"}. */
    public static final Map<String, JSONObject> products = new ConcurrentHashMap<>();
    /** Owned, not consumed purchases: purchase id to purchase data. */
    public static final Map<String, JSONObject> purchases = new ConcurrentHashMap<>();
    /** Only tests set this: payments then go through. */
    public static volatile boolean paid;
    public static volatile boolean loggedIn = true;

    public static final a_2.a_3 BINDER = new a_2.a_3() {
        @Override
        public int b(int apiVersion, String packageName) {
            if (apiVersion != API_VERSION) {
                return 5;
            }
            return loggedIn ? 0 : 10;
        }

        @Override
        public Bundle a(int apiVersion, String packageName, String productType, Bundle productsBundle) {
            ArrayList<String> details = new ArrayList<>();
            for (String productId : productsBundle.getStringArrayList("productDetailList")) {
                JSONObject product = products.get(productId);
                if (product != null) {
                    details.add(product.toString());
                }
            }
            Bundle answer = response(0);
            answer.putStringArrayList("productDetailList", details);
            return answer;
        }

        @Override
        public Bundle a(int apiVersion, String packageName, String productId, String productName, String productType,
                        String developerPayload) {
            if (!products.containsKey(productId)) {
                return response(4);
            }
            Bundle answer = response(0);
            answer.putParcelable("purchaseIntent", new Intent(IapScreenActivity.PURCHASE)
                    .setClassName(PACKAGE, IapScreenActivity.class.getName())
                    .putExtra("packageName", packageName).putExtra("productId", productId)
                    .putExtra("developerPayload", developerPayload));
            return answer;
        }

        @Override
        public Bundle a(int apiVersion, String packageName) {
            Bundle answer = response(0);
            answer.putParcelable("loginIntent", new Intent(IapScreenActivity.LOGIN)
                    .setClassName(PACKAGE, IapScreenActivity.class.getName()));
            return answer;
        }

        @Override
        public Bundle consumePurchase(int apiVersion, String packageName, String purchaseId) {
            return response(purchases.remove(purchaseId) == null ? 8 : 0);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String productType, String continuationKey) {
            ArrayList<String> list = new ArrayList<>();
            for (JSONObject purchase : purchases.values()) {
                if (purchase.optString("packageName").equals(packageName)) {
                    list.add(purchase.toString());
                }
            }
            Bundle answer = response(0);
            answer.putStringArrayList("purchaseDetailList", list);
            return answer;
        }
    };

    static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("responseCode", code);
        return bundle;
    }

    public static void addProduct(String id, String title, int price) throws Exception {
        products.put(id, new JSONObject().put("productId", id).put("type", "inapp").put("title", title)
                .put("price", String.valueOf(price)));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return BINDER;
    }
}
