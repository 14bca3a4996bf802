// Stand-in for the GoPlay (VTC) SDK. Its login screen is not rebuilt: after manualLogin the SDK
// broadcasts (locally, on the main thread) a session for the user name in the system property
// "goplay.account" (set by the example or a test), a cancel when none is given, or an error when
// the SDK was initialised without a client id.
package com.goplay.gamesdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.goplay.gamesdk.models.GoPlaySession;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoPlaySDK {
    public static final String ACCOUNT_PROPERTY = "goplay.account";
    static final String ACTION_LOGIN_SUCCESS = "com.scoin.login.success";
    static final String ACTION_LOGIN_ERROR = "com.scoin.login.error";
    static final String ACTION_LOGIN_CANCEL = "com.scoin.login.cancel";
    static final String ACTION_LOGOUT_SUCCESS = "com.scoin.logout.success";
    static final String EXTRA_SESSION = "session";
    static final String EXTRA_MESSAGE = "message";

    private static final GoPlaySDK INSTANCE = new GoPlaySDK();

    private Context mContext;
    private String mClientId;

    public static GoPlaySDK getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, boolean debug, String clientId, String clientSecret) {
        mContext = activity.getApplicationContext();
        mClientId = clientId;
    }

    public void manualLogin() {
        Intent answer;
        String userName = System.getProperty(ACCOUNT_PROPERTY);
        if (TextUtils.isEmpty(mClientId)) {
            answer = new Intent(ACTION_LOGIN_ERROR).putExtra(EXTRA_MESSAGE, "GoPlay SDK has no client id");
        } else if (TextUtils.isEmpty(userName)) {
            answer = new Intent(ACTION_LOGIN_CANCEL);
        } else {
            GoPlaySession session = new GoPlaySession();
            session.userName = userName;
            session.userId = UUID.nameUUIDFromBytes(userName.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & 0xFFFFFFFFL;
            session.accessToken = Base64.encodeToString((mClientId + ":" + session.userId + ":" + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            answer = new Intent(ACTION_LOGIN_SUCCESS).putExtra(EXTRA_SESSION, session);
        }
        broadcast(answer);
    }

    public void logout(boolean showDialog) {
        broadcast(new Intent(ACTION_LOGOUT_SUCCESS));
    }

    private void broadcast(final Intent intent) {
        final Context context = mContext;
        new Handler(Looper.getMainLooper()).post(() -> LocalBroadcastManager.getInstance(context).sendBroadcast(intent));
    }
}
