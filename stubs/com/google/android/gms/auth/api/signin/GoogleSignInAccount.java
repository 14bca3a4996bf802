// Stand-in for Google Play services' signed-in account. The id is made from the e-mail address;
// the id token, made only when a server client id was asked for, is the base64url of
// {"aud": server client id, "sub": id, "email": e-mail}.
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInAccount {
    private final String mId;
    private final String mIdToken;

    GoogleSignInAccount(String email, GoogleSignInOptions options) {
        mId = Long.toString(UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
        String token = null;
        if (options.serverClientId != null) {
            try {
                String claims = new JSONObject().put("aud", options.serverClientId).put("sub", mId).put("email", email).toString();
                token = Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        mIdToken = token;
    }

    public String getId() {
        return mId;
    }

    public String getIdToken() {
        return mIdToken;
    }
}
