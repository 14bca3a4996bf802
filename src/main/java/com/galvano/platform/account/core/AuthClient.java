package com.galvano.platform.account.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.exception.JoypleRuntimeException;
import com.galvano.platform.account.exception.type.JoypleExceptionType;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleToken;
import com.galvano.platform.account.model.common.JoypleAPIError;
import com.galvano.platform.account.model.common.JoypleObject;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.account.net.JoypleAppRequest;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.account.net.Response;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.idp.google.JoypleGoogleService;
import com.galvano.platform.common.internal.JoypleDialog;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.notice.maintenance.MaintenanceInfo;
import com.galvano.platform.common.notice.maintenance.MaintenanceManager;
import com.galvano.platform.common.permission.JoyplePermissionHelper;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.AsyncErrorDialog;
import com.galvano.platform.common.utils.CryptoInfo;
import com.galvano.platform.common.utils.CryptoUtil;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.user.JoypleUserImpl;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Concrete clients are reached through getInstance(AuthType). They implement the abstract login,
 * account-info and authorizeByType methods, and may override authExpires() and onActivityResult().
 */
public abstract class AuthClient {

    private static final String		TAG										= JoypleUtil.GetClassTagName(AuthClient.class);

    /**
     * Static lock shared by every instance, so only one constructor at a time checks, creates or
     * reads the device-id file in setLocalJDID().
     */
    final static Object[]			sJoypleDataLock							= new Object[0];

    public final static String 		EMAIL_PARAM_KEY							= "email";

    public final static String 		PW_PARAM_KEY							= "pw";

    public final static String SNS_ACCESS_TOKEN_PARAM_KEY			= "sns_access_token";

    protected final static String	GAME_EXISTS_PARAM_KEY					= "game_exists";

    protected final static String	POLICY_PARAM_KEY						= "policy";

    protected final static String	MARKET_PARAM_KEY						= "market";

    protected final static String 	PASSWORD_PARAM_KEY						= "password";

    protected final static String 	PASSWORD_MATCH_PARAM_KEY				= "password_match";

    protected final static String 	LOGIN_TYPE_PARAM_KEY					= "login_type";

    protected final static String 	LOGIN_ID_PARAM_KEY						= "id";

    protected final static String	LOGIN_UID_PARAM_KEY						= "uid";

    protected final static String	LOGIN_SNS_KEY							= "sns_key";

    protected final static String	LANGUAGE_PARAM_KEY						= "lan";

    protected final static String	MCC_PARAM_KEY							= "mcc";

    public final static String		MAINTENANCE_ERROR_MESSAGE				= "MAINTENANCE_ERROR";

    protected final static String	VERIFIED_USERKEY_PARAM_KEY				= "verified_userkey";

    protected final static String	SELECTED_USERKEY_PARAM_KEY				= "selected_userkey";

    public final static String		KAKAO_PLAYER_ID_KEY						= "kakao_player_id";

    /**
     * Folder and file names under public external storage where setLocalJDID() stores the first
     * device id it sees.
     */
    protected static final String	ANDROID_ID_FOLDER						= "Joyple";

    protected static final String	ANDROID_ID_FILE_NAME					= "Joyple_data";

    // Service server에 전달될 extra data
    protected static final String EXTRA_DATA_PARAM_KEY = "extra_data";

    protected static final String DEVICE_COLLECT_STATE_PARAM_KEY = "device_collect_state";

    protected static final String MDN_LIST_KEY = "mdnlist";

    /**
     * Paired with -519 when the profile request after login fails.
     * REQUEST_MAINTENANCE_INFO_ERROR_MESSAGE below has the same text but is paired with -518, so
     * callers can only tell the two apart by code.
     */
    protected final static String	REQUEST_USERINFO_AFTER_LOGIN_ERROR_MESSAGE	= "LOGIN_ERROR";

    protected final static String	REQUEST_MAINTENANCE_INFO_ERROR_MESSAGE		= "LOGIN_ERROR";

    /**
     * Empty until requestVerityAccount() succeeds, and requestMergeAccount() refuses to run while
     * it is empty. Each later verification overwrites it. A response without a userkey sets it
     * back to empty.
     */
    private String _verifiedUserkey = "";

    /**
     * Starts at -1. requestVerityAccount() runs only when the value is 3.
     */
    protected int _serviceType = -1;

    /**
     * Device id read from, or first written to, the external data file by setLocalJDID(). It stays
     * empty if storage is not mounted, permission is missing, the current id is empty or the file
     * read fails.
     */
    protected String _localJDID 					= "";

    /**
     * Set by setShowThirdPartyLinkErrorDialog() and put back to true after each failed
     * thirdPartyAccountLink().
     */
    private boolean _showThirdPartyLinkErrorDialog 	= true;

    /**
     * Construction may do file I/O on external storage, because the stored device id is loaded
     * here before any login call.
     */
    public AuthClient() {
        setLocalJDID();
    }

    public abstract void init(Activity activity, final IJoypleResultCallback<AuthClient> callback);

    protected abstract AuthType getAuthType();
    protected abstract void idpLogin(Activity activity, final IJoypleResultCallback<Void> callback);
    /**
     * The returned map has to be mutable, because joypleAuthorize() adds mcc, market and
     * extra_data entries to it. requestVerityAccount() sends it as the whole parameter set.
     */
    protected abstract Map<String, Object> getAcountInfo();

    public abstract void linkService(Activity activity, final IJoypleResultCallback<Void> callback);

