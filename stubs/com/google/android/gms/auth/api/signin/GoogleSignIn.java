// Stand-in for Google Play services' sign-in entry point. The account the sign-in screen picks is
// the e-mail address in the system property "gms.account" (set by the example or a test); a screen
// closed without a result intent is a cancel.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final String ACCOUNT_PROPERTY = "gms.account";
    static final String EXTRA_GAMES = "games";
    static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";

    /** The e-mail address of the account signed in on this device, null when signed out. */
    static volatile String sSignedInEmail;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !GoogleSignInClient.ACTION_SIGN_IN.equals(data.getAction())) {
            return Task.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "Sign in cancelled"));
        }
        String email = System.getProperty(ACCOUNT_PROPERTY);
        if (TextUtils.isEmpty(email)) {
            return Task.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_FAILED, "No account on the device"));
        }
        GoogleSignInOptions options = new GoogleSignInOptions(data.getBooleanExtra(EXTRA_GAMES, false), data.getStringExtra(EXTRA_SERVER_CLIENT_ID));
        sSignedInEmail = email;
        return Task.forResult(new GoogleSignInAccount(email, options));
    }
}
