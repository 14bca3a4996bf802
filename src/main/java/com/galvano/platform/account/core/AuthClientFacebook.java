/*
 * Signs a user in with Facebook through the JoypleFacebookImpl wrapper and runs the shared account
 * flow on top of it. idpLogin first calls init, which clears the cached token and initializes the
 * wrapper, then logs in and caches the resulting access token in mFacebookAccessToken. getToken
 * prefers the wrapper's current token and falls back to that cache, which setExtraData and
 * linkServiceBySnsToken can also fill. authorizeByType chains login, account check, an optional
 * policy screen and joypleAuthorize, while both link methods end in thirdPartyAccountLink.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galvano.platform.account.net.Request;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.facebook.JoypleFacebookImpl;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One shared instance, so mFacebookAccessToken is shared by every caller of getInstance.
 */
public class AuthClientFacebook extends AuthClient
{
    private static final String TAG = JoypleUtil.GetClassTagName(AuthClientFacebook.class);

    private static final class AuthClientHolder
    {
        public static final AuthClientFacebook instance = new AuthClientFacebook();
    }

    public static AuthClientFacebook getInstance() {
        return AuthClientHolder.instance;
    }

    /**
     * Fallback token. It is set by idpLogin, setExtraData or linkServiceBySnsToken and cleared by
     * init, and getToken reads it only when the wrapper has no token.
     */
    private String mFacebookAccessToken = "";


    /**
     * serviceType is stored in the shared field before branching, so later steps and the link code
     * see the caller's value.
     */
    @Override
    public void authorizeByType(final Activity activity, final int serviceType, final IJoypleResultCallback<Void> callback) {
        JoypleLogger.d(TAG + "thidPartyLogin(Facebook)!!");

        _serviceType = serviceType;

        // service type 2: authorize directly without IDP login
        if(_serviceType == 2){
            joypleAuthorize(activity, callback);
            return;
        }

        // idpLogin(Facebook)
        idpLogin(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                // Unlike the Apple client, a login failure here also expires the session before
                // the result is passed on unchanged.
                if (!result.isSuccess()) {
                    doExpiresSession();
                    callback.onResult(result);
                    return;
                }

                // check Account
                checkAccount(activity, Request.RequestType.COMMON, getAcountInfo(), new IJoypleResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> result) {
                        if (!result.isSuccess()) {
                            handleError(result, callback);
                            return;
                        }

                        // Set Policy Agree Status
                        JSONObject content = result.getContent();
                        // optInt gives 0 for a missing key, so only a value of 1 counts as agreed.
                        JoypleSharedPreferenceManager.setAgreementStatus(activity, content.optInt("policy") == 1);

                        // No need policy UI!
                        if (JoypleGameInfoManager.GetInstance().isIgnoreEula() == true) {
                            joypleAuthorize(activity, callback);
                            return;
                        }

                        // policy Agreement UI
                        JoyplePolicyManager.GetInstance().showSelectPolicyUI(activity, new IJoypleResultCallback<List<JoyplePolicyInfo>>() {
                            @Override
                            public void onResult(JoypleResult<List<JoyplePolicyInfo>> result) {
                                // A declined or failed policy screen expires the session first and
                                // then reports -521.
                                if (!result.isSuccess()) {
                                    doExpiresSession();
                                    callback.onResult(JoypleResult.GetFailResult(-521, result.getErrorMessage()));
                                    return;
                                }

                                joypleAuthorize(activity, callback);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void authExpires() {
        super.authExpires();
        JoypleLogger.d(TAG + "authExpires()");

        //facebook logout
        JoypleFacebookImpl.GetInstance().expires();
    }

    @Override
    protected String getEmail() {
        // No email is sent for this type, and getPwd likewise returns an empty string.
        return "";
    }

    @Override
    protected String getPwd() {
        return "";
    }

    @Override
    protected String getToken() {
        // Example: if the wrapper's token is "" and the cache holds "abc", the result is "abc"; if
        // the wrapper's token is "xyz", the result is "xyz" whatever the cache holds.
        String token = JoypleFacebookImpl.GetInstance().getFacebookAccessToken();
        if (TextUtils.isEmpty(token))
            return mFacebookAccessToken;

        return token;
    }

    @Override
    protected AuthType getAuthType() {
        return AuthType.FACEBOOK;
    }

    @Override
    protected void notifySessionStatus() {
        JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().getMainContext(), getAuthType());
    }

    /**
     * email and id are read from the wrapper at call time, so this must run after login for them
     * to match the new user.
     */
    @Override
    protected Map<String, Object> getAcountInfo() {
        Map<String, Object> mapAccountInfo = new HashMap<>();

        mapAccountInfo.put("login_type", getAuthType().getLoginType());
        mapAccountInfo.put("sns_access_token", getToken());
        mapAccountInfo.put("email", JoypleFacebookImpl.GetInstance().getFacebookEmail());
        mapAccountInfo.put("id", JoypleFacebookImpl.GetInstance().getfacebookUserID());
        return mapAccountInfo;
    }


    /**
     * init clears the cached token, so any call to init, including the one inside idpLogin, drops
     * a token set by setExtraData. The result is built on the UI thread with status 1 on success
     * and 0 otherwise, the singleton as content, and the wrapper's error code and message copied
     * in either case.
     */
    @Override
    public void init(Activity activity, @NonNull IJoypleResultCallback<AuthClient> callback)
    {
        mFacebookAccessToken = "";

        JoypleFacebookImpl.GetInstance().init(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(final JoypleResult<Void> result) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JoypleResult<AuthClient> authResult = new JoypleResult.Builder<AuthClient>()
                                .status(result.isSuccess() ? 1 : 0)
                                .content(getInstance())
                                .error(result.getErrorCode(), result.getErrorMessage())
                                .build();
                        callback.onResult(authResult);
                    }
                });
            }
        });
    }

