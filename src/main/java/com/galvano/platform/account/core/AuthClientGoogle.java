/*
 * Signs a user in with a Google account and then with the account server, using one lazily created
 * instance. idpLogin runs init, which clears the cached token and starts the Google service, and
 * then the Google sign-in, which caches the ID token in mGoogleAccessToken. Both authorizeByType
 * and linkService start with idpLogin. authorizeByType then sends the account map from
 * getAcountInfo to checkAccount, stores the policy agreement flag from the reply, shows the policy
 * screen unless the EULA is ignored, and ends with joypleAuthorize. linkService hands the same map
 * to thirdPartyAccountLink instead.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.os.Bundle;

import com.galvano.platform.account.net.Request;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.idp.google.JoypleGoogleService;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AuthClientGoogle extends AuthClient{
    private static final String TAG = JoypleUtil.GetClassTagName(AuthClientGoogle.class);
    /**
     * Fallback token for getToken. init empties it, and it is filled after a successful Google
     * sign-in or by setExtraData.
     */
    private String mGoogleAccessToken = "";

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static final class AuthClientHolder {
        public static final AuthClientGoogle instance = new AuthClientGoogle();
    }

    public static AuthClientGoogle getInstance() {
        return AuthClientHolder.instance;
    }

    @Override
    public void authExpires() {
        JoypleLogger.d(TAG + "authExpires()");

        JoypleGoogleService.getInstance().expires();
    }

    @Override
    protected AuthType getAuthType() {
        return AuthType.GOOGLE;
    }

    /**
     * A Google login carries no email or password, so both getters return empty strings rather
     * than null.
     */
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
        // The token the Google service reports now takes priority; only when it is empty does the
        // cached value from sign-in or setExtraData get used.
        String token = JoypleGoogleService.getInstance().getIdToken();
        return ObjectUtils.isEmpty(token) ? mGoogleAccessToken : token;
    }

    @Override
    public void authorizeByType(final Activity activity, int serviceCode, final IJoypleResultCallback<Void> callback) {
        JoypleLogger.d(TAG + "thidPartyLogin(Google)!! ");

        // Stores the caller's service code in the inherited field. linkService overwrites the same
        // field with 3, so on this shared instance the most recent call wins.
        _serviceType = serviceCode;

        idpLogin(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                // 구글 계정 인증을 실패한 경우
                if (!result.isSuccess()) {
                    // A Google sign-in failure is passed through unchanged, so the caller sees the
                    // Google service's own error code and message.
                    callback.onResult(result);
                    return;
                }

                // getAcountInfo is evaluated only after idpLogin succeeded, so the id and token it
                // sends come from the new sign-in.
                checkAccount(activity, Request.RequestType.COMMON, getAcountInfo(), new IJoypleResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> result) {
                        if (!result.isSuccess()) {
                            handleError(result, callback);
                            return;
                        }

                        JSONObject json = result.getContent();
                        // optInt returns 0 for a missing key, so the user counts as agreed only
                        // when "policy" is exactly 1.
                        boolean isAgreement = json.optInt("policy") == 1;
                        JoypleSharedPreferenceManager.setAgreementStatus(activity, isAgreement);

                        // 약관동의 화면 체크및 완료시 로직 수행
                        if (JoypleGameInfoManager.GetInstance().isIgnoreEula() == true) {
                            joypleAuthorize(activity, callback);
                        } else {
                            JoyplePolicyManager.GetInstance().showSelectPolicyUI(activity, new IJoypleResultCallback<List<JoyplePolicyInfo>>() {
                                @Override
                                public void onResult(JoypleResult<List<JoyplePolicyInfo>> result) {
                                    // 약관동의를 실패한 경우
                                    if (!result.isSuccess()) {
                                        // If the policy screen fails, the session is ended and the
                                        // caller gets -521 with the screen's error message.
                                        doExpiresSession();
                                        callback.onResult(JoypleResult.GetFailResult(-521, result.getErrorMessage()));
                                        return;
                                    }

                                    // 최종 인증
                                    joypleAuthorize(activity, callback);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    protected Map<String, Object> getAcountInfo() {
        Map<String, Object> accountInfo = new HashMap<>();
        // The server receives the login type, the Google user id, and whichever token getToken
        // picks.
        accountInfo.put("login_type", getAuthType().getLoginType());
        accountInfo.put("id", JoypleGoogleService.getInstance().getUserId());
        accountInfo.put("sns_access_token", getToken());

        return accountInfo;
    }

    @Override
    public void autoIdpLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        // Auto-login is left entirely to the Google service, which reports to the callback
        // directly.
        JoypleGoogleService.getInstance().googleAutoLogin(activity, callback);
    }

    @Override
    public void idpLogin(final Activity activity, final IJoypleResultCallback<Void> callback) {
        // 구글 계정 인증
        init(activity, new IJoypleResultCallback<AuthClient>() {
            @Override
            public void onResult(JoypleResult<AuthClient> result) {
                // 초기화에 실패한 경우
                if (!result.isSuccess()) {
                    // Builds a new fail result with the same code and message, because the init
                    // result is typed for AuthClient and the callback expects Void.
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                JoypleGoogleService.getInstance().goolgeLogin(activity, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        // 구글 계정 인증을 실패한 경우
                        if (!result.isSuccess()) {
                            callback.onResult(result);
                            return;
                        }

                        // 구글 계정 토큰 임시 저장
                        mGoogleAccessToken = JoypleGoogleService.getInstance().getIdToken();

                        callback.onResult(JoypleResult.GetSuccessResult());
                    }
                });
            }
        });
    }

    @Override
    public void init(Activity activity, final IJoypleResultCallback<AuthClient> callback) {
        // 구글 SDK 초기화
        mGoogleAccessToken = "";

        JoypleGoogleService.getInstance().init(activity, (JoypleResult<Void> result) -> {
            if (callback != null) {
                // Status becomes 1 on success and 0 otherwise, and the content is always the
                // singleton. The error fields are copied even when the init succeeded.
                JoypleResult<AuthClient> resultCallback = new JoypleResult.Builder<AuthClient>()
                        .status(result.isSuccess() ? 1 : 0)
                        .content(getInstance())
                        .error(result.getErrorCode(), result.getErrorMessage())
                        .build();

                callback.onResult(resultCallback);
            }
        });
    }

    @Override
    public void linkService(final Activity activity, final IJoypleResultCallback<Void> callback) {
        // 연동한 서비스 타입 저장
        _serviceType = 3;

        idpLogin(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                // 구글 계정 인증을 실패한 경우
                if (!result.isSuccess()) {
                    callback.onResult(result);
                    return;
                }

                thirdPartyAccountLink(activity, getAcountInfo(), new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {

                        // The link result is passed to the caller unchanged.
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * Always fails with -500, because token-based linking is not offered for Google.
     */
    @Override
    public void linkServiceBySnsToken(final Activity activity, String snsToken, IJoypleResultCallback<Void> callback) {
        // 해당 기능없음
        callback.onResult(JoypleResult.GetFailResult(-500, "Not Supported API"));
    }

    /**
     * The login type is saved against the game's main context, not against the calling activity.
     */
    @Override
    protected void notifySessionStatus() {
        // SharedPreference에 정보 저장
        JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().getMainContext(), getAuthType());
    }

    @Override
    public void setExtraData(Bundle extras) {
        // A missing "sns_access_token" key leaves an empty token, so getToken then depends on the
        // Google service alone.
        mGoogleAccessToken = extras.getString("sns_access_token", "");
    }
}
