/*
 * Holds the app-wide login session as static state: the active session object with its client
 * secret and token pair, plus a State value guarded by LOCK. setActiveSession and expires are the
 * two transitions. Each one writes the tokens to, or clears them from, shared preferences and
 * TokenManager, sets the state to OPEN or CLOSED, and sends a local broadcast named after that
 * state. restoreSessionByTokenInfo picks between them by whether both tokens are present. The
 * login type is read back from preferences on every getLoginType call.
 */
package com.galvano.platform.account.core;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

import java.io.Serializable;

public class JoypleSession implements Serializable {
	/** Field(s) —————————————————————————————————————————————————————————————— */
	private static final long serialVersionUID = -7873223811928351235L;

	/** Constant(s) ——————————————————————————————————————————————————————————————— */
	private final static String TAG = JoypleUtil.GetClassTagName(JoypleSession.class);

	/** Constant(s, Public) ——————————————————————————————————————————————————————— */
	public static final String SESSION_ACCESS_ACTION = JoypleSession.State.ACCESS.name();
	/**
	 * Broadcast action strings are the names of State constants; for example SESSION_OPEN_ACTION
	 * is "OPEN" and SESSION_REISSUED_ACTION is "TOKEN_REISSUED".
	 */
	public static final String SESSION_OPEN_ACTION = JoypleSession.State.OPEN.name();
	public static final String SESSION_REISSUED_ACTION = JoypleSession.State.TOKEN_REISSUED.name();
	public static final String SESSION_CLOSED_ACTION = JoypleSession.State.CLOSED.name();
	public static final String SESSION_FAILED_ACTION = JoypleSession.State.ACCESS_FAILED.name();

	public enum State {
		ACCESS, ACCESS_FAILED, OPEN, TOKEN_REISSUED, CLOSED, WITHDRAW, JOIN
	}

	/** Receives the session state a screen of the account part ends with. */
	public interface JoypleStatusCallback {
		void callback(JoypleSession session, State state, JoypleException exception);
	}

	/** Field(s, Static) ———————————————————————————————————————— */
	private static JoypleSession activeSession;
	/**
	 * Starts as CLOSED; in this class it is read and written only inside LOCK blocks.
	 */
	private static State sessionState = JoypleSession.State.CLOSED;

	/** Field(s, Static, Final) —————————————————————————————————————————————————— */
	private static final Object LOCK = new Object();

	/** Field(s) ———————————————————————————————————————————————————————————————— */
	private String clientSecret;
	private String accessToken;
	private String refreshToken;

	JoypleSession() {
	}

	JoypleSession(String clientSecret, String accessToken, String refreshToken) {
		this.clientSecret = clientSecret;
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;		
	}

	/**
	 * Clears the player id and closes the state but leaves the tokens, preferences and
	 * activeSession as they are, so restoreSessionByTokenInfo() can reopen the session from the
	 * stored pair.
	 */
	static void expireOnlySessionState() {
		JoypleGameInfoManager.GetInstance().setKakaoPlayerId("");

		synchronized (LOCK) {
			sessionState = State.CLOSED;
		}

		notifySessionChanged(SESSION_CLOSED_ACTION);

		JoypleLogger.i(TAG + "%s", "Session has been expired (Only Session State)");
	}

	/**
	 * Full logout: clears the agreement flags, the stored tokens and TokenManager, then closes the
	 * state. activeSession itself is not reset, so notifySessionChanged still broadcasts CLOSED if
	 * a session was opened earlier.
	 */
	public static void expires() {
		JoypleGameInfoManager.GetInstance().setKakaoPlayerId("");
		JoypleSharedPreferenceManager.setAgreementStatus(JoypleGameInfoManager.GetInstance().getMainContext(), false);
		JoypleSharedPreferenceManager.setAgreementPushMarketing(JoypleGameInfoManager.GetInstance().getMainContext(), false);
		JoypleSharedPreferenceManager.clearTokens(JoypleGameInfoManager.GetInstance().getMainContext());
		TokenManager.getInstance().expiresTokens();

		synchronized (LOCK) {
			sessionState = State.CLOSED;
		}

		notifySessionChanged(SESSION_CLOSED_ACTION);

		JoypleLogger.i(TAG + "%s", "Session has been expired!");
	}