    @Override
    public void idpLogin(final Activity activity, final IJoypleResultCallback<Void> callback) {
        // Every login runs init again before calling the wrapper's login.
        init(activity, new IJoypleResultCallback<AuthClient>() {
            @Override
            public void onResult(JoypleResult<AuthClient> result) {
                // Init Fail!
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                JoypleFacebookImpl.GetInstance().login(activity, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        if (!result.isSuccess()) {
                            callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                            return;
                        }

                        // The token is cached right after login, so getToken still has it if the
                        // wrapper later returns an empty one.
                        mFacebookAccessToken = JoypleFacebookImpl.GetInstance().getFacebookAccessToken();
                        callback.onResult(JoypleResult.GetSuccessResult());
                    }
                });
            }
        });
    }

    @Override
    public void autoIdpLogin(final Activity activity, final IJoypleResultCallback<Void> callback)
    {
        // The whole call goes to the wrapper, and callback receives its result unchanged.
        JoypleFacebookImpl.GetInstance().autoLogin(activity, callback);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        // The base handling runs first, then the wrapper gets the same request code, result code
        // and intent.
        super.onActivityResult(activity, requestCode, resultCode, data);
        JoypleFacebookImpl.GetInstance().onActivity(activity, requestCode, resultCode, data);
    }

    @Override
    public void setExtraData(Bundle bundle)
    {
        // A missing key yields "", which leaves getToken depending on the wrapper alone.
        mFacebookAccessToken = bundle.getString("sns_access_token", "");
    }

    @Override
    public void linkService(Activity activity, IJoypleResultCallback<Void> callback) {

        // Service type 3 is set before login, as in linkServiceBySnsToken.
        _serviceType = 3;

        // idpLogin(Facebook)
        idpLogin(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (!result.isSuccess()) {
                    callback.onResult(result);
                    return;
                }

                // ThirdParty Account Link
                thirdPartyAccountLink(activity, getAcountInfo(), new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * Links with a token supplied by the caller, without a Facebook login; the token also replaces
     * the cached fallback.
     */
    @Override
    public void linkServiceBySnsToken(Activity activity, String facebookToken, final IJoypleResultCallback<Void> callback) {

        _serviceType = 3;
        mFacebookAccessToken = facebookToken;

        // Only the token is sent here, without the login_type, email and id that getAcountInfo
        // adds. LinkedHashMap keeps the insertion order.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("sns_access_token", mFacebookAccessToken);

        // ThirdParty Account Link
        thirdPartyAccountLink(activity, params, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                callback.onResult(result);
            }
        });
    }
}
