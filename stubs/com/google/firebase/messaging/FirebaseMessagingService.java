// Stand-in for Firebase Cloud Messaging's service base class, which the app extends and declares for
// com.google.firebase.MESSAGING_EVENT. deliverMessage and deliverNewToken play FCM's part on the
// device: they hand a message's data or a new token to the service that the app declares.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;
import java.util.Map;

public abstract class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** False when the app declares no messaging service. */
    public static boolean deliverMessage(Context context, Map<String, String> data) {
        FirebaseMessagingService service = declaredService(context);
        if (service != null) {
            service.onMessageReceived(new RemoteMessage(data));
        }
        return service != null;
    }

    /** False when the app declares no messaging service. */
    public static boolean deliverNewToken(Context context, String token) {
        FirebaseMessagingService service = declaredService(context);
        if (service != null) {
            service.onNewToken(token);
        }
        return service != null;
    }

    private static FirebaseMessagingService declaredService(Context context) {
        Intent intent = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            return null;
        }
        try {
            FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(services.get(0).serviceInfo.name)
                    .getDeclaredConstructor().newInstance();
            service.attachBaseContext(context.getApplicationContext());
            return service;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
