/*
 * Signs a user in with Apple through a web view and then runs the shared account flow. idpLogin
 * loads the account server's Apple login page, splits the returned "token:key" data and reads the
 * "sub" entry from the token's payload. The token, key and id are kept in three fields that
 * getAcountInfo, getEmail and getToken read later, so idpLogin must succeed before the account
 * check or link calls run. authorizeByType chains idpLogin, checkAccount, an optional policy
 * agreement screen and joypleAuthorize, while linkService chains idpLogin and
 * thirdPartyAccountLink. Each step passes a failure to the caller's callback and stops.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.webview.JoypleWebViewInfo;
import com.galvano.platform.common.webview.JoypleWebViewManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance, so every caller of getInstance sees the token, key and id left by the last
 * successful login.
 */
public class AuthClientApple extends AuthClient
{
    private static final String TAG = JoypleUtil.GetClassTagName(AuthClientApple.class);

    /**
     * Holder idiom: the JVM creates the instance the first time getInstance touches this class, so
     * it is created lazily and only once, without locking.
     */
    private static final class AuthClientHolder
    {
        public static final AuthClientApple instance = new AuthClientApple();
    }

    public static AuthClientApple getInstance() {
        return AuthClientApple.AuthClientHolder.instance;
    }

    /**
     * Empty until a successful idpLogin, which stores the whole first colon-separated part of the
     * web view data here; it is sent as sns_access_token.
     */
    private String mAppleAccessToken = "";
    /**
     * Second colon-separated part of the web view data, sent as sns_key.
     */
    private String mAppleSnsKey = "";
    /**
     * Value of the payload's "sub" entry; becomes null if the payload has no such key, because
     * info.get returns null.
     */
    private String mAppleId = "";

