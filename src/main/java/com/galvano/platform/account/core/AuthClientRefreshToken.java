/*
 * Restores a login from the access and refresh tokens saved in shared preferences and asks the
 * server to reissue them. authorizeByType first restores the session from the stored pair, starts
 * init and the silent sign-ins of the client for the stored login type, then calls checkAccount.
 * On success it saves the policy agreement flag, shows the policy screen unless the game ignores
 * it, and then calls requestAutoLogin. requestAutoLogin posts to REISSUED_URI, installs the new
 * tokens, broadcasts the reissue and finishes with the profile fetch. Expiry and activity results
 * are also passed on to the client for the stored login type.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.model.JoypleToken;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.account.net.Response;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refresh Token 인증
 */
class AuthClientRefreshToken extends AuthClient {
	/**
	 * Holder idiom: the single instance is built lazily, once, on the first getInstance call.
	 */
	private static final class AuthClientHolder {
		public static final AuthClientRefreshToken instance = new AuthClientRefreshToken();
	}

	private final static String TAG = JoypleUtil.GetClassTagName(AuthClientRefreshToken.class);

	/**
	 * AuthClientRefreshToken 인스턴스를 반환한다.
	 * 
	 * @return AuthClientRefreshToken 인스턴스
	 * 
	 */
	public static AuthClientRefreshToken getInstance() {
		return AuthClientHolder.instance;
	}

	@Override
	public void authExpires() {
		// Runs the base expiry first and then the expiry of the client for the stored login type,
		// so both clients handle the expiry.
		super.authExpires();
		JoypleLogger.d(TAG + "authExpires()");
		AuthClient.getInstance(JoypleSession.getLoginType()).authExpires();
	}

