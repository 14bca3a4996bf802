// Stand-in for the Facebook SDK's app events logger. Nothing is sent: each event is kept in
// `loggedEvents` as a bundle of its parameters plus "_eventName" and, when given, "_valueToSum".
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {
    public static final List<Bundle> loggedEvents = new CopyOnWriteArrayList<>();

    /**
     * The context is not used and each call makes a new logger; the SDK's logger is bound to that
     * context.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application, String applicationId) {
        Bundle event = new Bundle();
        event.putString("_appId", applicationId != null ? applicationId : FacebookSdk.getApplicationId());
        log("fb_mobile_activate_app", null, event);
    }

    public void logEvent(String eventName, Bundle parameters) {
        log(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        log(eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle event = parameters != null ? new Bundle(parameters) : new Bundle();
        event.putString("fb_currency", currency.getCurrencyCode());
        log("fb_mobile_purchase", purchaseAmount.doubleValue(), event);
    }

    private static void log(String eventName, Double valueToSum, Bundle parameters) {
        Bundle event = parameters != null ? new Bundle(parameters) : new Bundle();
        event.putString("_eventName", eventName);
        if (valueToSum != null) {
            event.putDouble("_valueToSum", valueToSum);
        }
        loggedEvents.add(event);
    }
}