    /**
     * Each step runs inside the previous step's callback, so the steps happen strictly in order. A
     * failure at any step is reported to callback and ends the chain. Unlike the Facebook client,
     * this path always goes through idpLogin.
     */
    @Override
    protected void authorizeByType(final Activity activity, int serviceType, final IJoypleResultCallback<Void> callback)
    {
        // idpLogin(Apple)
        idpLogin(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> joypleResult) {
                // A login failure, such as a user cancel (-501) or bad token data (-522), is
                // copied into a new fail result with the same code and message.
                if (joypleResult.isSuccess() == false) {
                    callback.onResult(JoypleResult.GetFailResult(joypleResult.getErrorCode(), joypleResult.getErrorMessage()));
                    return;
                }

                // check Account
                checkAccount(activity, Request.RequestType.COMMON, getAcountInfo(), new IJoypleResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> result) {
                        // The raw server result goes to handleError, which builds the caller's
                        // result.
                        if (result.isSuccess() == false) {
                            handleError(result, callback);
                            return;
                        }

                        // Set Policy Agree Status
                        JSONObject content = result.getContent();
                        // optInt reads a missing "policy" key as 0, so agreement is stored as
                        // false unless the server sends 1.
                        JoypleSharedPreferenceManager.setAgreementStatus(activity, content.optInt("policy") == 1);

                        // No need policy UI!
                        if (JoypleGameInfoManager.GetInstance().isIgnoreEula() == true) {
                            joypleAuthorize(activity, callback);
                            return;
                        }

                        // policy Agreement UI
                        JoyplePolicyManager.GetInstance().showSelectPolicyUI(activity, new IJoypleResultCallback<List<JoyplePolicyInfo>>() {
                            @Override
                            public void onResult(JoypleResult<List<JoyplePolicyInfo>> joypleResult) {
                                // If the policy screen is declined or fails, the session opened by
                                // the login is expired, and -521 is reported with the screen's
                                // message.
                                if (joypleResult.isSuccess() == false) {
                                    doExpiresSession();
                                    callback.onResult(JoypleResult.GetFailResult(-521, joypleResult.getErrorMessage()));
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

    /**
     * The Apple id taken from the "sub" entry stands in for the email.
     */
    @Override
    protected String getEmail() {
        return mAppleId;
    }

    @Override
    protected String getPwd() {
        // This login type has no password, so callers get null here rather than an empty string.
        return null;
    }

    @Override
    protected String getToken() {
        return mAppleAccessToken;
    }

    @Override
    protected AuthType getAuthType() {
        return AuthType.APPLE;
    }

    @Override
    protected void notifySessionStatus() {
        // Records Apple as the login type in shared preferences, using the main context rather
        // than an activity.
        JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().getMainContext(), getAuthType());
    }

    /**
     * Builds the request map from the fields that idpLogin set. Example: after data "h.p.s:k" with
     * sub 123, the map holds id "123", sns_access_token "h.p.s", sns_key "k", plus login_type and
     * extra_data.
     */
    @Override
    protected Map<String, Object> getAcountInfo()
    {
        Map<String, Object> mapAccountInfo = new HashMap<>();

        mapAccountInfo.put("login_type", getAuthType().getLoginType());
        mapAccountInfo.put("id", mAppleId);
        mapAccountInfo.put("sns_access_token", getToken());
        mapAccountInfo.put("sns_key", mAppleSnsKey);

        try {
            JSONObject jsonExtraData = new JSONObject();
            // extra_data is sent as a JSON string, {"service_type":"web"}, not as a nested map. If
            // building it throws, the error is only logged and the map is returned without
            // extra_data.
            jsonExtraData.put("service_type", "web");

            mapAccountInfo.put("extra_data", jsonExtraData.toString());

        } catch (JSONException e) {
            JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
        }

        return mapAccountInfo;
    }

    @Override
    public void init(Activity activity, final IJoypleResultCallback<AuthClient> callback) {
        // No setup is needed: the singleton is reported at once as a success, and a null callback
        // is allowed.
        if(callback != null) {
            callback.onResult(JoypleResult.GetSuccessResult(getInstance()));
        }
    }

    @Override
    public void setExtraData(Bundle bundle) {
        // Not Implement yet!
    }

    /**
     * Auto IDP Login of Apple (Not Supported!)
     */
    @Override
    public void autoIdpLogin(final Activity activity, final IJoypleResultCallback<Void> callback)
    {
        // Reports success without contacting anything, so callers of auto-login carry on as if it
        // worked.
        callback.onResult(JoypleResult.GetSuccessResult());
    }


    /**
     * IDP Login of Apple through the web view
     */
    @Override
    public void idpLogin(final Activity activity, final IJoypleResultCallback<Void> callback)
    {
        // The page URL is the account server URL followed by APPLE_LOGIN_URI. The web view returns
        // an event and a data string.
        JoypleWebViewManager.GetInstance().showWebViewByAppleLogin(activity, JoypleServer.getInstance().getAccountServerUrl() + JoypleAccountAPI.APPLE_LOGIN_URI, new IJoypleResultCallback<JoypleWebViewInfo>() {
            @Override
            public void onResult(JoypleResult<JoypleWebViewInfo> result) {
                JoypleWebViewInfo msg = result.getContent();

                // Closed Button Clicked??
                if (msg.getEvent() == JoypleWebViewInfo.eWebViewEvent.CLOSE_VIEW) {
                    // LOGIN_CANCEL
                    callback.onResult(JoypleResult.GetFailResult(-501, "User canceled log in."));
                    return;
                }

                // The data is expected as "<token>:<key>", and the token's dot-separated second
                // part is its payload. Example: "h.p.s:k" gives data ["h.p.s","k"] and pieces
                // ["h","p","s"], so "p" is decoded.
                if (!TextUtils.isEmpty(msg.getData())) {
                    String[] data = msg.getData().split(":");
                    if (data.length < 2) {
                        // ERROR: NO_TOKEN_DATA
                        callback.onResult(JoypleResult.GetFailResult(-522, "LOGIN_ERROR"));
                        return;
                    }

                    // Parsing Apple ID
                    String[] pieces = data[0].split("\\.");
                    if (pieces.length < 2) {
                        // ERROR: NO_TOKEN_DATA
                        callback.onResult(JoypleResult.GetFailResult(-522, "LOGIN_ERROR"));
                        return;
                    }
                    String sinfoBase64 = pieces[1];
                    String sinfo;
                    try {
                        // The payload is base64url (a JWT) and read in the platform charset.
                        // Malformed input throws IllegalArgumentException, which is mapped to -522.
                        sinfo = new String(android.util.Base64.decode(sinfoBase64, android.util.Base64.URL_SAFE));
                    } catch (IllegalArgumentException e) {
                        // ERROR: NO_TOKEN_DATA
                        callback.onResult(JoypleResult.GetFailResult(-522, "LOGIN_ERROR"));
                        return;
                    }

                    // The payload is read by plain string splitting, not by a JSON parser. It is
                    // split on commas, quotes and braces are removed, and each piece is split on
                    // colons. Example: {"iss":"x","sub":"123"} gives "iss:x" and "sub:123", so
                    // info maps sub to "123". Pieces without a colon are skipped, and a repeated
                    // key keeps its last value.
                    String[] parsing = sinfo.split(",");
                    Map<String,String> info = new HashMap<String,String>();
                    for(int i=0; i < parsing.length; i++) {
                        parsing[i] = parsing[i].replace("\"", "");
                        parsing[i] = parsing[i].replace("{", "");
                        parsing[i] = parsing[i].replace("}", "");
                        String[] entry = parsing[i].split(":");
                        if (entry.length < 2) {
                            continue;
                        }
                        info.put(entry[0], entry[1]);
                    }

                    // The fields are set only after every check has passed, so a failed login
                    // leaves the previous values in place.
                    mAppleAccessToken = data[0];
                    mAppleSnsKey = data[1];
                    mAppleId = info.get("sub");

                    callback.onResult(JoypleResult.GetSuccessResult());
                    return;
                }

                // ERROR: NO_TOKEN_DATA
                callback.onResult(JoypleResult.GetFailResult(-522, "LOGIN_ERROR"));
            }
        });
    }

    @Override
    public void linkService(Activity activity, IJoypleResultCallback<Void> callback) {

        // Service type 3 is set before login, the same value the Facebook client sets before
        // linking.
        _serviceType = 3;

        // idpLogin(Apple)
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

    @Override
    public void linkServiceBySnsToken(Activity activity, String token, IJoypleResultCallback<Void> callback)
    {
        // Linking with an existing SNS token is not offered for Apple. It always fails with -500
        // and never calls the server.
        int errorCode = -500;
        String message = "Not Supported AP";

        callback.onResult(JoypleResult.GetFailResult(errorCode, message));
    }
}
