// Stand-in for Firebase's instance id result (InstanceIdResult), under the names the SDK calls:
// a() is the push token.
package com.google.firebase.iid;

public final class a_2 {
    private final String mToken;

    a_2(String token) {
        mToken = token;
    }

    public String a() {
        return mToken;
    }
}
