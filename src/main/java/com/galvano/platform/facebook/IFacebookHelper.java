/*
 * Lists what the platform needs from the optional Facebook library: login, cached token and
 * profile values, app events, Graph requests and gaming services. In FacebookImpl, init must run
 * before login and the friend finder dialog, because it creates the callback manager they report
 * through. Results come back through onActivityResult.
 */
package com.galvano.platform.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.common.core.IJoypleResultCallback;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

import org.json.JSONObject;

/**
 * Facebook login, app events and gaming services, implemented by the optional Facebook library
 * that JoypleFacebookImpl loads by name.
 */
public interface IFacebookHelper {
    void init(Activity activity, IJoypleResultCallback<Void> callback);

    void login(Activity activity, IJoypleResultCallback<Void> callback);

    void autoLogin(Activity activity, IJoypleResultCallback<Void> callback);

    /**
     * In FacebookImpl this logs out of Facebook and clears the stored e-mail.
     */
    void expires();

    String getFacebookAccessToken();

    String getFacebookEmail();

    String getfacebookUserID();

    /**
     * The host must forward its activity results here, or login and dialog answers are never
     * delivered.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void addPermissions(List<String> permissions);

    void openFriendFinderDialog(Activity activity, IJoypleResultCallback<Void> callback);

    void uploadImageToMediaLibrary(Activity activity, IJoypleResultCallback<Void> callback);

    void uploadVideoToMediaLibrary(Activity activity, IJoypleResultCallback<Void> callback);

    void logPurchaseWithType(Activity activity, BigDecimal price, Currency currency, Bundle param);

    /**
     * A null valueToSum logs the event without a value.
     */
    void logEventWithType(Activity activity, String eventType, Double valueToSum, Bundle param);

    void executeGraphRequest(Activity activity, String graphPath, Bundle parameters, IJoypleResultCallback<JSONObject> callback);

    void activateApp(Activity activity, String applicationId);

    void setIsDebugEnabled(boolean isDebugEnabled);
}
