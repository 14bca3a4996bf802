// Stand-in for the Facebook SDK's access token of the logged-in user (kept for the process).
package com.facebook;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private static volatile AccessToken sCurrent;

    private final String mToken;
    private final String mUserId;
    private final Set<String> mPermissions;
    private final Date mExpires;
    final String email;

    public AccessToken(String token, String userId, Collection<String> permissions, Date expires, String email) {
        mToken = token;
        mUserId = userId;
        mPermissions = new HashSet<>(permissions);
        mExpires = expires;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    /**
     * This stub only keeps the token in memory, whereas the Facebook SDK also caches it to disk
     * and broadcasts the change.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }

    public boolean isExpired() {
        return new Date().after(mExpires);
    }
}
