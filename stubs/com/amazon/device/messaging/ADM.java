// Stand-in for Amazon Device Messaging's client (a proprietary jar, not served here). It is supported
// on a device whose manufacturer is Amazon. startRegister makes the app's registration id from its
// package name and the device's Android id, keeps it, and hands it to the app's ADM receiver (the one
// declared for ADM's intents with the app's package as category) as ADM does; deliverMessage plays
// ADM's part for an arriving message.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class ADM {
    public static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";

    private final Context mContext;

    public ADM(Context context) {
        mContext = context.getApplicationContext();
    }

    public boolean isSupported() {
        return "Amazon".equals(Build.MANUFACTURER);
    }

    /** Null until startRegister has registered the app. */
    public String getRegistrationId() {
        return preferences().getString(EXTRA_REGISTRATION_ID, null);
    }

    public void startRegister() {
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String registrationId = "amzn1.adm-registration.v3." + UUID.nameUUIDFromBytes(
                (mContext.getPackageName() + ":" + androidId).getBytes(StandardCharsets.UTF_8));
        preferences().edit().putString(EXTRA_REGISTRATION_ID, registrationId).apply();
        Bundle extras = new Bundle();
        extras.putString(EXTRA_REGISTRATION_ID, registrationId);
        deliver(mContext, ACTION_REGISTRATION, extras);
    }

    public static void deliverMessage(Context context, Bundle data) {
        deliver(context, ACTION_RECEIVE, data);
    }

    private static void deliver(Context context, String action, Bundle extras) {
        Intent intent = new Intent(action).addCategory(context.getPackageName()).setPackage(context.getPackageName()).putExtras(extras);
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                        .onReceive(context.getApplicationContext(), intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private SharedPreferences preferences() {
        return mContext.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
    }
}
