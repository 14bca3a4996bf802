/*
 * Authorizes with an access token and a player id handed in through setExtraData rather than
 * through an interactive sign-in, so the singleton's two fields must be filled before
 * authorizeByType runs. init clears both fields, setExtraData reads them from a Bundle, and
 * getAcountInfo and getToken expose them to the shared joypleAuthorize flow. When that flow
 * reports its result, the player id is published to JoypleGameInfoManager only on success and
 * reset to an empty string otherwise. The interactive sign-in, linking and link-by-token calls
 * answer -500 at once.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.os.Bundle;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 카카오 인증
 */
public class AuthClientKakao extends AuthClient {
	/**
	 * Holder idiom: the nested class is loaded, and the single instance built, on the first
	 * getInstance call, with JVM class initialization making that construction happen once even
	 * across threads.
	 */
	private static final class AuthClientHolder {
		public static final AuthClientKakao instance = new AuthClientKakao();
	}

	private final static String TAG = JoypleUtil.GetClassTagName(AuthClientKakao.class);

	private String _kakaoAccessToken = "";
	private String _kakaoPlayId = "";

	/**
	 * AuthClientKakao 인스턴스를 반환한다.
	 * 
	 * @return AuthClientKakao 인스턴스
	 * 
	 */
	public static AuthClientKakao getInstance() {
		return AuthClientHolder.instance;
	}

	@Override
	public void authorizeByType(Activity activity, int loginType, final IJoypleResultCallback<Void> authorizationCallback) {

		// The shared player id is updated before the caller's callback fires, so the caller
		// already sees the new value, or an empty string on failure.
		joypleAuthorize(activity, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> accountResult) {
				if(!accountResult.isSuccess()) {
					JoypleGameInfoManager.GetInstance().setKakaoPlayerId("");
				} else {
					JoypleGameInfoManager.GetInstance().setKakaoPlayerId(_kakaoPlayId);
				}
				authorizationCallback.onResult(accountResult);
			}
		});

	}

	@Override
	public void autoIdpLogin(Activity activity, final IJoypleResultCallback<Void> authorizationCallback) {
		authorizationCallback.onResult(JoypleResult.<Void> GetSuccessResult());
	}

	@Override
	protected Map<String, Object> getAcountInfo() {
		Map<String, Object> accountInfo = new HashMap<>();
		// The map carries the login type code, the access token as sns_access_token and the player
		// id as uid; both strings stay empty until setExtraData supplies them.
		accountInfo.put("login_type", getAuthType().getLoginType());
		accountInfo.put("sns_access_token", _kakaoAccessToken);
		accountInfo.put("uid", _kakaoPlayId);
		return accountInfo;
	}

	@Override
	protected AuthType getAuthType() {
		return AuthType.KAKAO;
	}

	@Override
	protected String getEmail() {
		return null;
	}

	@Override
	protected String getPwd() {
		return null;
	}
	
	@Override
	protected String getToken() {
		return _kakaoAccessToken;
	}

	@Override
	public void idpLogin(Activity activity, IJoypleResultCallback<Void> authorizationCallback) {
		authorizationCallback.onResult(JoypleResult.GetFailResult(-500, "Not Supported API"));
	}

	@Override
	public void init(Activity activity, IJoypleResultCallback<AuthClient> initCallback) {
		// Resetting both fields means values from an earlier setExtraData do not survive a
		// re-init, so setExtraData has to be called again after init.
		_kakaoAccessToken = "";
		_kakaoPlayId = "";

		initCallback.onResult(JoypleResult.GetSuccessResult(getInstance()));
	}

	@Override
	public void linkService(Activity activity, IJoypleResultCallback<Void> authorizationCallback) {
		authorizationCallback.onResult(JoypleResult.GetFailResult(-500, "Not Supported API"));
	}

	@Override
	public void linkServiceBySnsToken(Activity activity, String snsToken, IJoypleResultCallback<Void> authorizationCallback) {
		authorizationCallback.onResult(JoypleResult.GetFailResult(-500, "Not Supported API"));
	}

	@Override
	protected void notifySessionStatus() {
		// Persists AuthType.KAKAO as the stored login type in the main context's preferences,
		// which is what JoypleSession.getLoginType later reads back.
		JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().getMainContext(), getAuthType());
	}

	@Override
	public void setExtraData(Bundle extraData) {
		// Missing keys fall back to empty strings, so the fields never become null through this
		// path; a null Bundle would throw here.
		_kakaoAccessToken = extraData.getString("sns_access_token", "");
		_kakaoPlayId = extraData.getString("kakao_player_id", "");
	}
}
