/*
 * Logs in a guest with no identity provider; the account is tied only to the device id.
 * authorizeByType needs a non-empty Joyple device id. It then either goes straight to
 * joypleAuthorize, or resets the stored agreement flag and shows the policy screen before
 * joypleAuthorize. idpLogin, linkService and linkServiceBySnsToken fail with -500, while init and
 * autoIdpLogin succeed at once. The one instance comes from getInstance.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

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

final class AuthClientGuest extends AuthClient {
    private static final String TAG = JoypleUtil.GetClassTagName(AuthClientGuest.class);

    private static final class AuthClientHolder {
        public static final AuthClientGuest instance = new AuthClientGuest();
    }

    public static AuthClientGuest getInstance() {
        return AuthClientHolder.instance;
    }

    @Override
    protected AuthType getAuthType() {
        return AuthType.GUEST;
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
    protected String getToken() {
        return "";
    }

    @Override
    public void authorizeByType(final Activity activity, int serviceType, final IJoypleResultCallback<Void> authorizationCallback) {
        // TextUtils.isEmpty is true for both null and "", so a missing device id fails with -511
        // before any screen is shown.
        if(TextUtils.isEmpty(DeviceUtilsManager.GetInstance().getJoypleDeviceId())) {
            // 게스트 계정의 경우 반드시 단말의 유일한 값이 필요하기 때문에 게스트 계정에 대해 예외처리 해줌.
            authorizationCallback.onResult(JoypleResult.GetFailResult(-511, "Unable to get device unique id. (Guest login requires device unique id."));
            return;
        }

        // When the EULA is ignored, the stored agreement flag is left as it was, unlike in the
        // branch below.
        if(JoypleGameInfoManager.GetInstance().isIgnoreEula() == true) {
            joypleAuthorize(activity, authorizationCallback);
        } else {
            // 약관동의 상태 초기화
            JoypleSharedPreferenceManager.setAgreementStatus(activity, false);

            JoyplePolicyManager.GetInstance().showSelectPolicyUI(activity, new IJoypleResultCallback<List<JoyplePolicyInfo>>() {
                @Override
                public void onResult(JoypleResult<List<JoyplePolicyInfo>> result) {
                    // 약관동의를 실패한 경우
                    if (!result.isSuccess()) {
                        // A failed policy screen ends the session and reports -521 with the
                        // screen's message.
                        doExpiresSession();
                        authorizationCallback.onResult(JoypleResult.GetFailResult(-521, result.getErrorMessage()));
                        return;
                    }

                    // 최종 인증
                    joypleAuthorize(activity, authorizationCallback);
                }
            });
        }
    }

    @Override
    public void autoIdpLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        // A guest has nothing to restore, so auto-login reports success at once.
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    protected Map<String, Object> getAcountInfo() {
        // Only the login type is sent, because a guest has no provider id or token.
        Map<String, Object> accountInfo = new HashMap<>();
        accountInfo.put("login_type", getAuthType().getLoginType());

        return accountInfo;
    }

    @Override
    public void idpLogin(final Activity activity, IJoypleResultCallback<Void> callback) {
        callback.onResult(JoypleResult.GetFailResult(-500, "Not Supported API"));
    }

    @Override
    public void init(Activity activity, final IJoypleResultCallback<AuthClient> callback) {
        // A null callback is allowed, since guest init keeps no state to prepare.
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

    /**
     * Extras are ignored, because a guest takes no credentials.
     */
    @Override
    public void setExtraData(Bundle extras) {
        // 해당 기능없음
    }

    /**
     * Only the login type is saved, with no email to remember.
     */
    @Override
    protected void notifySessionStatus() {
        // SharedPreference에 정보 저장
        JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().getMainContext(), getAuthType());
    }
}
