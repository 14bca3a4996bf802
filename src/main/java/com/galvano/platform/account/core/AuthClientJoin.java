/*
 * Registers a new email account instead of signing in to an existing one. setExtraData must supply
 * "email" and "pw" before authorizeByType, because requestJoypleJoin sends them to JOIN_URI, after
 * the policy screen unless the EULA is ignored. On success it sets the already-logged-in flag,
 * then stores the returned token and fetches the profile through
 * storeTokenNRequestJoypleProfileInfo. If that step fails, the session is expired.
 * notifySessionStatus saves the login type and email for the next login screen.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.os.Bundle;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.exception.type.JoypleExceptionType;
import com.galvano.platform.account.model.JoypleToken;
import com.galvano.platform.account.model.common.JoypleAPIError;
import com.galvano.platform.account.net.Response;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AuthClientJoin extends AuthClient {
    private static final String TAG = JoypleUtil.GetClassTagName(AuthClientJoin.class);

    /**
     * Defaults to empty strings, so the join request never sends null credentials even if
     * setExtraData was never called.
     */
    private String mEmail = "";
    private String mPwd = "";

    private static final class AuthClientHolder {
        public static final AuthClientJoin instance = new AuthClientJoin();
    }

    public static AuthClientJoin getInstance() {
        return AuthClientHolder.instance;
    }

    @Override
    protected AuthType getAuthType() {
        return AuthType.EMAIL;
    }

    @Override
    protected String getEmail() {
        return mEmail;
    }

    @Override
    protected String getPwd() {
        return mPwd;
    }

    @Override
    public String getToken() {
        // Returns null, not the empty string that the guest client returns.
        return null;
    }

    @Override
    public void authorizeByType(final Activity activity, int serviceType, final IJoypleResultCallback<Void> authorizationCallback) {
        // No server check comes before registration, so this path never sets the stored agreement
        // flag.
        if(JoypleGameInfoManager.GetInstance().isIgnoreEula() == true) {
            requestJoypleJoin(activity, authorizationCallback);
        } else {
            JoyplePolicyManager.GetInstance().showSelectPolicyUI(activity, new IJoypleResultCallback<List<JoyplePolicyInfo>>() {
                @Override
                public void onResult(JoypleResult<List<JoyplePolicyInfo>> result) {
                    // 약관동의를 실패한 경우
                    if (!result.isSuccess()) {
                        // A failed policy screen ends the session and reports -521, and no join
                        // request is sent.
                        doExpiresSession();
                        authorizationCallback.onResult(JoypleResult.GetFailResult(-521, result.getErrorMessage()));
                        return;
                    }

                    // 최종 인증
                    requestJoypleJoin(activity, authorizationCallback);
                }
            });
        }
    }

    @Override
    public void autoIdpLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    protected Map<String, Object> getAcountInfo() {
        // Returns an empty map because requestJoypleJoin builds its own parameters.
        return new HashMap<>();
    }

    @Override
    public void idpLogin(final Activity activity, IJoypleResultCallback<Void> callback) {
        callback.onResult(JoypleResult.GetFailResult(-500, "Not Supported API"));
    }

    @Override
    public void init(Activity activity, final IJoypleResultCallback<AuthClient> callback) {
        // init leaves the credentials alone, so setExtraData works whether it runs before or after
        // init.
        if (callback != null) {
            callback.onResult(JoypleResult.GetSuccessResult(getInstance()));
        }
    }

    @Override
    public void linkService(Activity activity, IJoypleResultCallback<Void> callback) {
        callback.onResult(JoypleResult.GetFailResult(-500, "Not Supported API"));
    }

    @Override
    public void linkServiceBySnsToken(final Activity activity, String snsToken, IJoypleResultCallback<Void> callback) {
        // 해당 기능없음
        callback.onResult(JoypleResult.GetFailResult(-500, "Not Supported API"));
    }

    @Override
    public void setExtraData(Bundle extras) {
        // A missing key gives an empty string, because of the Bundle default.
        mEmail = extras.getString("email", "");
        mPwd = extras.getString("pw", "");
    }

    @Override
    protected void notifySessionStatus() {
        // SharedPreference에 정보 저장
        JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().getMainContext(), getAuthType());
        // The next login screen's email box starts with it.
        JoypleSharedPreferenceManager.setLoginEmail(JoypleGameInfoManager.GetInstance().getMainContext(), mEmail);
    }

    private void requestJoypleJoin(final Activity activity, final IJoypleResultCallback<Void> authorizationCallback) {
        // The parameters are read when the request is made, so they use the credentials set most
        // recently.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mcc", DeviceUtilsManager.GetInstance().getMcc());
        params.put("email", mEmail);
        params.put("pw", mPwd);
        params.put("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage());
        params.put("device_collect_state", 1);
        params.put("market", JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(false));

        JoypleAccountAPI.requestAPI(JoypleAccountAPI.getAuthorizationRequest(JoypleAccountAPI.JOIN_URI, params, new ObjectCallback<JoypleToken>() {

            @Override
            public void onComplete(final JoypleToken joypleToken, Response response) {
                // The flag is set before the profile step, and this method does not clear it if
                // that step fails.
                JoypleSharedPreferenceManager.setAlreadyLoginStatus(activity, true);
                storeTokenNRequestJoypleProfileInfo(activity, joypleToken, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        if (!result.isSuccess()) {
                            //실패시 해당 토큰에 대하여 제거를 수행
                            doExpiresSession();
                        }

                        authorizationCallback.onResult(result);
                    }
                });
            }

            @Override
            public void onError(Response response) {
                JoypleAPIError apiError = response.getAPIError();
                JoypleException exception = response.getException();

                // When the response carries no API error, a BAD_REQUEST template is used so that
                // the exception always has one attached.
                if (apiError == null) {
                    apiError = JoypleException.getApiErrorTemplateJoypleObject(JoypleExceptionType.BAD_REQUEST);
                }

                exception.setAPIError(apiError);

                // The code and message are read from the exception after the API error has been
                // attached to it.
                authorizationCallback.onResult(JoypleResult.GetFailResult(exception.getErrorCode(), exception.getMessage()));
            }
        }));
    }
}