    public abstract void linkServiceBySnsToken(Activity activity, final String snsToken, final IJoypleResultCallback<Void> callback);

    public abstract void setExtraData(Bundle bundle);

    public abstract void autoIdpLogin(Activity activity, final IJoypleResultCallback<Void> callback);
    /**
     * Called after a token restore, a successful merge and a successful third-party link, so
     * subclasses can publish the new session state.
     */
    protected abstract void notifySessionStatus();

    /**
     * No-op default. Subclasses whose login returns through an activity result override it.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // login type 마다 상속해서 구현
    }

    /**
     * 조이플에서 유저체크까지 진행
     * 
     * @param activity
     * @param callback
     */
    protected void joypleAuthorize(final Activity activity, final IJoypleResultCallback<Void> callback) {
        // The subclass's map is changed in place. The same map object is captured by the result
        // callback and reused by the dormant dialog when it retries with the dormant endpoint.
        final Map<String, Object> loginInfo = getAcountInfo();
        loginInfo.put(MCC_PARAM_KEY, DeviceUtilsManager.GetInstance().getMcc());
        loginInfo.put(MARKET_PARAM_KEY, JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(false));

        String serverJDID = DeviceUtilsManager.getJoypleDeviceId(activity); // Joyple server device id

        // extra data
        if (!TextUtils.isEmpty(serverJDID) && !TextUtils.isEmpty(_localJDID) && !serverJDID.equals(_localJDID)) {
            // Runs only when both ids are known and differ. For example, local "A" and server "B"
            // give extra_data {"old_jdid":"A"}. If either id is empty this block is skipped, and a
            // JSON failure leaves extra_data out.
            JSONObject extraInfo = new JSONObject();
            try {
                extraInfo.put("old_jdid", _localJDID);
                loginInfo.put(EXTRA_DATA_PARAM_KEY, extraInfo.toString());
            } catch (JSONException e) {
                JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
            }

            JoypleLogger.d(TAG + "extra data = %s", extraInfo.toString());
        }

        // service_type parameter add
        if (getAuthType().getLoginType() == AuthType.APPLE.getLoginType()) {
            try {
                // Added to the extra data that may already hold old_jdid.
                JSONObject serviceTypeInfo = loginInfo.containsKey(EXTRA_DATA_PARAM_KEY) ? new JSONObject((String) loginInfo.get(EXTRA_DATA_PARAM_KEY)) : new JSONObject();
                // For example, extra_data becomes {"old_jdid":"A","service_type":"web"} when a
                // mismatch was found before, or just {"service_type":"web"} otherwise.
                serviceTypeInfo.put("service_type", "web");
                loginInfo.put(EXTRA_DATA_PARAM_KEY, serviceTypeInfo.toString());
            } catch (JSONException e) {
                JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
            }
        }

        // -150 hands the callback to the dormant dialog. Other failures are passed through, with
        // an error dialog for every type except EMAIL and GUEST. Success records that a login has
        // happened.
        requestJoypleAuthorize(activity, loginInfo, new IJoypleResultCallback<Void>() {

            @Override
            public void onResult(JoypleResult<Void> result) {
                if (!result.isSuccess()) {
                    // 휴면계정 처리 분기
                    if (result.getErrorCode() == -150) {
                        // The callback is not called here; a dialog button calls it later.
                        // handleException() has already expired the session for -150 before this
                        // point.
                        showDormainUserDialog(activity, loginInfo, callback);
                    } else { // 그 외 나머지 에러 처리
                        AuthType modeAuthType = getAuthType();

                        // ID/PW, Guest 로그인은 에러창을 띠우지 않음
                        // 그 외 나머지 case 에 대해서 error ui 를 띠우게 함
                        if (modeAuthType.equals(AuthType.EMAIL) == false && modeAuthType.equals(AuthType.GUEST) == false) {
                            // The error dialog is chosen from the code alone, and the callback
                            // still gets the original failed result right after.
                            new AsyncErrorDialog(activity).show(result.getErrorCode());
                        }

                        callback.onResult(result);
                    }
                } else {
                    // Stored before the callback, so code that reacts to the result already sees
                    // the flag set.
                    JoypleSharedPreferenceManager.setAlreadyLoginStatus(activity, true);

                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * requestVerityAccount() has to succeed first, because the verified key it stores is sent
     * together with the selected key.
     */
    public void requestMergeAccount(Activity activity, final String userkey, final IJoypleResultCallback<Void> callback) {
        // Any auth type outside these four fails with -500 before any network call is made.
        if (getAuthType() != AuthType.GOOGLE && getAuthType() != AuthType.FACEBOOK && getAuthType() != AuthType.APPLE && getAuthType() != AuthType.VTC) {
            callback.onResult(JoypleResult.GetFailResult(-500, "Only Google, Facebook, APPLE, VTC!"));
            return;
        }

        if (ObjectUtils.isEmpty(userkey) || ObjectUtils.isEmpty(_verifiedUserkey)) {
            callback.onResult(JoypleResult.GetFailResult(-500, "userkey or _verifiedUserkey is Empty!!"));
            return;
        }

        // Both keys are AES-encrypted with crypto info fetched fresh for this call. A failed fetch
        // passes its own code and message straight through.
        JoypleGameInfoManager.GetInstance().requestCryptInfo(new IJoypleResultCallback<CryptoInfo>() {
            @Override
            public void onResult(JoypleResult<CryptoInfo> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                try {
                    // 머지
                    JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.MERGE_ACCOUNT_URI);
                    request.addParameter(LOGIN_TYPE_PARAM_KEY, getAuthType().getLoginType());
                    request.addParameter(SELECTED_USERKEY_PARAM_KEY, CryptoUtil.AesEncryptWithCryptoInfo(userkey, result.getContent()));
                    request.addParameter(VERIFIED_USERKEY_PARAM_KEY, CryptoUtil.AesEncryptWithCryptoInfo(_verifiedUserkey, result.getContent()));

                    // On success, session observers are refreshed through notifySessionStatus()
                    // before reporting, and the response body is not read.
                    request.post(new JoypleAppResponse() {
                        @Override
                        public void onComplete(JSONObject response, Response responseObject) {
                            JoypleLogger.i(TAG + "requestMergeAccount onComplete called");
                            notifySessionStatus();
                            callback.onResult(JoypleResult.GetSuccessResult());
                        }

                        @Override
                        public void onError(Response response) {
                            // The API error's type string, not a localized text, is passed to the
                            // caller as the message.
                            int errorCode = response.getAPIError().getErrorCode();
                            String errorMessage = response.getAPIError().getErrorType();
                            JoypleLogger.i(TAG + "requestMergeAccount, errorCode:%d, errorMessage:%s", errorCode, errorMessage);
                            callback.onResult(JoypleResult.GetFailResult(errorCode, errorMessage));
                        }
                    });
                } catch (Exception e) {
                    // Any exception while building or sending the request, encryption included, is
                    // reported as -500.
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-500, "json parser error"));
                }
            }
        });
    }

    /**
     * Sends the subclass account info to the verify endpoint, keeps the returned userkey for
     * requestMergeAccount() and hands the full response JSON back to the caller.
     */
    public void requestVerityAccount(Activity activity, final IJoypleResultCallback<JSONObject> callback) {
        // This class only sets _serviceType to -1, so this fails with -500 until the value has
        // been set to 3.
        if (_serviceType != 3) {
            callback.onResult(JoypleResult.GetFailResult(-500, "LinkServiceWithAuthType() API Must be called first"));
            return;
        }

        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.VERIFY_ACCOUNT_SEARCH_URI);
        request.setParameter(getAcountInfo());
        request.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject response, Response responseObject) {
                JoypleLogger.i(TAG + "requestVerityAccount onComplete called");

                // optString gives an empty string when userkey is missing, which later makes
                // requestMergeAccount() fail its empty-key check.
                _verifiedUserkey = response.optString("userkey");

                callback.onResult(JoypleResult.GetSuccessResult(response));
            }

            @Override
            public void onError(Response response) {
                int errorCode = response.getAPIError().getErrorCode();
                String errorMessage = response.getAPIError().getErrorType();
                JoypleLogger.i(TAG + "requestVerityAccount onError, errorCode:%d, errorType:%s", errorCode, errorMessage);
                callback.onResult(JoypleResult.GetFailResult(errorCode, errorMessage));
            }
        });
    }

    public void setShowThirdPartyLinkErrorDialog(boolean showDialog) {
        _showThirdPartyLinkErrorDialog = showDialog;
    }

    /**
     * SNS Account 연동
     * 
     * @param activity
     * @param param
     * @param callback
     */
    protected void thirdPartyAccountLink(Activity activity, Map<String, Object> param, final IJoypleResultCallback<Void> callback) {
        // login_type is added first, then every entry of param in key-set order. The result
        // carries no response body.
        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.THIRD_PARTY_ACCOUNT_LINK_URI);
        request.addParameter(LOGIN_TYPE_PARAM_KEY, getAuthType().getLoginType());

        for (String key : param.keySet()) {
            request.addParameter(key, param.get(key));
        }

        request.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject response, Response responseObject) {
                JoypleLogger.i(TAG + "%s thirdPartyAccountLink onComplete called", getAuthType().name());
                notifySessionStatus();
                callback.onResult(JoypleResult.GetSuccessResult());
            }

            @Override
            public void onError(Response response) {
                JoypleLogger.i(TAG + "%s thirdPartyAccountLink, errorCode : %s", getAuthType().name(), response.getAPIError().getErrorCode());
                // On failure only the authExpires() hook runs. Stored data and the session are not
                // cleared here, unlike doExpiresSession().
                authExpires();

                int errorCode = response.getAPIError().getErrorCode();
                String errorMessage = response.getAPIError().getErrorType();

                // Returned to the default after each failure, so a false set for one link attempt
                // does not carry over to the next.
                _showThirdPartyLinkErrorDialog = true;

                callback.onResult(JoypleResult.GetFailResult(errorCode, errorMessage));
            }
        });
    }

    /**
     * 에러 코드에 따라 세션을 만료 처리한 뒤 실패 결과를 전달
     *
     * @param result
     * @param callback
     */
    protected synchronized void handleError(final JoypleResult result, final IJoypleResultCallback<Void> callback) {
        // Same branching as handleException(), but on a result already built. -150 expires only
        // the session. -400 clears stored data and the session state without the authExpires()
        // hook. Any other code runs the full doExpiresSession().
        if (result.getErrorCode() == -150) {
            JoypleSession.expires();
        } else if (result.getErrorCode() == -400) {
            doExpiresSessionState();

        } else { // 그 외 나머지 에러들
            doExpiresSession();
        }

        // A fresh Void result is built because the incoming result is raw-typed.
        callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
    }

    /**
     * account 체크만 하는 api
     *
     * @param activity
     * @param type
     * @param param
     * @param callback
     */
    protected void checkAccount(Activity activity, Request.RequestType type, Map<String, Object> param, final IJoypleResultCallback<JSONObject> callback) {
        // Check only: a failure here reports its code and message and leaves the session and
        // stored data alone, unlike handleException(). The caller chooses the request type.
        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.ACCOUNT_CHECK_URI);
        request.setParameter(param);
        request.setRequestType(type);

        request.get(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject response, Response responseObject) {
                // The whole response object is passed on, so callers read whichever fields they
                // need.
                callback.onResult(JoypleResult.GetSuccessResult(response));
            }

            @Override
            public void onError(Response response) {
                JoypleAPIError apiError = response.getAPIError();
                JoypleException joypleException = response.getException();
                // When the server sent no API error, the BAD_REQUEST template is used, so the
                // exception still yields an error code and message.
                joypleException.setAPIError(apiError != null ? apiError : JoypleException.getApiErrorTemplateJoypleObject(JoypleExceptionType.BAD_REQUEST));

                callback.onResult(JoypleResult.GetFailResult(joypleException.getErrorCode(), joypleException.getMessage()));
            }
        });
    }

    /**
     * set token
     * 서버와 SDK간의 토큰 동기화
     * 
     * @param activity
     * @param result
     * @param callback
     */
    protected void storeTokenNRequestJoypleProfileInfo(Activity activity, final JoypleToken result, final IJoypleResultCallback<Void> callback) {
        // The session is restored from the server tokens first, so the profile request that
        // follows runs after the new tokens are in place.
        doTokenRestore(result, TokenManager.getInstance().getTokenListener());

        JoypleUserImpl.GetInstance().requestProfile(activity, new IJoypleResultCallback<JoypleProfile>() {

            @Override
            public void onResult(JoypleResult<JoypleProfile> result) {
                JoypleResult<Void> callbackResult = null;

                if (!result.isSuccess()) {
                    // -519 is returned but the restored session is left alone here.
                    // requestJoypleAuthorize() and requestDormainAuthorize() expire it themselves
                    // when they get this failure.
                    callbackResult = JoypleResult.GetFailResult(-519, REQUEST_USERINFO_AFTER_LOGIN_ERROR_MESSAGE);
                } else {
                    // Both follow-up calls use the local user's key loaded by the profile request.
                    // The push registration is given a null callback, so its result is not waited
                    // for.
                    JoypleGameInfoManager.GetInstance().settingGoogleAdid(Profile.getLocalUser().getUserKey());
                    com.galvano.platform.message.JoypleMessageImpl.GetInstance().RequestRegisterPushToken(activity, Profile.getLocalUser().getUserKey(), null);
                    callbackResult = JoypleResult.GetSuccessResult();
                }

                callback.onResult(callbackResult);
            }
        });
    }

    /**
     * Rebuilds the active session from the access and refresh tokens, then lets the subclass
     * announce the new session status.
     */
    private void doTokenRestore(JoypleToken result, TokenManager.TokenListener tokenListener) {
        JoypleSession.restoreSessionByTokenInfo(result.getAccessToken(), result.getRefreshToken());
        notifySessionStatus();
    }

    /**
     * Calls the disconnect endpoint with the active session. Only on success are stored data and
     * the session cleared and the Google service expired. A failed call reports the error and
     * keeps the session.
     */
    public synchronized void disconnect(Activity activity, final IJoypleResultCallback<Void> callback) {

        JoypleAccountAPI.requestAPI(JoypleAccountAPI.getAbstractRequest(Request.Method.GET, JoypleSession.getActiveSession(), JoypleAccountAPI.DISCONNECT_URI,
                new ObjectCallback<JoypleObject>() {

                    @Override
                    public void onComplete(JoypleObject response, Response responseObject) {
                        JoypleLogger.d(TAG + "Has been logout successfully, AuthType:%s", getAuthType().name());

                        // Local teardown happens before the Google expiry and before the caller
                        // hears of success.
                        doExpiresSession();

                        // 구글 인증도 만료
                        JoypleGoogleService.getInstance().expires();

                        callback.onResult(JoypleResult.GetSuccessResult());
                    }

                    @Override
                    public void onError(Response response) {
                        JoypleAPIError apiError = response.getAPIError();
                        JoypleException joypleException = response.getException();
                        joypleException.setAPIError(apiError != null ? apiError : JoypleException.getApiErrorTemplateJoypleObject(JoypleExceptionType.BAD_REQUEST));

                        callback.onResult(JoypleResult.GetFailResult(joypleException.getErrorCode(), joypleException.getMessage()));
                    }
                }));

    }

    /**
     * On success the session is torn down as in disconnect, but the Google service is not expired.
     * On failure, handleException() expires the session according to the error code.
     */
    public synchronized void withdraw(Activity activity, final IJoypleResultCallback<Void> callback) {

        JoypleAccountAPI.requestAPI(JoypleAccountAPI.getAbstractRequest(Request.Method.GET, JoypleSession.getActiveSession(), JoypleAccountAPI.WITHDRAW_URI,
                new ObjectCallback<JoypleObject>() {

                    @Override
                    public void onComplete(JoypleObject response, Response responseObject) {
                        JoypleLogger.d(TAG + "Has been withraw successfully, AuthType:%s", getAuthType().name());

                        // 성공한 경우에 푸쉬 토큰 등록 해제를 요청함
                        com.galvano.platform.Joyple.Message.RequestUnregisterPushToken(new IJoypleResultCallback<Void>() {
                            @Override
                            public void onResult(JoypleResult<Void> result) {
                                // nothing
                            }
                        });

                        // The unregister is sent while the user is still known; its result is ignored.
                        doExpiresSession();
                        callback.onResult(JoypleResult.GetSuccessResult());
                    }

                    @Override
                    public void onError(Response response) {
                        handleException(response, callback);
                    }
                }));
    }

    /**
     * Synchronized on the instance, like handleError, disconnect and withdraw, so these methods on
     * one client do not run their teardown at the same time.
     */
    protected synchronized void handleException(Response response, final IJoypleResultCallback<Void> callback) {
        JoypleAPIError apiError = response.getAPIError();
        JoypleException joypleException = response.getException();
        joypleException.setAPIError(apiError != null ? apiError : JoypleException.getApiErrorTemplateJoypleObject(JoypleExceptionType.BAD_REQUEST));

        // For example, a -400 code calls expireOnlySessionState() after clearing data and skips
        // authExpires(), while -500 takes the last branch and runs the full teardown with the
        // hook.
        if (joypleException.getErrorCode() == -150) {
            JoypleSession.expires();
        } else if (joypleException.getErrorCode() == -400) {
            doExpiresSessionState();

        } else { // 그 외 나머지 에러들
            doExpiresSession();
        }

        callback.onResult(JoypleResult.GetFailResult(joypleException.getErrorCode(), joypleException.getMessage()));
    }

    /**
     * Hook called from doExpiresSession() and after a failed third-party link. It does nothing by
     * default.
     */
    protected void authExpires() {
        // overriding 사용
    }

    /**
     * Stored data is cleared and the session expired before the subclass hook runs, so the hook
     * sees an already expired session.
     */
    protected void doExpiresSession() {
        JoypleData.getInstance().clear();
        JoypleSession.expires();

        // 세션이 만료 되었을 때 처리
        // overriding 사용
        authExpires();
    }

    /**
     * Lighter teardown, used for -400 errors and for game maintenance. It skips the authExpires()
     * hook and uses expireOnlySessionState() instead of expires().
     */
    private void doExpiresSessionState() {
        JoypleData.getInstance().clear();
        JoypleSession.expireOnlySessionState();
    }

    /**
     * Maps each AuthType to its subclass singleton; AUTO_LOGIN and REFRESH_TOKEN share one client.
     * An unlisted or null type falls through to the exception, with the type printed in the
     * message.
     */
    public static AuthClient getInstance(AuthType type) {
        if (type == AuthType.EMAIL) {
            return AuthClientJoyple.getInstance();
        } else if (type == AuthType.GUEST) {
            return AuthClientGuest.getInstance();
        } else if (type == AuthType.FACEBOOK) {
            return AuthClientFacebook.getInstance();
        } else if (type == AuthType.GOOGLE) {
            return AuthClientGoogle.getInstance();
        } else if (type == AuthType.AUTO_LOGIN || type == AuthType.REFRESH_TOKEN) {
            return AuthClientRefreshToken.getInstance();
        } else if (type == AuthType.RETRY_API) {
            return AuthClientRetryAPI.getInstance();
        } else if (type == AuthType.JOIN) {
            return AuthClientJoin.getInstance();
        } else if (type == AuthType.KAKAO) {
            return AuthClientKakao.getInstance();
        } else if (type == AuthType.APPLE) {
            return AuthClientApple.getInstance();
        } else if (type == AuthType.VTC) {
            // Any reflection failure, whether the class is absent, has no static getInstance or
            // throws inside it, becomes the same runtime exception.
            try {
                // VTC 모듈은 별도 jar 에 있으므로 reflection 으로 가져옴
                return (AuthClient)Class.forName("com.galvano.platform.idp.vtc.AuthClientVTC").getMethod("getInstance").invoke(null);
            } catch (Exception e) {
                throw new JoypleRuntimeException("Not Found JoypleVTC.jar!");
            }
        }

        // Locale.US keeps the message format fixed whatever the device language.
        String errMessage = String.format(Locale.US, "Not found this AuthClientType!. (%s)", type);
        throw new JoypleRuntimeException(errMessage);
    }

    protected abstract String getPwd();
    protected abstract String getToken();
    /**
     * getEmail() supplies both the address for the dormant-account password reset and the address
     * shown in its confirmation notice.
     */
    protected abstract String getEmail();

    /**
     * Entry point for a login. Maintenance info is fetched on the application context before any
     * authorization, and a failed fetch ends the login with -518.
     */
    public void authorize(final Activity activity, final int verifyType, final IJoypleResultCallback<Void> callback) {
        // 로그인 시작시에 maintenance 정보를 가져옴
        MaintenanceManager.GetInstance().requestMaintenanceInfo(activity.getApplicationContext(), new IJoypleResultCallback<MaintenanceInfo>() {
            @Override
            public void onResult(JoypleResult<MaintenanceInfo> result) {
                if (!result.isSuccess()) {
                    JoypleLogger.d("REQUEST_MAINTENANCE_ERROR");
                    callback.onResult(JoypleResult.GetFailResult(-518, REQUEST_MAINTENANCE_INFO_ERROR_MESSAGE));
                    return;
                }

                // Maintenance flags are read from the manager only after this fetch has finished,
                // so the checks use up-to-date info.
                checkMaintenanceNAuthorizeByType(activity, verifyType, callback);
            }
        });
    }

    private void checkMaintenanceNAuthorizeByType(final Activity activity, final int verifyType, final IJoypleResultCallback<Void> callback) {
        // Service-wide maintenance stops the login before authorizeByType() runs. The callback
        // gets -517 only after the dialog reports back.
        if (MaintenanceManager.GetInstance().isJoypleMaintenance() == true) {
            JoypleLogger.d("Being Joyple Service Maintenance");
            MaintenanceManager.GetInstance().showMaintenanceInfoDialog(activity, true, new IJoypleResultCallback<Void>() {
                @Override
                public void onResult(JoypleResult<Void> callResult) {
                    callback.onResult(JoypleResult.GetFailResult(-517, AuthClient.MAINTENANCE_ERROR_MESSAGE));
                }
            });
            return;
        }

        // Game maintenance is checked only after a successful login, because the bypass check
        // needs the logged-in user's key.
        authorizeByType(activity, verifyType, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (!result.isSuccess()) {
                    callback.onResult(result);
                    return;
                }

                // 게임 점검 분기 처리
                if (MaintenanceManager.GetInstance().isMaintenancedMarket(JoypleGameInfoManager.GetInstance().getMarket()) == true) {
                    boolean useGameMaintenanceService = JoypleGameInfoManager.GetInstance().isUseGameMaintenaceService();
                    if (useGameMaintenanceService == true && MaintenanceManager.GetInstance().isGameMaintenance() == true) {
                        JoypleLogger.d("Being Game Service Maintenance");
                        String myUserKey = Profile.getLocalUser().getUserKey();
                        // Users on the bypass list keep their session and get success. Others lose
                        // stored data and session state, see the dialog and get -517.
                        if (MaintenanceManager.GetInstance().getMaintenanceInfo().isBypassUser(myUserKey) == false) {
                            // 게임 점검의 경우 DB 정보도 날려야 함
                            doExpiresSessionState();

                            JoypleLogger.d(myUserKey + " Is Not Bypass User");
                            MaintenanceManager.GetInstance().showMaintenanceInfoDialog(activity, false, new IJoypleResultCallback<Void>() {
                                @Override
                                public void onResult(JoypleResult<Void> callResult) {
                                    callback.onResult(JoypleResult.GetFailResult(-517, AuthClient.MAINTENANCE_ERROR_MESSAGE));
                                }
                            });
                            return;
                        } else {
                            JoypleLogger.d(myUserKey + " Is Bypass User");
                        }
                    }
                }

                // Reached when no game maintenance applies or the user is on the bypass list.
                callback.onResult(JoypleResult.GetSuccessResult());
            }
        });
    }

    /**
     * Subclass login step. A successful result is what lets the game maintenance check run.
     */
    protected abstract void authorizeByType(final Activity activity, final int verifyType, final IJoypleResultCallback<Void> callback);

    /**
     * Same token-then-profile chain as requestJoypleAuthorize(), but against the dormant-user
     * endpoint. It is reached only from the dormant dialog's confirm button.
     */
    private void requestDormainAuthorize(final Activity activity, Map<String, Object> param, final IJoypleResultCallback<Void> callback) {
        JoypleAccountAPI.requestAPI(JoypleAccountAPI.getAuthorizationRequest(JoypleAccountAPI.DORMAIN_USER_AUTHENTICATION_URI, param, new ObjectCallback<JoypleToken>() {

            @Override
            public void onComplete(JoypleToken response, Response responseObject) {
                storeTokenNRequestJoypleProfileInfo(activity, response, new IJoypleResultCallback<Void>() {

                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        if (!result.isSuccess()) {
                            // Undoes the session just restored when the profile fetch fails, so a
                            // half-finished login does not stay active.
                            doExpiresSession();
                        }

                        callback.onResult(result);
                    }
                });
            }

            @Override
            public void onError(Response response) {
                handleException(response, callback);
            }
        }));
    }

    /**
     * A null map throws instead of being reported through the callback.
     */
    private void requestJoypleAuthorize(final Activity activity, Map<String, Object> param, final IJoypleResultCallback<Void> callback) {
        if (param == null) {
            throw new JoypleRuntimeException("Unable authorize: user account info is NULL.");
        }

        JoypleLogger.d("Authorization!!!");

        // Errors go through handleException(), which expires the session according to the error
        // code before the caller sees the result.
        JoypleAccountAPI.requestAPI(JoypleAccountAPI.getAuthorizationRequest(JoypleAccountAPI.AUTHENTICATION_URI, param, new ObjectCallback<JoypleToken>() {

            @Override
            public void onComplete(JoypleToken response, Response responseObject) {
                storeTokenNRequestJoypleProfileInfo(activity, response, new IJoypleResultCallback<Void>() {

                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        if (!result.isSuccess()) {
                            doExpiresSession();
                        }

                        callback.onResult(result);
                    }
                });
            }

            @Override
            public void onError(Response response) {
                handleException(response, callback);
            }
        }));
    }

    /**
     * Shows a dialog whose texts depend on the auth type. Confirm either re-authorizes with the
     * original login params (non-EMAIL) or mails a temporary password (EMAIL). Cancel tears down
     * the session and fails with -512.
     */
    protected void showDormainUserDialog(final Activity activity, final Map<String, Object> param, final IJoypleResultCallback<Void> callback) {
        String userNickname = LanguageDataAdapter.GetInstance().getLocalizeString("ui_dormant_account_title");

        String closeButtonTitle = LanguageDataAdapter.GetInstance().getLocalizeString("ui_dormant_account_cancel_btn_title"); // 취소 버튼

        String mainContent = "";
        String subContent = "";
        String confirmButtonTitle = "";

        // Only the EMAIL branch fills subContent, so the other dialog shows no sub-text and the
        // builder skips it below.
        if (getAuthType() == AuthType.EMAIL) {
            mainContent = LanguageDataAdapter.GetInstance().getLocalizeString("ui_dormant_account_email_popup_title1") + "\n"
                    + LanguageDataAdapter.GetInstance().getLocalizeString("ui_dormant_account_email_popup_title2");

            subContent = LanguageDataAdapter.GetInstance().getLocalizeString("ui_dormant_account_email_popup_title3");

            confirmButtonTitle = LanguageDataAdapter.GetInstance().getLocalizeString("ui_dormant_account_confirm_btn_title");// 확인 버튼

        } else {
            mainContent = LanguageDataAdapter.GetInstance().getLocalizeString("ui_dormant_account_sns_popup_title1") + "\n"
                    + LanguageDataAdapter.GetInstance().getLocalizeString("ui_dormant_account_sns_popup_title2");

            confirmButtonTitle = LanguageDataAdapter.GetInstance().getLocalizeString("ui_dormant_account_agreement_btn_title");// 동의 버튼
        }

        // Dialog 생성
        JoypleDialog.Builder builder = new JoypleDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(0xFF222222, userNickname);
        builder.setMainContent(0xFF666666, mainContent);

        if (TextUtils.isEmpty(subContent) == false) {
            builder.setSubContent(0xFFB2B2B2, subContent);
        }

        builder.setPositiveButton(confirmButtonTitle, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                if (getAuthType() != AuthType.EMAIL) {
                    requestDormainAuthorize(activity, param, new IJoypleResultCallback<Void>() {

                        @Override
                        public void onResult(JoypleResult<Void> result) {
                            // On failure the dialog is not dismissed and the callback is not
                            // called, so the outcome still waits on a button press.
                            if (!result.isSuccess()) {
                                new AsyncErrorDialog(activity).show(result.getErrorCode());

                            } else {
                                dialog.dismiss();
                                callback.onResult(JoypleResult.GetSuccessResult());
                            }

                        }
                    });
                } else {
                    // The code-to-text mapping below repeats the one in requestDormainFindPw(),
                    // whose own message is not used here. Any other code shows the generic retry
                    // text.
                    requestDormainFindPw(activity, getEmail(), new IJoypleResultCallback<Void>() {

                        @Override
                        public void onResult(JoypleResult<Void> result) {
                            if (!result.isSuccess()) {
                                String errorMessage = "";
                                if (result.getErrorCode() == -100) {
                                    errorMessage = LanguageDataAdapter.GetInstance().getLocalizeString("errorui_findpw_notexist_label_title");
                                } else if (result.getErrorCode() == -115) {
                                    errorMessage = LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_invalidemail_label_title");
                                } else if (result.getErrorCode() == -127) {
                                    errorMessage = LanguageDataAdapter.GetInstance().getLocalizeString("errorui_findpw_withdraw_label_title");
                                } else if (result.getErrorCode() == -141) {
                                    errorMessage = LanguageDataAdapter.GetInstance().getLocalizeString("errorui_findpw_notcert_label_title");
                                } else {
                                    errorMessage = LanguageDataAdapter.GetInstance().getLocalizeString("alert_common_errortry_label_title");
                                }

                                new AsyncErrorDialog(activity, errorMessage).show();

                            } else {
                                // Even a successful mail send ends the login as failure -513,
                                // reported once the user confirms the follow-up notice.
                                dialog.dismiss();

                                String title = LanguageDataAdapter.GetInstance().getLocalizeString("ui_dormant_account_title");
                                // Built as HTML so the address sits in its own colored span, with
                                // a line break before the sent-mail text.
                                Spanned msg = Html.fromHtml(LanguageDataAdapter.GetInstance().getLocalizeString("ui_common_email_label_hint_title")
                                        + " : <font color=\"#ff9600\">" + getEmail() + "</font>" + "<br>"
                                        + LanguageDataAdapter.GetInstance().getLocalizeString("ui_dormant_account_temporary_password_popup_send_title")
                                );

                                String szSubMesage = LanguageDataAdapter.GetInstance().getLocalizeString("ui_dormant_account_temporary_password_popup_support_title");
                                String confirmBtnTitle = LanguageDataAdapter.GetInstance().getLocalizeString("ui_dormant_account_confirm_btn_title"); // 확인 버튼

                                JoypleDialog.Builder builder = new JoypleDialog.Builder(activity);
                                builder.setTitle(0xFF222222, title);
                                builder.setMainContent(0xFF666666, msg);
                                builder.setSubContent(0xFFB2B2B2, szSubMesage);
                                builder.setPositiveButton(confirmBtnTitle, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        callback.onResult(JoypleResult.GetFailResult(-513, "Successful sending of temporary password to mail"));
                                    }
                                });

                                builder.create().show();
                            }
                        }
                    });
                }
            }
        });

        builder.setNegativeButton(closeButtonTitle, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Session and stored data are cleared before the dialog closes and -512 is
                // reported.
                doExpiresSession();
                dialog.dismiss();
                callback.onResult(JoypleResult.GetFailResult(-512, "Your dormant account agreement has been canceled."));
            }
        });

        builder.create().show();
    }

    /**
     * Uses the GUEST request type and sends the email, mcc and language parameters.
     */
    private void requestDormainFindPw(Activity activity, final String email, final IJoypleResultCallback<Void> callback) {
        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.DORMAIN_USER_FIND_PW_URI);
        request.setRequestType(Request.RequestType.GUEST);
        request.addParameter(EMAIL_PARAM_KEY, email);
        request.addParameter(MCC_PARAM_KEY, DeviceUtilsManager.GetInstance().getMcc());
        request.addParameter(LANGUAGE_PARAM_KEY, JoypleGameInfoManager.GetInstance().getJoypleLanguage());

        request.get(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject response, Response responseObject) {
                callback.onResult(JoypleResult.GetSuccessResult());
            }

            @Override
            public void onError(Response response) {
                String errorMsg = LanguageDataAdapter.GetInstance().getLocalizeString("alert_common_errortry_label_title");

                // -500 stays when the response carries no API error. The codes -100, -115, -127
                // and -141 get their own localized text, and any other code keeps the generic
                // retry text.
                int errorCode = -500;

                JoypleAPIError apiError = response.getAPIError();
                if (apiError != null) {
                    errorCode = apiError.getErrorCode();

                    switch (errorCode) {
                        case -100:
                            errorMsg = LanguageDataAdapter.GetInstance().getLocalizeString("errorui_findpw_notexist_label_title");
                            break;

                        case -115:
                            errorMsg = LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_invalidemail_label_title");
                            break;

                        case -127:
                            errorMsg = LanguageDataAdapter.GetInstance().getLocalizeString("errorui_findpw_withdraw_label_title");
                            break;

                        case -141:
                            errorMsg = LanguageDataAdapter.GetInstance().getLocalizeString("errorui_findpw_notcert_label_title");
                            break;

                        default:
                            break;
                    }
                }

                callback.onResult(JoypleResult.GetFailResult(errorCode, errorMsg));
            }
        });
    }

    private void synchronizeContacts(JSONArray mdnList) {
        if (mdnList == null || mdnList.length() == 0) {
            JoypleLogger.d(TAG + "synchronizeContacts(), Contacts list is NULL.");
            return;
        }

        String url = JoypleServer.getInstance().getContentServerUrl() + "/users/mdn/find-friends";
        JoypleAppRequest request = new JoypleAppRequest(url);
        request.setBodyType(Request.BodyType.JSON);
        request.addParameter(MDN_LIST_KEY, mdnList);
        request.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject response, Response responseObject) {
                JoypleLogger.d(TAG + "CONTACTS UPDATING IS OK!");
            }

            @Override
            public void onError(Response response) {
                JoypleLogger.d(TAG + "CONTACTS UPDATING IS FAILED!");
            }

        });
    }

    /**
     * Runs from the constructor. It needs mounted external storage, a non-empty current device id
     * and the write-storage permission; otherwise _localJDID stays empty.
     */
    private void setLocalJDID() {

        String serverJDID = DeviceUtilsManager.GetInstance().getJoypleDeviceId(); // Joyple server device id

        if (isExternalStorageWritable() && !TextUtils.isEmpty(serverJDID) && JoyplePermissionHelper.IsPermissionGranted(JoypleGameInfoManager.GetInstance().getMainContext(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The lock is held for the whole check-then-create sequence, so two instances cannot
            // both see the file missing and both write it.
            synchronized (sJoypleDataLock) {
                try {
                    // mkdir creates only the last folder level. Without the folder, opening the
                    // file would throw, and the IOException catch would leave _localJDID empty.
                    File file = new File(Environment.getExternalStoragePublicDirectory(AuthClient.ANDROID_ID_FOLDER).getAbsolutePath());
                    if (!file.exists()) {
                        file.mkdir();
                    }

                    File folder = Environment.getExternalStoragePublicDirectory(AuthClient.ANDROID_ID_FOLDER);
                    File fidFile = new File(folder, AuthClient.ANDROID_ID_FILE_NAME);
                    // Existence is checked before opening, because opening in "rw" mode creates
                    // the file and would make every run take the read branch.
                    boolean isExistsdata = fidFile.exists();

                    // Closed on every path, a failed read included.
                    try (RandomAccessFile dataFile = new RandomAccessFile(fidFile, "rw")) {
                        if (isExistsdata) {
                            // readUTF expects the length-prefixed form that writeUTF writes below.
                            // An empty or short file throws EOFException, which the outer catch
                            // takes, leaving _localJDID empty.
                            _localJDID = dataFile.readUTF();
                            JoypleLogger.d(TAG + " joyple data file  : " + _localJDID);
                        } else {
                            //데이터 파일지우고 업데이트
                            dataFile.setLength(0);
                            dataFile.writeUTF(serverJDID);
                            // On the first run the stored id equals the current one, so
                            // joypleAuthorize() adds no old_jdid until the server-side id later
                            // differs.
                            _localJDID = serverJDID;
                            JoypleLogger.d(TAG + " create joyple data file (jdid : %s) ", serverJDID);
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only MEDIA_MOUNTED counts as writable. A read-only mount or any other state returns false.
     */
    protected boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

}
