// Stand-in for Firebase's instance id service (FCM tokens): getInstance() is the instance,
// getInstanceId() the task answering the push token. The token is made from the default app's sender id
// and package name; without a default app the task fails.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import com.google.firebase.FirebaseApp;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        FirebaseApp app = FirebaseApp.defaultApp();
        if (app == null) {
            return Task.forException(new IllegalStateException("Default FirebaseApp is not initialized in this process"));
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((app.getOptions().getGcmSenderId() + ":" + app.packageName()).getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder("fcm:");
            for (int i = 0; i < 16; i++) {
                token.append(String.format("%02x", digest[i]));
            }
            return Task.forResult(new InstanceIdResult(token.toString()));
        } catch (Exception e) {
            return Task.forException(e);
        }
    }
}