	public static JoypleSession getActiveSession() {
		synchronized (LOCK) {
			// With no session yet, each call returns a new empty session that is not stored, so
			// its getters give null and repeated calls return different objects.
			if(activeSession == null) {
				return new JoypleSession();
			}
			return activeSession;
		}
	}

	public static AuthType getLoginType() {
		return (AuthType.valueOf(JoypleSharedPreferenceManager.getLoginType(JoypleGameInfoManager.GetInstance().getMainContext())));
	}

	public static State getState() {
		synchronized (LOCK) {
			return sessionState;
		}
	}

	static void notifySessionChanged(String action) {
		// No broadcast is sent before any session has been activated or while there is no main
		// context; for example, calling expires() on a fresh start closes the state without
		// sending anything.
		if(activeSession == null || JoypleGameInfoManager.GetInstance().getMainContext() == null) {
			return;
		}

		/** 세션 상태 변경을 로컬 브로드캐스트로 알린다. */
		Intent intent = new Intent(action);
		LocalBroadcastManager.getInstance(JoypleGameInfoManager.GetInstance().getMainContext()).sendBroadcast(intent);
	}

	public static void restoreSessionByTokenInfo() {
		// Restores from the pair saved in preferences; an empty or missing pair expires the
		// session instead.
		restoreSessionByTokenInfo(JoypleSharedPreferenceManager.getAccessToken(JoypleGameInfoManager.GetInstance().getMainContext()), JoypleSharedPreferenceManager
				.getRefreshToken(JoypleGameInfoManager.GetInstance().getMainContext()));
	}

	public static void restoreSessionByTokenInfo(String accessToken, String refreshToken) {
		// Example: accessToken "a" with an empty refreshToken calls expires(), which clears the
		// stored tokens; with both non-empty, a session is built using the game's client secret.
		if(ObjectUtils.isEmpty(accessToken) || ObjectUtils.isEmpty(refreshToken)) {
			expires();
		} else {
			setActiveSession(new JoypleSession(JoypleGameInfoManager.GetInstance().getClientSecret(), accessToken, refreshToken));
		}
	}

	static void setActiveSession(final JoypleSession session) {
		String accessToken = session.getAccessToken();
		String refreshToken = session.getRefreshToken();

		// Preferences and TokenManager are updated before the state turns OPEN, so a receiver of
		// the OPEN broadcast can already read the new tokens.
		JoypleSharedPreferenceManager.setTokens(JoypleGameInfoManager.GetInstance().getMainContext(), accessToken, refreshToken);

		TokenManager.getInstance().setAccessToken(accessToken);
		TokenManager.getInstance().setRefreshToken(refreshToken);

		synchronized (LOCK) {
			activeSession = session;
			sessionState = State.OPEN;
		}

		notifySessionChanged(SESSION_OPEN_ACTION);

		JoypleLogger.i(TAG + "%s", "Session has been active!");
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getClientSecret() {
		return clientSecret;
	}
	
	public String getRefreshToken() {
		return refreshToken;
	}

	public boolean isOpened() {
		synchronized (LOCK) {
			// Checks the static active session and state rather than this instance, so every
			// JoypleSession object, including the empty one from getActiveSession, gives the same
			// answer.
			return (activeSession != null && sessionState == State.OPEN);
		}
	}

	@Override
	public String toString() {
		String clientSecretString = "{client_secret:" + clientSecret;
		String accessTokenString = "accessToken:" + accessToken;
		String refreshTokenString = "refreshToken:" + refreshToken;

		return "{SessionInfo:" + clientSecretString + "," + accessTokenString + "," + refreshTokenString + "}}" + "\n";

	}
}
