/*
 * Reissues tokens from the server with no extra parameters and installs the reply as the active
 * session, reporting either plain success or the handled error. Unlike the refresh-token path, it
 * reads nothing from local storage, shows no policy screen, sends no reissue broadcast of its own
 * and fetches no profile. The other sign-in and link entry points answer -500, while init and
 * autoIdpLogin succeed at once without doing any work.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.os.Bundle;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.exception.JoypleRuntimeException;
import com.galvano.platform.account.model.JoypleToken;
import com.galvano.platform.account.net.Response;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * API 재요청 인증
 */
final class AuthClientRetryAPI extends AuthClient {
	/**
	 * Holder idiom: the single instance is built lazily, once, on the first getInstance call.
	 */
	private static final class AuthClientHolder {
		public static final AuthClientRetryAPI instance = new AuthClientRetryAPI();
	}

	private final static String TAG = JoypleUtil.GetClassTagName(AuthClientRetryAPI.class);

	/**
	 * AuthClientRetryAPI 인스턴스를 반환한다.
	 * 
	 * @return AuthClientRetryAPI 인스턴스
	 * 
	 */
	public static AuthClientRetryAPI getInstance() {
		return AuthClientHolder.instance;
	}

	@Override
	public void authorizeByType(Activity activity, int loginType, final IJoypleResultCallback<Void> authorizationCallback) {
		// A null callback fails fast with JoypleRuntimeException before any request, since both
		// outcomes below report through it.
		if (authorizationCallback == null) {
			throw new JoypleRuntimeException("Unable authorize: authorizationCallback is NULL.");
		}
		JoypleAccountAPI.requestAPI(JoypleAccountAPI.getAuthorizationRequest(JoypleAccountAPI.REISSUED_URI, null, new ObjectCallback<JoypleToken>() {
			@Override
			public void onComplete(JoypleToken result, Response response) {
				// If either returned token is empty, this expires the session instead of opening
				// it; success is reported in both cases.
				JoypleSession.restoreSessionByTokenInfo(result.getAccessToken(), result.getRefreshToken());
				authorizationCallback.onResult(JoypleResult.<Void> GetSuccessResult());
			}

			@Override
			public void onError(Response response) {
				handleException(response, authorizationCallback);
			}
		}));
	}

	@Override
	public void autoIdpLogin(Activity activity, final IJoypleResultCallback<Void> authorizationCallback) {
		// This path has no silent sign-in step, so it reports success immediately.
		authorizationCallback.onResult(JoypleResult.<Void> GetSuccessResult());
	}

	@Override
	protected Map<String, Object> getAcountInfo() {

		return new HashMap<>();
	}

	@Override
	protected AuthType getAuthType() {
		return AuthType.RETRY_API;
	}

	@Override
	protected String getEmail() {
		// Email and password come back as empty strings, while getToken below returns null.
		return "";
	}

	@Override
	protected String getPwd() {
		return "";
	}

	@Override
	protected String getToken() {
		return null;
	}

	@Override
	public void idpLogin(Activity activity, IJoypleResultCallback<Void> authorizationCallback) {
		authorizationCallback.onResult(JoypleResult.GetFailResult(-500, "Not Supported API"));
	}

	@Override
	public void init(Activity activity, IJoypleResultCallback<AuthClient> initCallback) {
		// No setup is needed; the singleton is returned at once.
		initCallback.onResult(JoypleResult.<AuthClient> GetSuccessResult(getInstance()));
	}

	@Override
	public void linkService(Activity activity, IJoypleResultCallback<Void> authorizationCallback) {
		authorizationCallback.onResult(JoypleResult.GetFailResult(-500, "Not Supported API"));
	}

	@Override
	public void linkServiceBySnsToken(Activity activity, String gameServiceToken, IJoypleResultCallback<Void> authorizationCallback) {
		authorizationCallback.onResult(JoypleResult.GetFailResult(-500, "Not Supported API"));
	}

	@Override
	protected void notifySessionStatus() {
	}

	@Override
	public void setExtraData(Bundle extraData) {

	}
}
