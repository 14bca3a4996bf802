// Stand-in for the Facebook SDK's login. The login screen is an activity result (request code
// LOGIN_REQUEST_CODE) that the game forwards to the callback manager; the account it logs in is
// the e-mail address in the system property "facebook.account" (set by the example or a test).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    public static final String ACCOUNT_PROPERTY = "facebook.account";
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final int LOGIN_REQUEST_CODE = 64206;

    private static final LoginManager INSTANCE = new LoginManager();

    private List<String> mRequestedPermissions = new ArrayList<>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
                return;
            }
            String email = System.getProperty(ACCOUNT_PROPERTY);
            if (TextUtils.isEmpty(email)) {
                callback.onError(new FacebookException("No Facebook account to log in"));
                return;
            }
            // The user id is a number derived from the e-mail address, so the same address always
            // logs in as the same user; the SDK gets the id from Facebook's servers.
            String userId = Long.toString(UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).getLeastSignificantBits() & Long.MAX_VALUE);
            String token = "EAA" + Base64.encodeToString((FacebookSdk.getApplicationId() + ":" + userId + ":" + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            // Every requested permission counts as granted and the token lasts 60 days from login;
            // with the SDK the user may decline permissions.
            AccessToken accessToken = new AccessToken(token, userId, mRequestedPermissions,
                    new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)), email);
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        mRequestedPermissions = new ArrayList<>(permissions);
        activity.startActivityForResult(new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions)), LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
