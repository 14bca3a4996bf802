// Stand-in for SK planet's ONE store IAP plugin (v4, "dodo"). The store is not served here: the
// plugin answers on the main thread from its input and from the products of the store console
// (`products`, filled by the caller). A payment does not go through (result code UNPAID) unless a
// test sets `paid`; a paid one answers a txid and a receipt made from the request.
// Commands: request_product_info lists the app's consumables, change_product_properties with
// action subtract_points records the products as used.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.skplanet.dodo.helper.PaymentParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class IapPlugin {
    public interface RequestCallback {
        void onResponse(IapResponse response);

        void onError(String reqid, String errcode, String errmsg);
    }

    public static final String SUCCESS = "0000";
    public static final String UNPAID = "1001";
    public static final String UNKNOWN_PRODUCT = "3002";

    /** The store console: product id to {"id","name","price","kind","validity"}. */
    public static final Map<String, JSONObject> products = new ConcurrentHashMap<>();
    /** Product ids whose points were subtracted (consumed), in order. */
    public static final List<String> consumed = new CopyOnWriteArrayList<>();
    /** Only tests set this: payments then go through. */
    public static volatile boolean paid;

    private static final AtomicInteger sRequests = new AtomicInteger();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mMode;

    private IapPlugin(String mode) {
        mMode = mode;
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin(mode);
    }

    public static void addProduct(String id, String name, int price) throws Exception {
        products.put(id, new JSONObject().put("id", id).put("name", name).put("price", price)
                .put("kind", "consumable").put("validity", 0));
    }

    public String sendPaymentRequest(final RequestCallback callback, PaymentParams params) {
        final String id = mMode + "-" + sRequests.incrementAndGet();
        JSONObject result = new JSONObject();
        try {
            if (!products.containsKey(params.productId)) {
                result.put("code", UNKNOWN_PRODUCT).put("message", "unknown product " + params.productId);
            } else if (!paid) {
                result.put("code", UNPAID).put("message", "payment not completed");
            } else {
                String txid = "TX" + id;
                String receipt = new JSONObject().put("appid", params.appId).put("product_id", params.productId)
                        .put("tid", params.tid).put("txid", txid).toString();
                result.put("code", SUCCESS).put("message", "OK").put("txid", txid)
                        .put("receipt", Base64.encodeToString(receipt.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            }
            answer(callback, new JSONObject().put("identifier", id).put("method", "purchase").put("result", result));
        } catch (Exception e) {
            return null;
        }
        return id;
    }

    public Bundle sendCommandRequest(String request, final RequestCallback callback) {
        final String id = mMode + "-" + sRequests.incrementAndGet();
        try {
            JSONObject command = new JSONObject(request);
            JSONObject param = command.optJSONObject("param");
            String method = command.optString("method");
            JSONArray list = new JSONArray();
            if ("request_product_info".equals(method)) {
                for (JSONObject product : products.values()) {
                    list.put(product);
                }
            } else if ("change_product_properties".equals(method) && "subtract_points".equals(param.optString("action"))) {
                JSONArray ids = param.optJSONArray("product_id");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    consumed.add(ids.getString(i));
                }
            }
            JSONObject result = new JSONObject().put("code", SUCCESS).put("message", "OK").put("product", list);
            answer(callback, new JSONObject().put("identifier", id).put("method", method).put("result", result));
        } catch (Exception e) {
            return null;
        }
        Bundle req = new Bundle();
        req.putString("req.id", id);
        req.putInt("req.rescode", 0);
        req.putString("req.resmsg", "OK");
        return req;
    }

    public void exit() {
    }

    private void answer(final RequestCallback callback, final JSONObject content) {
        mHandler.post(() -> callback.onResponse(new IapResponse(content.toString())));
    }
}
