// Stand-in for Alipay's app payment SDK: pays a signed order string (app_id, out_trade_no,
// total_amount, subject, sign as form fields) and answers the result as JSON
// {"resultStatus", "result", "memo"}; it blocks, so it runs off the main thread. Alipay is not
// served here: an order without app_id, out_trade_no or sign is refused (BAD_ORDER), and the
// payment is not made (CANCELLED) unless a test sets `paid`; a paid one answers the trade.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PayTask {
    public static final String SUCCESS = "0";
    public static final String CANCELLED = "1";
    public static final String BAD_ORDER = "2";

    /** Only tests set this: payments then go through. */
    public static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        Uri order = Uri.parse("alipay://pay?" + orderInfo);
        JSONObject answer = new JSONObject();
        try {
            if (TextUtils.isEmpty(order.getQueryParameter("app_id")) || TextUtils.isEmpty(order.getQueryParameter("out_trade_no"))
                    || TextUtils.isEmpty(order.getQueryParameter("sign"))) {
                answer.put("resultStatus", BAD_ORDER).put("result", "").put("memo", "bad order");
            } else if (!paid) {
                answer.put("resultStatus", CANCELLED).put("result", "").put("memo", "payment not completed");
            } else {
                JSONObject response = new JSONObject().put("app_id", order.getQueryParameter("app_id"))
                        .put("out_trade_no", order.getQueryParameter("out_trade_no"))
                        .put("total_amount", order.getQueryParameter("total_amount"))
                        .put("trade_no", UUID.randomUUID().toString().replace("-", "").substring(0, 20));
                String sign = Base64.encodeToString(response.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                answer.put("resultStatus", SUCCESS).put("memo", "")
                        .put("result", new JSONObject().put("alipay_trade_app_pay_response", response).put("sign", sign).toString());
            }
        } catch (Exception e) {
            return "{\"resultStatus\":\"" + BAD_ORDER + "\"}";
        }
        return answer.toString();
    }
}
