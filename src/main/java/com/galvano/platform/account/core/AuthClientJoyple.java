/*
 * Signs in to an existing email account. setExtraData supplies "email" and "pw", and
 * authorizeByType sends getAcountInfo to checkAccount. From the reply it reads game_exists,
 * password_match and policy in that order, failing with -100 or -101 as needed. Otherwise it
 * stores the agreement flag, shows the policy screen unless the EULA is ignored, and ends with
 * joypleAuthorize. Because init clears the credentials, setExtraData has to come after init.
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
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class AuthClientJoyple extends AuthClient {
    private static final String TAG = JoypleUtil.GetClassTagName(AuthClientJoyple.class);

    /**
     * These stay null until init or setExtraData runs; before that, getAcountInfo would put null
     * values into the map.
     */
    private String mEmail;
    private String mPwd;

    private static final class AuthClientHolder {
        public static final AuthClientJoyple instance = new AuthClientJoyple();
    }

    public static AuthClientJoyple getInstance() {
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
        return null;
    }

    @Override
    public void authorizeByType(final Activity activity, int serviceType, final IJoypleResultCallback<Void> callback) {
        // There is no identity-provider step: the credentials go straight to the server check.
        checkAccount(activity, Request.RequestType.COMMON, getAcountInfo(), new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    handleError(result, callback);
                    return;
                }

                JSONObject json = result.getContent();
                // A missing key reads as 0, meaning unregistered. Any non-zero value counts as
                // registered, so 2 passes as well as 1.
                boolean isRegisterd = json.optInt("game_exists") != 0;

                // 가입하지 않은 유저인 경우
                if (!isRegisterd) {
                    callback.onResult(JoypleResult.GetFailResult(-100, "UNREGISTERD_USER"));
                    return;
                }

                // The password is checked only after registration is confirmed, so an unknown user
                // always gets -100, whatever the password.
                boolean isMatchedPwd = json.optInt("password_match") != 0;

                // 가입한 유저의 경우 패스워드 매칭 체크
                if (!isMatchedPwd) {
                    callback.onResult(JoypleResult.GetFailResult(-101, "WRONG_PWD"));
                    return;
                }

                // Only a "policy" value of exactly 1 counts as agreed; a missing key or any other
                // value stores false.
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
                                // A failed policy screen ends the session and reports -521 with
                                // the screen's message.
                                doExpiresSession();
                                callback.onResult(JoypleResult.GetFailResult(-521, result.getErrorMessage()));
                                return;
                            }

                            joypleAuthorize(activity, callback);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void autoIdpLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    protected Map<String, Object> getAcountInfo() {
        Map<String, Object> accountInfo = new HashMap<>();
        // getEmail and getPwd return the same fields as mEmail and mPwd, so uid/email and
        // pw/password carry identical values.
        accountInfo.put("login_type", getAuthType().getLoginType());
        accountInfo.put("uid", getEmail());
        accountInfo.put("pw", getPwd());
        accountInfo.put("device_collect_state", 1);

        // 체크 로직을 콜할때 필요함
        accountInfo.put("email", mEmail);
        accountInfo.put("password", mPwd);

        return accountInfo;
    }

    @Override
    public void idpLogin(final Activity activity, IJoypleResultCallback<Void> callback) {
        callback.onResult(JoypleResult.GetFailResult(-500, "Not Supported API"));
    }

    @Override
    public void init(Activity activity, final IJoypleResultCallback<AuthClient> callback) {
        // Clearing the credentials here means any setExtraData call made before init is lost.
        mEmail = "";
        mPwd = "";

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
        // A missing key gives an empty string, which is then sent to checkAccount as it is.
        mEmail = extras.getString("email", "");
        mPwd = extras.getString("pw", "");
    }

    /**
     * Saves both the login type and the email, so a later sign-in can start from the stored email.
     */
    @Override
    protected void notifySessionStatus() {
        // SharedPreference에 정보 저장
        JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().getMainContext(), getAuthType());
        // The next login screen's email box starts with it.
        JoypleSharedPreferenceManager.setLoginEmail(JoypleGameInfoManager.GetInstance().getMainContext(), mEmail);
    }
}
