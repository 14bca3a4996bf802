/*
 * Implements the VTC login for AuthClient as a lazily created singleton. init reads the client ID
 * and secret from the VTC auth provider settings and, when VTC is enabled, starts the GoPlay SDK
 * through VTCManager. idpLogin runs init and then an interactive GoPlay login, caching the access
 * token and user ID that getAcountInfo sends to the server. authorizeByType chains idpLogin, an
 * account check, the stored agreement status and, unless EULA is ignored, the policy screen before
 * joypleAuthorize. linkService chains idpLogin into an account link, and authExpires also logs out
 * of the SDK.
 */
package com.galvano.platform.idp.vtc;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.goplay.gamesdk.models.GoPlaySession;
import com.galvano.platform.account.core.AuthClient;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.idp.IIdpAuthInfo;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthClientVTC extends AuthClient
{
    private final static String TAG = JoypleUtil.GetClassTagName(AuthClientVTC.class);

    /**
     * Both credentials are read from the auth provider settings on init and read again only while
     * either one is empty.
     */
    private String mClientId;
    private String mClientSecret;

    /**
     * Created in init only when VTC is enabled. It stays null until then, which is why authExpires
     * checks it.
     */
    private VTCManager mVTCManager;

    /**
     * Set once VTC is enabled during init; every later init then reports success at once without
     * touching the SDK again.
     */
    private boolean mbIsInit = false;

    /**
     * Filled by a successful idpLogin and sent to the server by getAcountInfo; both are null
     * before the first login.
     */
    private String mVTCUserId;
    private String mVTCAccessToken;

    /**
     * Holder idiom: the single instance is created on the first getInstance call, and class
     * loading makes that creation thread-safe.
     */
    private static final class AuthClientHolder
    {
        public static final AuthClientVTC instance = new AuthClientVTC();
    }

    public static AuthClientVTC getInstance()
    {
        return AuthClientHolder.instance;
    }
    
    @Override
    public void init(Activity activity, final IJoypleResultCallback<AuthClient> callback)
    {
        JoypleResult<AuthClient> result = null;

        // The do-while(false) lets each check break out with its result, so the callback runs
        // exactly once, at the end.
        do
        {
            if (mbIsInit)
            {
                result = JoypleResult.GetSuccessResult(this);
                break;
            }
            
            // Missing provider settings fail with -500 before mbIsInit is set, so init tries the
            // lookup again on the next call.
            if (TextUtils.isEmpty(mClientId) || TextUtils.isEmpty(mClientSecret))
            {
                IIdpAuthInfo idpInfo = JoypleGameInfoManager.GetInstance().getAuthProvider(AuthType.VTC);
                if (idpInfo == null)
                {
                    result = JoypleResult.GetFailResult(-500, "VTC authorization setting error.");
                    break;
                }
                mClientId = idpInfo.getAuthProviderId();
                mClientSecret = idpInfo.getAuthProviderSecret();
            }

            // A disabled VTC setting yields -699 and leaves mbIsInit false, so init is retried on
            // the next call.
            if (JoypleGameInfoManager.GetInstance().getVTCEnabled())
            {
                mbIsInit = true;
                mVTCManager = new VTCManager();
                JoypleLogger.d(TAG + "VTC ClientId : "+ mClientId);

                mVTCManager.init(activity, mClientId, mClientSecret);
                result = JoypleResult.GetSuccessResult(this);
            }
            else
            {
                result = JoypleResult.GetFailResult(-699, "VTC Auth unabled!!");
            }
        }
        while (false);

        callback.onResult(result);
    }

    @Override
    protected void authorizeByType(final Activity activity, int serviceType, final IJoypleResultCallback<Void> callback)
    {
        // Stores the caller's service type in the inherited field before any login work starts.
        _serviceType = serviceType;
        idpLogin(activity, new IJoypleResultCallback<Void>()
        {
            @Override
            public void onResult(JoypleResult<Void> result)
            {
                if (!result.isSuccess())
                {
                    callback.onResult(result);
                    return;
                }
    
                // checkAccount needs the token and user ID cached by the preceding idpLogin, so it
                // runs only in that login's success branch.
                checkAccount(activity, Request.RequestType.COMMON, getAcountInfo(), new IJoypleResultCallback<JSONObject>()
                {
                    @Override
                    public void onResult(JoypleResult<JSONObject> result1)
                    {
                        if (!result1.isSuccess())
                        {
                            handleError(result1, callback);
                            return;
                        }
        
                        JSONObject json = result1.getContent();
                        // A "policy" value of 1 is stored as agreed; a missing field reads as 0
                        // and is stored as not agreed.
                        int policyYn = json.optInt("policy");
                        JoypleSharedPreferenceManager.setAgreementStatus(activity, policyYn == 1);
        
                        // When EULA is ignored, the policy screen is skipped and authorization
                        // goes straight to joypleAuthorize.
                        if (JoypleGameInfoManager.GetInstance().isIgnoreEula())
                        {
                            joypleAuthorize(activity, callback);
                            return;
                        }
        
                        JoyplePolicyManager.GetInstance().showSelectPolicyUI(activity, new IJoypleResultCallback<List<JoyplePolicyInfo>>()
                        {
                            @Override
                            public void onResult(JoypleResult<List<JoyplePolicyInfo>> result2)
                            {
                                if (!result2.isSuccess())
                                {
                                    // A failed or declined policy screen ends the session and
                                    // reports -521 with the screen's own message.
                                    doExpiresSession();
                                    callback.onResult(JoypleResult.GetFailResult(-521, result2.getErrorMessage()));
                                }
                                else
                                {
                                    joypleAuthorize(activity, callback);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void linkService(final Activity activity, final IJoypleResultCallback<Void> callback)
    {
        // Linking uses service type 3 whatever type an earlier authorization set.
        _serviceType = 3;
        idpLogin(activity, new IJoypleResultCallback<Void>()
        {
            @Override
            public void onResult(JoypleResult<Void> result)
            {
                if (!result.isSuccess())
                {
                    callback.onResult(result);
                    return;
                }

                // Links the account described by the token and user ID that idpLogin just cached;
                // the link result goes to the caller unchanged.
                thirdPartyAccountLink(activity, getAcountInfo(), new IJoypleResultCallback<Void>()
                {
                    @Override
                    public void onResult(JoypleResult<Void> result1)
                    {
                        callback.onResult(result1);
                    }
                });
            }
        });
    }

    @Override
    public void linkServiceBySnsToken(Activity activity, String snsId, IJoypleResultCallback<Void> callback)
    {
        // Linking by an SNS token is not offered for VTC, so this always fails with -500.
        callback.onResult(JoypleResult.GetFailResult(-500, "Not Supported API"));
    }

    @Override
    public void idpLogin(Activity activity, IJoypleResultCallback<Void> callback)
    {
        // Runs init first so the SDK is set up; an init failure is passed on with its own code and
        // message.
        this.init(activity, new IJoypleResultCallback<AuthClient>()
        {
            @Override
            public void onResult(JoypleResult<AuthClient> result)
            {
                if (!result.isSuccess())
                {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }
                
                mVTCManager.login(activity, new IJoypleResultCallback<GoPlaySession>()
                {
                    @Override
                    public void onResult(JoypleResult<GoPlaySession> result1)
                    {
                        if (!result1.isSuccess())
                        {
                            callback.onResult(JoypleResult.GetFailResult(result1.getErrorCode(), result1.getErrorMessage()));
                            return;
                        }

                        // The user ID is stored in its string form because getAcountInfo sends it
                        // as the id entry.
                        mVTCAccessToken = result1.getContent().accessToken;
                        mVTCUserId = String.valueOf(result1.getContent().userId);
                        
                        callback.onResult(JoypleResult.GetSuccessResult());
                    }
                });
            }
        });
    }

    @Override
    public void autoIdpLogin(Activity activity, IJoypleResultCallback<Void> callback)
    {
        // There is no silent VTC login. This reports success at once without contacting the SDK or
        // changing the cached token.
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    protected String getToken()
    {
        return mVTCAccessToken;
    }
    
    @Override
    protected AuthType getAuthType()
    {
        return AuthType.VTC;
    }

    /**
     * VTC accounts carry no email or password, so both getters return empty strings.
     */
    @Override
    protected String getEmail()
    {
        return "";
    }

    @Override
    protected String getPwd()
    {
        return "";
    }

    @Override
    protected Map<String, Object> getAcountInfo()
    {
        // Builds the map sent for account checks and links. For example, after a login that
        // returned user ID 12345, the id entry is "12345" and sns_access_token holds the cached
        // access token.
        HashMap<String, Object> resultMap = new HashMap<>();

        resultMap.put("login_type", getAuthType().getLoginType());
        resultMap.put("id", mVTCUserId);
        resultMap.put("sns_access_token", getToken());

        return resultMap;
    }

    @Override
    public void setExtraData(Bundle data)
    {
    }

    /**
     * Runs the base expiry first, then logs out of the GoPlay SDK only if init ever created the
     * manager.
     */
    @Override
    protected void authExpires()
    {
        super.authExpires();

        if (mVTCManager != null)
        {
            mVTCManager.logOut();
        }
    }

    @Override
    protected void notifySessionStatus()
    {
        // Records VTC in shared preferences as the last login type, using the main context.
        JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().getMainContext(), getAuthType());
    }
}
