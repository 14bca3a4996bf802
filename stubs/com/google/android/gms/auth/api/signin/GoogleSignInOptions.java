// Stand-in for Google Play services' sign-in options: what a sign-in asks for.
package com.google.android.gms.auth.api.signin;

/**
 * Holds only whether games sign-in is asked for and the server client id, whose presence gives the
 * account an id token.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(true, null);

    final boolean games;
    final String serverClientId;

    GoogleSignInOptions(boolean games, String serverClientId) {
        this.games = games;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private final boolean mGames;
        private String mServerClientId;

        public Builder(GoogleSignInOptions options) {
            mGames = options.games;
            mServerClientId = options.serverClientId;
        }

        public Builder requestIdToken(String serverClientId) {
            mServerClientId = serverClientId;
            return this;
        }

        /** The e-mail address is not handed out by this stand-in. */
        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mGames, mServerClientId);
        }
    }
}