	@Override
	public void authorizeByType(final Activity activity, int loginType, final IJoypleResultCallback<Void> authorizationCallback) {

		/** 1.로컬에서 세션정보 체크 */
		String accessToken = JoypleSharedPreferenceManager.getAccessToken(activity);
		String refreshToken = JoypleSharedPreferenceManager.getRefreshToken(activity);

		// Both tokens are required; a missing one fails with -514 before any session change or
		// network call.
		if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken)) {
			authorizationCallback.onResult(JoypleResult.<Void> GetFailResult(-514, "CLIENT_AUTO_LOGIN_FAIL"));
			return;
		}

		// The stored pair becomes the active session, saved, opened and broadcast as OPEN, before
		// any request is sent.
		JoypleSession.restoreSessionByTokenInfo(accessToken, refreshToken);

		/** 2.토큰 재발급 요청 */
		JoypleLogger.d(TAG + "requestTokenRefresh:%s", JoypleSession.getLoginType());

		/** DeviceUtilsManager 초기화 */
		DeviceUtilsManager.GetInstance().initialize(activity);
		// The login result does not depend on this chain, because checkAccount below is issued
		// from this method, not from this callback; an init failure only skips the two silent
		// sign-ins.
		AuthClient.getInstance(JoypleSession.getLoginType()).init(activity, new IJoypleResultCallback<AuthClient>() {
			@Override
			public void onResult(JoypleResult<AuthClient> initResult) {
				if(!initResult.isSuccess()) {
					return;
				}

				// Both result callbacks are empty, so neither silent sign-in can change what
				// authorizationCallback receives.
				JoypleGooglePlayGame.getInstance().autoLogin(activity, new IJoypleResultCallback<Void>() {
					@Override
					public void onResult(JoypleResult<Void> playGameLoginResult) {

					}
				});

				initResult.getContent().autoIdpLogin(activity, new IJoypleResultCallback<Void>() {
					@Override
					public void onResult(JoypleResult<Void> idpLoginResult) {

					}
				});
			}
		});



		checkAccount(activity, Request.RequestType.AUTHORIZATION, null, new IJoypleResultCallback<JSONObject>() {
			@Override
			public void onResult(JoypleResult<JSONObject> result) {
				if (!result.isSuccess()) {
					handleError(result, authorizationCallback);
					return;
				}

				JSONObject content = result.getContent();
				// Only a policy value of 1 counts as agreed; any other value, or a missing key
				// (optInt yields 0), is stored as not agreed.
				final boolean agreementStatus = 1 == content.optInt("policy");

				JoypleSharedPreferenceManager.setAgreementStatus(activity, agreementStatus);

				// eula 를 표시하지 않아도 되는 경우
				if (JoypleGameInfoManager.GetInstance().isIgnoreEula()) {
					requestAutoLogin(activity, authorizationCallback);
					return;
				}

				// 약관 동의 UI 표시
				JoyplePolicyManager.GetInstance().showSelectPolicyUI(activity, new IJoypleResultCallback<List<JoyplePolicyInfo>>() {
					@Override
					public void onResult(JoypleResult<List<JoyplePolicyInfo>> result) {
						if (!result.isSuccess()) {
							// A failed or cancelled policy UI expires the session restored above
							// and ends the login with -521, carrying the UI's error message.
							doExpiresSession();
							authorizationCallback.onResult(JoypleResult.<Void> GetFailResult(-521,
									result.getErrorMessage()));
							return;
						}
						// The reissue request goes out only after the policy screen reports
						// success.
						requestAutoLogin(activity, authorizationCallback);
					}
				});
			}
		});
	}

	/**
	 * Builds the reissue request from mcc and the market code. When the device id read now differs
	 * from _localJDID and both are non-empty, the old id is sent as old_jdid inside extra_data.
	 * Example: _localJDID "A" and current id "B" give extra_data {"old_jdid":"A"}; if either id is
	 * empty or both are equal, no extra_data is sent.
	 */
	private void requestAutoLogin(final Activity activity, final IJoypleResultCallback<Void> authorizationCallback) {
		Map<String, Object> params = new HashMap<>();

		params.put("mcc", DeviceUtilsManager.GetInstance().getMcc());
		params.put("market", JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(false));
		String jdid = DeviceUtilsManager.getJoypleDeviceId(activity);
		if (!TextUtils.isEmpty(jdid) && !TextUtils.isEmpty(_localJDID) && !jdid.equals(_localJDID)) {
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put("old_jdid", _localJDID);
				params.put("extra_data", jsonData.toString());
			} catch (JSONException e) {
				JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
			}
			JoypleLogger.d(TAG + "extra data = %s", jsonData.toString());
		}
		JoypleAccountAPI.requestAPI(JoypleAccountAPI.getAuthorizationRequest(JoypleAccountAPI.REISSUED_URI, params, new ObjectCallback<JoypleToken>() {
			@Override
			public void onComplete(JoypleToken result, Response response) {

				// The reissued pair replaces the session before the reissue broadcast, so
				// receivers first get OPEN from setActiveSession and then TOKEN_REISSUED; an empty
				// token in the reply expires the session instead, broadcasting CLOSED.
				JoypleSession.restoreSessionByTokenInfo(result.getAccessToken(), result.getRefreshToken());
				JoypleSession.notifySessionChanged(JoypleSession.SESSION_REISSUED_ACTION);

				// Logs only whether each token is empty; the token text itself is shown as
				// <hidden>.
				JoypleLogger.d(TAG + "accessToken:%s", TextUtils.isEmpty(TokenManager.getInstance().getAccessToken()) ? "empty" : "<hidden>");
				JoypleLogger.d(TAG + "refreshToken:%s", TextUtils.isEmpty(TokenManager.getInstance().getRefreshToken()) ? "empty" : "<hidden>");
				// The caller gets the profile step's result, so a successful reissue can still end
				// in failure at this step.
				storeTokenNRequestJoypleProfileInfo(activity, result, new IJoypleResultCallback<Void>() {
					@Override
					public void onResult(JoypleResult<Void> profileResult) {
						authorizationCallback.onResult(profileResult);
					}
				});
			}

			@Override
			public void onError(Response response) {
				handleException(response, authorizationCallback);
			}
		}));
	}

	@Override
	public void autoIdpLogin(Activity activity, final IJoypleResultCallback<Void> authorizationCallback) {
		authorizationCallback.onResult(JoypleResult.<Void> GetSuccessResult());
	}

	@Override
	protected Map<String, Object> getAcountInfo() {

		// Empty map: this client sends no account fields of its own.
		return new HashMap<>();
	}

	@Override
	protected AuthType getAuthType() {
		return AuthType.REFRESH_TOKEN;
	}

	@Override
	protected String getEmail() {
		return "";
	}

	@Override
	protected String getPwd() {
		return "";
	}

	@Override
	public String getToken() {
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
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		super.onActivityResult(activity, requestCode, resultCode, data);

		// After the base handling, the activity result is forwarded to the client for the stored
		// login type.
		AuthClient.getInstance(JoypleSession.getLoginType()).onActivityResult(activity, requestCode, resultCode, data);
	}

	@Override
	public void setExtraData(Bundle extraData) {

	}
}
