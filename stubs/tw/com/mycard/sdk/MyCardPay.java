// Stand-in for MyCard's in-app payment SDK: it opens MyCard's payment for the auth code that the
// game's server got for a trade, and answers the trade's result on the main thread. MyCard is not
// served here: without an auth code the payment is refused (AUTH_CODE_EMPTY), and it is not made
// (CANCELLED) unless a test sets `paid`; a paid one answers a MyCard trade number.
package tw.com.mycard.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.UUID;

public class MyCardPay {
    public static final int SUCCESS = 1;
    public static final int CANCELLED = 2;
    public static final int AUTH_CODE_EMPTY = 3;

    /** Only tests set this: payments then go through. */
    public static volatile boolean paid;

    public interface Callback {
        void onResult(int returnCode, String message, JSONObject trade);
    }

    public static void startPay(Activity activity, boolean sandbox, String authCode, final Callback callback) {
        JSONObject trade = new JSONObject();
        int code = SUCCESS;
        String message = "OK";
        try {
            if (TextUtils.isEmpty(authCode)) {
                code = AUTH_CODE_EMPTY;
                message = "auth code empty";
            } else if (!paid) {
                code = CANCELLED;
                message = "payment not completed";
            } else {
                trade.put("authCode", authCode).put("myCardTradeNo", (sandbox ? "SB" : "MC") + UUID.randomUUID().toString().substring(0, 12))
                        .put("paymentType", "INGAME");
            }
        } catch (Exception e) {
            code = CANCELLED;
            message = e.toString();
        }
        final int returnCode = code;
        final String returnMessage = message;
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(returnCode, returnMessage, trade));
    }
}
