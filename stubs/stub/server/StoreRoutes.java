// Stand-in for the billing server's store-specific parts: the market info /pay/init hands to a
// store (OneStore's app id and API version encoded with the client secret, as the SDK's
// CryptoUtil.deCrypt reads them; MyCard's sandbox flag; Alipay's app id), what /pay/key adds for a
// store (MyCard's auth code, Alipay's signed order) and the platform's own payment gateway (PG):
// its product list and its web market page, which answers the action the page hands to the SDK.
// A PG payment is not made (pg_fail) unless a test sets `pgPaid`.
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StoreRoutes {
    public static final int PG_NOT_PAID = -1201;

    public static volatile String oneStoreAppId = "OA00700001";
    /** The OneStore API version the server gives the game. */
    public static volatile int oneStoreApiVersion = 5;
    public static volatile String alipayAppId = "2021000000000001";
    /** PG products by product id, as /pg/products lists them. */
    public static final Map<String, JSONObject> pgProducts = new ConcurrentHashMap<>();
    /** Only tests set this: the web market page then completes the payment. */
    public static volatile boolean pgPaid;

    static void register(PlatformServer server) {
        server.route("/billing/pg/products", call -> {
            JSONArray products = new JSONArray();
            for (String productId : call.param("product_ids").split(",")) {
                if (pgProducts.containsKey(productId)) {
                    products.put(pgProducts.get(productId));
                }
            }
            return PlatformServer.ok(new JSONObject().put("products", products));
        });
        server.route("/billing/pg/market", call -> {
            JSONObject action;
            if (call.param("payment_key").isEmpty()) {
                action = pgFail(-1202, "PG_PAYMENT_KEY_EMPTY");
            } else if (!pgPaid) {
                action = pgFail(PG_NOT_PAID, "PG_PAYMENT_NOT_COMPLETED");
            } else {
                action = new JSONObject().put("action", "pg_complete")
                        .put("param", new JSONObject().put("payment_key", call.param("payment_key")));
            }
            return new JSONObject().put("joyple", action);
        });
    }

    private static JSONObject pgFail(int code, String type) throws Exception {
        return new JSONObject().put("action", "pg_fail")
                .put("param", new JSONObject().put("error_code", code).put("error_type", type));
    }

    /** The "market_info" that /pay/init answers for a market code. */
    public static JSONObject marketInfo(String marketCode, String clientSecret) throws Exception {
        switch (marketCode) {
            case "2":
                return new JSONObject().put("appid", encode(oneStoreAppId, clientSecret))
                        .put("api_version", encode(String.valueOf(oneStoreApiVersion), clientSecret));
            case "21":
                return new JSONObject().put("sandbox", true);
            case "25":
                return new JSONObject().put("app_id", alipayAppId);
            default:
                return new JSONObject();
        }
    }

    /**
     * What /pay/key adds to its answer for a market code: MyCard's auth code for the trade,
     * Alipay's order for the product of "extra_data", signed with the client secret.
     */
    public static JSONObject payKeyData(String marketCode, String paymentKey, PlatformServer.Call call) throws Exception {
        JSONObject data = new JSONObject();
        if ("21".equals(marketCode)) {
            data.put("auth_code", "AUTH" + sha256(paymentKey + call.param("client_secret")).substring(0, 24));
        } else if ("25".equals(marketCode)) {
            JSONObject extra = new JSONObject(call.param("extra_data"));
            String order = "app_id=" + alipayAppId + "&out_trade_no=" + URLEncoder.encode(paymentKey, "UTF-8")
                    + "&total_amount=" + extra.optString("product_price")
                    + "&subject=" + URLEncoder.encode(extra.optString("product_name"), "UTF-8");
            data.put("order_info", order + "&sign=" + sha256(order + call.param("client_secret")));
        }
        return data;
    }

    /** The value XORed with the key's bytes in turn, as Base64. */
    static String encode(String value, String key) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= keyBytes[i % keyBytes.length];
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static String sha256(String value) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
