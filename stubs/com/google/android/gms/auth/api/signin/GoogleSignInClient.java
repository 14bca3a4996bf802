// Stand-in for Google Play services' sign-in client. The sign-in screen is an activity result: its
// intent carries the options, and GoogleSignIn.getSignedInAccountFromIntent reads the answer.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra(GoogleSignIn.EXTRA_GAMES, mOptions.games)
                .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, mOptions.serverClientId);
    }

    /** Succeeds for the account that signed in last and has not signed out since. */
    public Task<GoogleSignInAccount> silentSignIn() {
        String email = GoogleSignIn.sSignedInEmail;
        if (email == null) {
            return Task.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_REQUIRED, "Sign in required"));
        }
        return Task.forResult(new GoogleSignInAccount(email, mOptions));
    }

    public Task<Void> signOut() {
        GoogleSignIn.sSignedInEmail = null;
        return Task.forResult(null);
    }
}
