package com.galvano.platform.account.core;

/**
 * Holds the client secret and the session's token pair in memory; JoypleSession fills and clears
 * the tokens.
 */
public class TokenManager {
    /** A receiver of the session's token changes; none is registered in this SDK. */
    public interface TokenListener {
    }

    private static final class TokenManagerHolder {
        static final TokenManager INSTANCE = new TokenManager();
    }

    public static TokenManager getInstance() {
        return TokenManagerHolder.INSTANCE;
    }

    private String mClientSecret;
    private String mAccessToken;
    private String mRefreshToken;
    private TokenListener mTokenListener;

    public void setClientSecret(String clientSecret) {
        mClientSecret = clientSecret;
    }

    public String getClientSecret() {
        return mClientSecret;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }

    public void expiresTokens() {
        mAccessToken = null;
        mRefreshToken = null;
    }

    public TokenListener getTokenListener() {
        return mTokenListener;
    }
}
