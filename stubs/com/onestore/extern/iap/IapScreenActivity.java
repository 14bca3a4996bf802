// Stand-in for the OneStore app's purchase and login screens (API v5): the screen answers at once.
// Login signs the user in. Purchase is cancelled (responseCode 1) unless a test set
// InAppPurchaseService.paid; a paid one answers its purchase data and is kept as owned.
package com.onestore.extern.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.UUID;

public class IapScreenActivity extends Activity {
    public static final String PURCHASE = "com.onestore.extern.iap.PURCHASE";
    public static final String LOGIN = "com.onestore.extern.iap.LOGIN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent answer = new Intent();
        int code = 0;
        if (LOGIN.equals(request.getAction())) {
            InAppPurchaseService.loggedIn = true;
        } else if (!InAppPurchaseService.paid) {
            code = 1;
        } else {
            try {
                String purchaseId = UUID.randomUUID().toString();
                JSONObject purchase = new JSONObject().put("orderId", "ONESTORE-" + purchaseId.substring(0, 8))
                        .put("purchaseId", purchaseId).put("productId", request.getStringExtra("productId"))
                        .put("packageName", request.getStringExtra("packageName"))
                        .put("developerPayload", request.getStringExtra("developerPayload"))
                        .put("purchaseTime", System.currentTimeMillis());
                InAppPurchaseService.purchases.put(purchaseId, purchase);
                answer.putExtra("purchaseData", purchase.toString());
            } catch (Exception e) {
                code = 6;
            }
        }
        answer.putExtras(InAppPurchaseService.response(code));
        setResult(code == 0 ? RESULT_OK : RESULT_CANCELED, answer);
        finish();
    }
}
