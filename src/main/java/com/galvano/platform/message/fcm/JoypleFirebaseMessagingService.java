/*
 * Bridges Firebase Cloud Messaging callbacks into the SDK. A refreshed token goes to whatever
 * registration receiver JoypleMessageImpl currently holds. Each incoming message's data map is
 * copied into a Bundle and handed to the shared notification handler as a JoyplePushMessage.
 */
package com.galvano.platform.message.fcm;

import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galvano.platform.message.JoypleMessageImpl;
import com.galvano.platform.message.internal.JoypleNotificationHandler;
import com.galvano.platform.message.internal.RegistrationResultReceiver;
import com.galvano.platform.message.model.JoyplePushMessage;

import java.util.Map;

/**
 * The service declared for com.google.firebase.MESSAGING_EVENT: a new FCM token goes to the SDK's
 * registration receiver, a message's data to the notification handler.
 */
public class JoypleFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // When no receiver is set, this method does not forward the new token anywhere.
        RegistrationResultReceiver receiver = JoypleMessageImpl.GetInstance().GetReceiver();
        if (receiver != null) {
            receiver.sendRegistrationID(token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data payload is copied, and every key and value stays a String.
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        JoypleNotificationHandler.GetInstance().onReceive(this, new JoyplePushMessage(this, bundle));
    }
}
