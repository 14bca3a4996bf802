// Stand-in for the billing server: the market info (/pay/init), payment keys (/pay/key), receipts
// (/pay/receipt: refused for an unknown payment key, -110 / -419 when already saved), the
// subscriptions a subscription receipt starts (SUBSCRIPTION_TERM_MS each), and the restores.
// A restore hands back, once, each payment key whose receipt the server saved; a history restore
// first saves the receipts of the listed purchases it issued a key for and has none for.
// State in memory; user keys are checked against server.users.
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class BillingRoutes {
    public static final long SUBSCRIPTION_TERM_MS = 30L * 24 * 60 * 60 * 1000;

    /** Payment keys by key: "userkey", "market_code", "extra_data". */
    public static final Map<String, JSONObject> payments = new ConcurrentHashMap<>();
    /** Saved receipts by payment key: "product_id", "order_id", "receipt", "is_subscription". */
    public static final Map<String, JSONObject> receipts = new ConcurrentHashMap<>();
    /** Subscriptions by payment key, as /purchases/latest-subscriptions lists them. */
    public static final Map<String, JSONObject> subscriptions = new ConcurrentHashMap<>();
    /** Only tests fill this: error codes the next receipt calls answer, one each, before any check. */
    public static final Queue<Integer> receiptErrors = new ConcurrentLinkedQueue<>();
    /** The receipt calls received. */
    public static final AtomicInteger receiptCalls = new AtomicInteger();

    private static final Set<String> sHandedBack = ConcurrentHashMap.newKeySet();

    static void register(final PlatformServer server) {
        server.route("/billing/pay/init", call -> {
            if (call.param("client_secret").isEmpty()) {
                return PlatformServer.fail(-101, "CLIENT_SECRET_EMPTY");
            }
            return PlatformServer.ok(new JSONObject().put("market_info",
                    StoreRoutes.marketInfo(call.param("market_code"), call.param("client_secret"))));
        });
        server.route("/billing/pay/key", call -> {
            if (!server.users.containsKey(call.param("userkey"))) {
                return PlatformServer.fail(-104, "USER_NOT_FOUND");
            }
            String paymentKey = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
            payments.put(paymentKey, new JSONObject().put("userkey", call.param("userkey"))
                    .put("market_code", call.param("market_code")).put("extra_data", call.param("extra_data")));
            JSONObject result = StoreRoutes.payKeyData(call.param("market_code"), paymentKey, call);
            return PlatformServer.ok(result.put("payment_key", paymentKey));
        });
        server.route("/billing/pay/receipt", call -> {
            receiptCalls.incrementAndGet();
            Integer error = receiptErrors.poll();
            if (error != null) {
                return PlatformServer.fail(error, "RECEIPT_REFUSED");
            }
            String paymentKey = call.param("payment_key");
            JSONObject payment = payments.get(paymentKey);
            if (payment == null || !payment.optString("userkey").equals(call.param("userkey"))) {
                return PlatformServer.fail(-106, "PAYMENT_KEY_NOT_FOUND");
            }
            boolean subscription = Boolean.parseBoolean(call.param("is_subscription"));
            if (receipts.containsKey(paymentKey)) {
                return PlatformServer.fail(subscription ? -419 : -110, "RECEIPT_ALREADY_SAVED");
            }
            saveReceipt(paymentKey, payment, call.param("product_id"), call.param("order_id"), call.param("receipt"), subscription);
            receipts.get(paymentKey).put("product_price", call.param("product_price"));
            return PlatformServer.ok(new JSONObject().put("payment_key", paymentKey));
        });
        server.route("/billing/pay/fail/restore", call -> {
            JSONArray keys = new JSONArray();
            for (Map.Entry<String, JSONObject> payment : payments.entrySet()) {
                if (payment.getValue().optString("userkey").equals(call.param("userkey"))
                        && receipts.containsKey(payment.getKey()) && sHandedBack.add(payment.getKey())) {
                    keys.put(payment.getKey());
                }
            }
            return keys.length() == 0 ? PlatformServer.fail(-109, "NO_RESTORE_ITEMS") : PlatformServer.ok(new JSONObject().put("payment_key", keys));
        });
        server.route("/billing/pay/purchase-history/restore", call -> {
            JSONArray purchases = new JSONArray(call.param("purchasesList"));
            JSONArray keys = new JSONArray();
            for (int i = 0; i < purchases.length(); i++) {
                JSONObject purchase = new JSONObject(purchases.getString(i));
                String paymentKey = purchase.optString("developerPayload").split("#")[0];
                JSONObject payment = payments.get(paymentKey);
                if (payment != null && payment.optString("userkey").equals(call.param("userkey")) && !receipts.containsKey(paymentKey)) {
                    saveReceipt(paymentKey, payment, purchase.optString("productId"), purchase.optString("orderId"), purchase.optString("purchaseToken"), false);
                    sHandedBack.add(paymentKey);
                    keys.put(paymentKey);
                }
            }
            return keys.length() == 0 ? PlatformServer.fail(-109, "NO_RESTORE_ITEMS") : PlatformServer.ok(new JSONObject().put("payment_key", keys));
        });
        server.route("/billing/pay/subscription/restore", call ->
                PlatformServer.ok(new JSONObject().put("subscriptions", subscriptionsOf(call.param("userkey")))));
        server.route("/billing/pay/subscription/check-expires", call -> {
            JSONArray own = subscriptionsOf(call.param("userkey"));
            for (int i = 0; i < own.length(); i++) {
                JSONObject subscription = own.getJSONObject(i);
                if (subscription.optString("product_id").equals(call.param("product_id"))) {
                    return subscription.optLong("expires_time_ms") > System.currentTimeMillis()
                            ? PlatformServer.ok(subscription) : PlatformServer.fail(-420, "SUBSCRIPTION_EXPIRED");
                }
            }
            return PlatformServer.fail(-421, "SUBSCRIPTION_NOT_FOUND");
        });
        server.route("/billing/pay/subscription/check", call -> {
            for (Map.Entry<String, JSONObject> receipt : receipts.entrySet()) {
                if (receipt.getValue().optString("receipt").equals(call.param("transaction_id")) && subscriptions.containsKey(receipt.getKey())) {
                    return PlatformServer.ok(subscriptions.get(receipt.getKey()));
                }
            }
            return PlatformServer.fail(-106, "PAYMENT_KEY_NOT_FOUND");
        });
        server.route("/billing/purchases/latest-subscriptions", call -> {
            if (!server.users.containsKey(call.param("userkey"))) {
                return PlatformServer.fail(-104, "USER_NOT_FOUND");
            }
            return PlatformServer.ok(new JSONObject().put("subscriptions", subscriptionsOf(call.param("userkey"))));
        });
    }

    private static void saveReceipt(String paymentKey, JSONObject payment, String productId, String orderId, String receipt,
                                    boolean subscription) throws Exception {
        receipts.put(paymentKey, new JSONObject().put("product_id", productId).put("order_id", orderId)
                .put("receipt", receipt).put("is_subscription", subscription));
        if (subscription) {
            long now = System.currentTimeMillis();
            subscriptions.put(paymentKey, new JSONObject().put("userkey", payment.optString("userkey"))
                    .put("product_id", productId).put("payment_key", paymentKey).put("original_payment_key", paymentKey)
                    .put("billing_type", Integer.parseInt(payment.optString("market_code", "1"))).put("is_trial", 0)
                    .put("purchase_time_ms", now).put("expires_time_ms", now + SUBSCRIPTION_TERM_MS));
        }
    }

    /** The user's latest subscription of each product. */
    private static JSONArray subscriptionsOf(String userKey) {
        Map<String, JSONObject> latest = new ConcurrentHashMap<>();
        for (JSONObject subscription : subscriptions.values()) {
            JSONObject known = latest.get(subscription.optString("product_id"));
            if (subscription.optString("userkey").equals(userKey)
                    && (known == null || known.optLong("purchase_time_ms") < subscription.optLong("purchase_time_ms"))) {
                latest.put(subscription.optString("product_id"), subscription);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject subscription : latest.values()) {
            list.put(subscription);
        }
        return list;
    }
}
