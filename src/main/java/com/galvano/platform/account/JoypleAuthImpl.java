/*
 * Acts as the single entry point for account work: logging in through a UI screen, a chosen auth
 * type, a third-party token or email, linking accounts, verifying and merging, logging out and
 * withdrawing, changing the profile image, China real-name checks, guest reset and the
 * customer-service screen. Each login or link call creates a client with AuthClient.getInstance
 * and keeps it in mCurrentAuthClient. Verify, merge, logout, withdraw and onActivityResult later
 * reuse that client. Most network calls show the loading indicator first and hide it in their
 * result callback before passing the result on. A lock-guarded flag lets only one main-UI flow
 * (loginByUI or showProfileByUI) be in progress at a time.
 */
package com.galvano.platform.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.AuthClient;
import com.galvano.platform.account.core.EmailOperationType;
import com.galvano.platform.account.core.JProfileUIState;
import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.core.JoypleUIType;
import com.galvano.platform.account.core.TokenManager;
import com.galvano.platform.account.core.china.JoypleChinaManager;
import com.galvano.platform.account.core.china.JoypleChineseRealNameInfo;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.exception.JoypleRuntimeException;
import com.galvano.platform.account.exception.type.JoypleExceptionType;
import com.galvano.platform.account.internal.JoypleAccountLogger;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.common.JoypleAPIError;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.account.net.JoypleAppRequest;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.account.net.Response;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.JoypleStatusManager;
import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.internal.image.JoypleMideaStore;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.permission.IPermissionCallback;
import com.galvano.platform.common.permission.JoyplePermissionException;
import com.galvano.platform.common.permission.JoyplePermissionHelper;
import com.galvano.platform.common.permission.PermissionStatus;
import com.galvano.platform.common.permission.RuntimePermissions;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.CryptoInfo;
import com.galvano.platform.common.utils.CryptoUtil;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.user.JoypleUserImpl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A process-wide singleton whose mutable state is the current auth client and the async-UI flag;
 * callers reach it only through GetInstance.
 */
public class JoypleAuthImpl {

    /**
     * Prefix joined onto every log message in this class so its entries can be picked out.
     */
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleAuthImpl.class);

    /**
     * Loaded by name with Class.forName, so the activity class is resolved only at run time; if it
     * cannot be found, showCustomerServiceView reports -500 "not found class".
     */
    private static final String JOYPLE_CUSTOMER_ACTIVITY
            = "com.galvano.platform.account.ui.JoypleCustomerServiceActivity";
    /**
     * Resolved by Class.forName in loginByUI, linkServiceWithGuestByUI and showProfileByUI; a
     * ClassNotFoundException there becomes a -500 result carrying the exception message.
     */
    private static final String JOYPLE_MAIN_ACTIVITY
            = "com.galvano.platform.account.ui.JoypleMainActivity";
    /**
     * Bundle key under which the int from JoypleUIType.getLoginUIType() is sent, telling the main
     * activity which screen to open: login, guest link or account settings.
     */
    public static final String JOYPLE_MAIN_UI_TYPE = "joyple_main_ui_type";

    /**
     * Holder-class idiom: the JVM creates INSTANCE lazily and thread-safely the first time
     * GetInstance touches this nested class.
     */
    private static final class JoypleAuthImplHolder {
        static final JoypleAuthImpl INSTANCE = new JoypleAuthImpl();
    }

    public static JoypleAuthImpl GetInstance() {
        return JoypleAuthImplHolder.INSTANCE;
    }

    /**
     * Monitor used by flagStartAsync and flagEndAsync so that checking and setting mbAsyncJoypleUI
     * happen as one step.
     */
    private final Object mAsyncJoypleUILock = new Object();
    /**
     * True while a main-UI flow started through flagStartAsync is open; a second flow is refused
     * with -500 "Joyple UI is already open!!!" until flagEndAsync clears it.
     */
    private boolean mbAsyncJoypleUI = false;

    /**
     * Client from the latest login, link, logout or withdraw call. It stays null until one of them
     * runs, which is why verify and merge fail fast on null. If getInstance throws, the previous
     * client is kept.
     */
    private AuthClient mCurrentAuthClient;

    /**
     * Mode passed to AuthClient.authorize: 1 for an ordinary login, 2 when a third-party token is
     * supplied in the extra data. Value 1 is also sent as login_type in checkExistGuest.
     */
    public static final int AUTH_LOGIN_TYPE = 1;
    public static final int AUTH_LOGIN_ACCESS_TOKEN_TYPE = 2;
    public static final int AUTH_CONNECT_TYPE = 3;
    public static final int AUTH_CONNECT_ACCESS_TOKEN_TYPE = 4;

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException here.
     * The log level and client secret are set before the core initialize runs, so that step
     * already has both.
     */
    public void initialize(Context context) {
        JoypleAccountLogger.setLogLevel(JoypleLogger.getLogLevel());
        TokenManager.getInstance().setClientSecret(JoypleGameInfoManager.GetInstance().getClientSecret());
        Activity activity = (Activity) context;
        Joyple.getInstance().initialize(activity);
    }


    /**
     * Reflects only the in-memory active session, while hasAccessToken reads the stored
     * preferences; after a restart tokens can be stored while this still returns false.
     */
    public boolean isLoggedIn() {
        JoypleSession session = JoypleSession.getActiveSession();
        if (session.isOpened()) {
            return true;
        }
        return false;
    }

    /**
     * Returns an empty string instead of null when no session is open, which keeps the NonNull
     * contract.
     */
    @NonNull
    public String getAccessToken() {
        if (isLoggedIn()) {
            return TokenManager.getInstance().getAccessToken();
        }
        return "";
    }

    @NonNull
    public String getRefreshToken() {
        if (isLoggedIn()) {
            return TokenManager.getInstance().getRefreshToken();
        }
        return "";
    }

    /**
     * Returns null when the session is closed; logout and withdraw call it only after isLoggedIn
     * has returned true, so they get a non-null type.
     */
    public AuthType getCurrentAuthType() {
        if (JoypleSession.getActiveSession().isOpened()) {
            return JoypleSession.getLoginType();
        }
        return null;
    }

    /**
     * Both stored tokens must be non-empty: a stored access token with an empty refresh token
     * gives false.
     */
    public boolean hasAccessToken(@NonNull Activity activity) {

        String accessToken = JoypleSharedPreferenceManager.getAccessToken(activity);
        String refreshToken = JoypleSharedPreferenceManager.getRefreshToken(activity);
        if (ObjectUtils.isEmpty(accessToken) || ObjectUtils.isEmpty(refreshToken)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads only the stored already-logged-in flag; no session or network check is made.
     */
    public boolean isAlreadyLogin(@NonNull Activity activity) {
        return JoypleSharedPreferenceManager.getAlreadyLoginStatus(activity);
    }

    /**
     * True when stored tokens exist and the stored login type is GUEST. When no stored tokens
     * exist, the guest flag is reset to false as a side effect.
     */
    public boolean isGuestUser(@NonNull Activity activity) {
        if (!hasAccessToken(activity)) {
            JoypleSharedPreferenceManager.setIsGuest(activity, false);
            return false;
        }
        // Compares the enum name as a string, so a stored login type of "GUEST" gives true and any
        // other or missing value gives false.
        return AuthType.GUEST.name().equals(JoypleSharedPreferenceManager.getLoginType(activity));
    }

    /**
     * With AUTO_LOGIN and both stored tokens present, the UI is skipped and a token login runs.
     * Otherwise the async flag is claimed and the main activity opens on the login screen through
     * a proxy activity. The proxy's result code is then mapped to the callback.
     */
    public void loginByUI(@NonNull final Activity activity, @NonNull final JoypleUIType loginUITtpe, @NonNull final IJoypleResultCallback<Void> callback) {
        if (loginUITtpe == JoypleUIType.AUTO_LOGIN && hasAccessToken(activity)) {
            login(activity, callback);
            return;
        }

        // flagStartAsync calls this callback synchronously while holding the lock, so the activity
        // launch below runs before the lock is released; a refused start passes its failure
        // straight through.
        this.flagStartAsync(new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (result.isSuccess() == false) {
                    callback.onResult(result);
                    return;
                }

                try {

                    // Tells status listeners that the auth UI is about to show, before the
                    // activity is started.
                    JoypleStatusManager.GetInstance().notifyStatus(JoypleStatusManager.Status.JOYPLE_AUTH_SHOW);
                    Intent intent = new Intent(activity, Class.forName(JOYPLE_MAIN_ACTIVITY));
                    Bundle intentData = new Bundle();
                    intentData.putInt(JOYPLE_MAIN_UI_TYPE, JoypleUIType.LOGIN_UI.getLoginUIType());
                    intent.putExtras(intentData);

                    // The proxy activity hosts the launch and forwards the result to this
                    // listener; onCreate and onRequestPermissionsResult need no action.
                    JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.JoypleActivityListener() {
                        @Override
                        public void onCreate(Activity joypleProxyActivity, Bundle savedInstanceState) {
                        }

                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            // The flag is cleared before the result code is examined, so any
                            // returned code frees the UI for the next call.
                            flagEndAsync();
                            switch (resultCode) {
                                // Both 15010 and 15011 count as a successful login.
                                case 15010:
                                case 15011:
                                    callback.onResult(JoypleResult.GetSuccessResult());
                                    break;
                                // On 15012, an error_code extra takes precedence over the generic
                                // cancel. For example, error_code 403 with no error_msg gives
                                // fail(403, ""), because a null message is replaced with an empty
                                // string.
                                case 15012:
                                    if (data != null) {
                                        if (data.getExtras() != null && data.getExtras().containsKey("error_code")) {
                                            int errorCode = data.getExtras().getInt("error_code", -1);
                                            String errorMsg = data.getExtras().getString("error_msg");
                                            errorMsg = (errorMsg == null) ? "" : errorMsg;
                                            callback.onResult(JoypleResult.GetFailResult(errorCode, errorMsg));
                                            return;
                                        }
                                    }
                                    // Reached when 15012 comes back without data or without an
                                    // error_code extra; it is reported as a user cancel (-501).
                                    callback.onResult(JoypleResult.GetFailResult(-501, "USER_LOGIN_CANCELED"));
                                    break;
                                // Code 15018 means the server is under maintenance and maps to
                                // -517.
                                case 15018:
                                    callback.onResult(JoypleResult.GetFailResult(-517, "MAINTENANCE_ERROR"));
                                    break;
                            }
                        }

                        @Override
                        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        }
                    });
                } catch (ClassNotFoundException e) {
                    // The activity never started, so the flag must be released here; otherwise
                    // every later UI call would be refused as already open.
                    e.printStackTrace();
                    flagEndAsync();
                    callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
                }
            }
        });
    }


    /**
     * AUTO_LOGIN is routed to the stored-token login. For other types, getInstance may throw
     * JoypleRuntimeException for a type it cannot serve; that becomes -500 and mCurrentAuthClient
     * keeps its previous value.
     */
    public void loginWithType(@NonNull Activity activity, @NonNull AuthType loginType, @NonNull IJoypleResultCallback<Void> callback) {
        if (loginType == AuthType.AUTO_LOGIN) {
            login(activity, callback);
            return;
        }
        else {
            try {
                mCurrentAuthClient = AuthClient.getInstance(loginType);
            } catch (JoypleRuntimeException e) {
                callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
                return;
            }

            // The progress indicator is hidden in the callback whatever the result, so each
            // authorize outcome also ends the indicator.
            JoypleLoadingManager.GetInstance().showProgress(activity);
            mCurrentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new IJoypleResultCallback<Void>() {
                @Override
                public void onResult(JoypleResult<Void> result) {
                    JoypleLoadingManager.GetInstance().hideProgress(activity);
                    callback.onResult(result);
                }
            });
        }
    }

    /**
     * Fails at once with -514 "CLIENT_AUTO_LOGIN_FAIL" unless both stored tokens exist; no request
     * is made in that case.
     */
    public void login(@NonNull final Activity activity, @NonNull final IJoypleResultCallback<Void> callback) {
        if (hasAccessToken(activity) == false) {
            callback.onResult(JoypleResult.GetFailResult(-514, "CLIENT_AUTO_LOGIN_FAIL"));
            return;
        }
        JoypleLoadingManager.GetInstance().showProgress(activity);
        // Unlike loginWithType, this getInstance call is not wrapped in a try, so any exception
        // from it reaches the caller.
        mCurrentAuthClient = AuthClient.getInstance(AuthType.AUTO_LOGIN);
        mCurrentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * Token-based variant: the third-party token goes into the client's extra data under
     * "sns_access_token", and authorize runs in mode 2 (AUTH_LOGIN_ACCESS_TOKEN_TYPE).
     */
    public void loginWithType(@NonNull Activity activity, @NonNull AuthType loginType, @NonNull final String snsToken, @NonNull final IJoypleResultCallback<Void> callback) {
        if (loginType == AuthType.AUTO_LOGIN) {
            login(activity, callback);
            return;
        }

        try {
            mCurrentAuthClient = AuthClient.getInstance(loginType);
        } catch (JoypleRuntimeException e) {
            callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
            return;
        }

        Bundle extraData = new Bundle();
        extraData.putString("sns_access_token", snsToken);
        // The extra data is attached to the client before authorize is called.
        mCurrentAuthClient.setExtraData(extraData);

        JoypleLoadingManager.GetInstance().showProgress(activity);
        mCurrentAuthClient.authorize(activity, AUTH_LOGIN_ACCESS_TOKEN_TYPE, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * Sends the third-party access token and player id as extra data but authorizes in mode 1, not
     * the token mode used by the other token login.
     */
    public void loginWithKakao(@NonNull Activity activity, @NonNull final String kakaoAccessToken, @NonNull final String kakaoPlayerId, @NonNull final IJoypleResultCallback<Void> callback) {
        mCurrentAuthClient = AuthClient.getInstance(AuthType.KAKAO);

        Bundle extraData = new Bundle();
        extraData.putString("sns_access_token", kakaoAccessToken);
        extraData.putString("kakao_player_id", kakaoPlayerId);
        mCurrentAuthClient.setExtraData(extraData);

        JoypleLoadingManager.GetInstance().showProgress(activity);
        mCurrentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * Credentials travel to the EMAIL client as extra data under the keys "email" and "pw".
     */
    public void loginWithEmail(@NonNull Activity activity, @NonNull final String email, @NonNull final String password, @NonNull final IJoypleResultCallback<Void> callback) {
        mCurrentAuthClient = AuthClient.getInstance(AuthType.EMAIL);

        Bundle extraData = new Bundle();
        extraData.putString("email", email);
        extraData.putString("pw", password);
        mCurrentAuthClient.setExtraData(extraData);

        JoypleLoadingManager.GetInstance().showProgress(activity);
        mCurrentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * Uses the same "email" and "pw" extras as loginWithEmail but creates the JOIN client, so
     * signup and login go through one authorize path.
     */
    public void loginWithJoin(@NonNull Activity activity, @NonNull final String email, @NonNull final String password, @NonNull final IJoypleResultCallback<Void> callback) {
        mCurrentAuthClient = AuthClient.getInstance(AuthType.JOIN);

        Bundle extraData = new Bundle();
        extraData.putString("email", email);
        extraData.putString("pw", password);
        mCurrentAuthClient.setExtraData(extraData);

        JoypleLoadingManager.GetInstance().showProgress(activity);
        mCurrentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * Only a stored guest account may use this. Anyone else gets -400 "Not found API resource
     * path.". The method restores the session from the stored tokens, fetches the profile, then
     * opens the main activity on the guest account link screen with request code 15002.
     */
    public void linkServiceWithGuestByUI(@NonNull final Activity activity, @NonNull final IJoypleResultCallback<Void> callback) {
        if (isGuestUser(activity) == false) {
            JoypleLogger.e(TAG + "linkServiceByUI API can be called only Guest");
            callback.onResult(JoypleResult.GetFailResult(-400, "Not found API resource path."));
            return;
        }

        // The active session is rebuilt from the stored token info before the profile request
        // runs.
        JoypleSession.restoreSessionByTokenInfo();
        JoypleLoadingManager.GetInstance().showProgress(activity);

        JoypleUserImpl.GetInstance().requestProfile(activity, new IJoypleResultCallback<JoypleProfile>() {
            @Override
            public void onResult(JoypleResult<JoypleProfile> result) {
                if (result.isSuccess() == false) {
                    // The localized default message is only logged; the callback receives the
                    // profile request's own code and message.
                    String defaultErrorMessage = LanguageDataAdapter.GetInstance().getLocalizeString("ui_main_default_error");
                    JoypleLogger.d(TAG + "Couldn't move to joyple main, session has been closed. errorCode = %d, errorType = %s, errorMessage = %s", result.getErrorCode(), result.getErrorMessage(), defaultErrorMessage);
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }
                try {
                    Intent intent = new Intent(activity, Class.forName(JOYPLE_MAIN_ACTIVITY));
                    Bundle intentData = new Bundle();
                    intentData.putInt(JOYPLE_MAIN_UI_TYPE, JoypleUIType.GUEST_ACCOUNT_LINK_UI.getLoginUIType());
                    intent.putExtras(intentData);

                    // Request code 15002 is also used by showProfileByUI; the listener's first
                    // argument is checked against 15012, the same value loginByUI treats as a
                    // cancel.
                    ActivityResultHelper.startActivityForResult(activity, 15002, intent, new ActivityResultHelper.ActivityResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, Intent data) {
                            JoypleLoadingManager.GetInstance().hideProgress(activity);
                            // 15012 maps to a user cancel (-501); any other value counts as a
                            // completed link.
                            if (requestCode == 15012) {
                                callback.onResult(JoypleResult.GetFailResult(-501, "USER_LOGIN_CANCELED"));
                                return;
                            }
                            callback.onResult(JoypleResult.GetSuccessResult());
                        }
                    });
                } catch (ClassNotFoundException e) {
                    JoypleLoadingManager.GetInstance().hideProgress(activity);
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
                }
            }
        });
    }

    /**
     * Same server call as the EMAIL_REGISTER case of managementEmailAccount: the email and
     * password are enrolled onto the current account.
     */
    public void linkServiceWithEmail(Activity activity, @NonNull final String email, @NonNull final String password, @NonNull final IJoypleResultCallback<Void> callback) {
        Profile.requestEnrollAccount(activity, email, password, callback);
    }

    /**
     * Replaces mCurrentAuthClient with a client for authType and links through it; no login check
     * is made here first.
     */
    public void linkServiceWithAuthType(@NonNull final Activity activity, AuthType authType, @NonNull final IJoypleResultCallback<Void> callback) {
        JoypleLoadingManager.GetInstance().showProgress(activity);
        mCurrentAuthClient = AuthClient.getInstance(authType);
        mCurrentAuthClient.linkService(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * Links using a third-party token the caller already has. The client's third-party link error
     * dialog is turned off before linking.
     */
    public void linkServiceWithAuthType(@NonNull final Activity activity, @NonNull AuthType authType, @NonNull String snsAccessToken, @NonNull final IJoypleResultCallback<Void> callback) {
        JoypleLoadingManager.GetInstance().showProgress(activity);
        mCurrentAuthClient = AuthClient.getInstance(authType);
        mCurrentAuthClient.setShowThirdPartyLinkErrorDialog(false);
        mCurrentAuthClient.linkServiceBySnsToken(activity, snsAccessToken, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * Needs a client left by an earlier login or link call; with none, it fails with -500 before
     * any request is made.
     */
    public void requestVerifyAccount(@NonNull final Activity activity, @NonNull final IJoypleResultCallback<JSONObject> callback) {
        if (mCurrentAuthClient == null) {
            callback.onResult(JoypleResult.GetFailResult(-500, "authClient not connected yet!"));
            return;
        }

        JoypleLoadingManager.GetInstance().showProgress(activity);
        mCurrentAuthClient.requestVerityAccount(activity, new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * Has the same precondition as requestVerifyAccount: the merge runs on the client from the
     * latest login or link call.
     */
    public void requestMergeAccount(@NonNull final Activity activity, @NonNull final String email, @NonNull final IJoypleResultCallback<Void> callback) {
        if (mCurrentAuthClient == null) {
            callback.onResult(JoypleResult.GetFailResult(-500, "authClient not connected yet!"));
            return;
        }

        JoypleLoadingManager.GetInstance().showProgress(activity);
        mCurrentAuthClient.requestMergeAccount(activity, email, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * Requires an open session, and disconnects through the client from the most recent login or
     * link call, or, for a session restored without one, the client of its login type.
     */
    public void logout(@NonNull final Activity activity, @NonNull final IJoypleResultCallback<Void> callback) {
        if (isLoggedIn() == false) {
            callback.onResult(JoypleResult.GetFailResult(-500, "This service requires login!!"));
            return;
        }
        // getCurrentAuthType cannot return null here, because it checks the same open-session
        // condition that isLoggedIn just confirmed.
        if (mCurrentAuthClient == null)
            mCurrentAuthClient = AuthClient.getInstance(getCurrentAuthType());

        JoypleLogger.d(TAG + "%s ::::::logout", JoypleSession.getState());
        JoypleLoadingManager.GetInstance().showProgress(activity);

        mCurrentAuthClient.disconnect(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * Follows the same steps as logout: an open session is required, and a missing client is
     * derived from the session's login type before the withdraw request.
     */
    public void withdraw(@NonNull final Activity activity, @NonNull final IJoypleResultCallback<Void> callback) {
        if (isLoggedIn() == false) {
            callback.onResult(JoypleResult.GetFailResult(-500, "This service requires login!!"));
            return;
        }
        if (mCurrentAuthClient == null)
            mCurrentAuthClient = AuthClient.getInstance(getCurrentAuthType());

        JoypleLoadingManager.GetInstance().showProgress(activity);

        mCurrentAuthClient.withdraw(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * Runs a chain of steps: session check, file-provider check, storage permission, image pick,
     * crop, upload. Each step's failure code and message go straight to the callback and end the
     * chain. No loading indicator is shown at this level.
     */
    public void updateProfileImage(@NonNull final Activity activity, @NonNull final IJoypleResultCallback<JSONObject> callback) {
        if (isLoggedIn() == false) {
            callback.onResult(JoypleResult.GetFailResult(-500, "Session is not opened"));
            return;
        }

        if (checkJoypleProvider(activity) == false) {
            callback.onResult(JoypleResult.GetFailResult(-500, "Joyple File Provider is not found"));
            return;
        }

        // The read-storage permission is requested before the picker opens; the callback below
        // receives the outcome.
        JoyplePermissionHelper.RequestPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE, new IPermissionCallback() {
            @Override
            public void callback(PermissionStatus permissionStatus, RuntimePermissions[] runtimePermissions, JoyplePermissionException exception) {
                if (permissionStatus != PermissionStatus.USER_ALLOWED) {
                    // A refusal without an exception becomes -604. A refusal with an exception
                    // carries that exception's own code and message.
                    if (exception == null) {
                        callback.onResult(JoypleResult.GetFailResult(-604, "The User Denied Android Permission"));
                        return;
                    }

                    int errorCode = exception.getErrorCode();
                    String errorMessage = exception.getErrorMessage();
                    callback.onResult(JoypleResult.GetFailResult(errorCode, errorMessage));
                    return;
                }

                // The chosen image Uri goes into the crop step, and the cropped File is what gets
                // uploaded.
                JoypleMideaStore.GetInstance().pickImage(activity, new IJoypleResultCallback<Uri>() {
                    @Override
                    public void onResult(JoypleResult<Uri> result) {
                        if (result.isSuccess() == false) {
                            callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                            return;
                        }
                        Uri srcUri = result.getContent();
                        JoypleMideaStore.GetInstance().requestCrop(activity, srcUri, new IJoypleResultCallback<File>() {
                            @Override
                            public void onResult(JoypleResult<File> resultFile) {
                                if (resultFile.isSuccess() == false) {
                                    callback.onResult(JoypleResult.GetFailResult(resultFile.getErrorCode(), resultFile.getErrorMessage()));
                                    return;
                                }

                                // The server's JSON answer to the upload is passed on unchanged,
                                // whether it is a success or a failure.
                                Profile.requestUpdateProfileImage(activity, resultFile.getContent(), new IJoypleResultCallback<JSONObject>() {
                                    @Override
                                    public void onResult(JoypleResult<JSONObject> result) {
                                        callback.onResult(result);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * This and the next three methods forward to JoypleChinaManager unchanged; the callbacks
     * receive whatever that manager reports.
     */
    public void showChineseRealNameAuthByUI(@NonNull Activity activity, @NonNull IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        JoypleChinaManager.GetInstance().showChineseRealNameAuthUI(activity, callback);
    }

    public void checkExistChineseRealName(@NonNull Activity activity, @NonNull IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        JoypleChinaManager.GetInstance().CheckExistChineseRealName(activity, callback);
    }

    public void addChineseRealName(@NonNull final Activity activity, @NonNull String name, @NonNull String IDNumber, @NonNull final IJoypleResultCallback<String> callback) {
        JoypleChinaManager.GetInstance().AddChineseRealName(activity, name, IDNumber, callback);
    }

    public void checkDuplicateExistChineseIDNumber(@NonNull final Activity activity, @NonNull final String IDNumber, @NonNull final IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        JoypleChinaManager.GetInstance().CheckDuplicateExistChineseIDNumber(activity, IDNumber, callback);
    }

    /**
     * Sends an authorized POST to GUEST_RESET. On success, local account data is cleared and the
     * session expired, so isLoggedIn returns false afterwards.
     */
    public void resetGuest(@NonNull final Activity activity, @NonNull final IJoypleResultCallback<Void> callback) {
        JoypleLoadingManager.GetInstance().showProgress(activity);

        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.GUEST_RESET);
        request.setRequestType(Request.RequestType.AUTHORIZATION);
        request.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject jsonObject, Response response) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                // Local data is cleared before the session is expired; the callback then reports
                // success with no content.
                JoypleData.getInstance().clear();
                JoypleSession.expires();
                callback.onResult(JoypleResult.GetSuccessResult());
            }

            @Override
            public void onError(Response response) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                JoypleAPIError joypleAPIError = response.getAPIError();
                if (joypleAPIError == null) {
                    // If the error response carries no parsed API error, a BAD_REQUEST template is
                    // used. The callback message is the error type string, not a human-readable
                    // text.
                    joypleAPIError = JoypleException.getApiErrorTemplateJoypleObject(JoypleExceptionType.BAD_REQUEST);
                }
                callback.onResult(JoypleResult.GetFailResult(joypleAPIError.getErrorCode(), joypleAPIError.getErrorType()));
            }
        });


    }

    /**
     * Sends a COMMON POST with login_type 1 and reports true only when game_exists is exactly 1. A
     * missing key reads as 0 through optInt, so it gives false.
     */
    public void checkExistGuest(@NonNull final Activity activity, @NonNull final IJoypleResultCallback<Boolean> callback) {
        JoypleLoadingManager.GetInstance().showProgress(activity);

        Map<String, Object> params = new HashMap<>();
        params.put("login_type", AUTH_LOGIN_TYPE);

        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.ACCOUNT_CHECK_URI);
        request.setRequestType(Request.RequestType.COMMON);
        request.setParameter(params);
        request.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject jsonObject, Response response) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);

                // optInt returns 0 for an absent or non-numeric value, so only a literal 1 marks
                // an existing guest.
                int gameExist = jsonObject.optInt("game_exists");
                boolean isExistGameGuest = gameExist == 1;

                callback.onResult(JoypleResult.GetSuccessResult(isExistGameGuest));
            }

            @Override
            public void onError(Response response) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                JoypleAPIError joypleAPIError = response.getAPIError();
                if (joypleAPIError == null) {
                    joypleAPIError = JoypleException.getApiErrorTemplateJoypleObject(JoypleExceptionType.BAD_REQUEST);
                }
                callback.onResult(JoypleResult.GetFailResult(joypleAPIError.getErrorCode(), joypleAPIError.getErrorType()));
            }
        });

    }

    /**
     * Sends a GET to the common server's /user/services with the game code and this device's id.
     * The returned JSON is wrapped in ExistUser. The indicator is not shown, and no session is
     * needed.
     */
    public void checkExistUserWithJdid(final IJoypleResultCallback<ExistUser> callback) {
        String url = JoypleServer.getInstance().getCommonServerUrl() + "/user/services";
        AbstractRequest.Builder builder = new AbstractRequest.Builder(url)
                .method(HttpMethod.GET)
                .addParameters("gcode", Integer.valueOf(JoypleGameInfoManager.GetInstance().getGameCode()))
                .addParameters("jdid", DeviceUtilsManager.GetInstance().getDeviceId());

        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(TAG + "CheckExistUserWithJdid", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                // error code -100 is still reported as a success
                if (result.isSuccess() == false && result.getErrorCode() != -100) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }
                // Reached on success or on error -100; in both cases the result's content is
                // handed to the ExistUser constructor.
                callback.onResult(JoypleResult.GetSuccessResult(new ExistUser(result.getContent())));
            }
        }));
    }

    /**
     * Sends each operation type to one Profile request. Only the argument that request needs is
     * used. For example, EMAIL_DUPLICATE and EMAIL_FIND_PASSWD ignore password, and
     * EMAIL_CHECK_PASSWORD and EMAIL_CHANGE_PASSWORD ignore email.
     */
    public void managementEmailAccount(Activity activity, EmailOperationType emailOperationType, String email, String password, IJoypleResultCallback<Void> callback) {


        switch (emailOperationType) {
            case EMAIL_CHECK_PASSWORD:
                Profile.requestCheckPassword(activity, password, callback);
                break;
            case EMAIL_CHANGE_PASSWORD:
                Profile.requestEditPassword(activity, password, callback);
                break;
            case EMAIL_DUPLICATE:
                Profile.requestCheckExistAccount(activity, email, callback);
                break;
            case EMAIL_FIND_PASSWD:
                Profile.requestFindPassword(activity, email, callback);
                break;
            case EMAIL_REGISTER:
                Profile.requestEnrollAccount(activity, email, password, callback);
                break;
        }
    }

    /**
     * Activity results go only to the current auth client; when no login or link call has set one,
     * the result is only logged.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        JoypleLogger.d(TAG + "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        // A local copy is taken so that the null check and the call below use the same client even
        // if the field is reassigned in between.
        AuthClient authClient = this.mCurrentAuthClient;
        if (authClient != null) {
            authClient.onActivityResult(activity, requestCode, resultCode, data);
        }
    }


    ///////////////////////// 비동기 UI 관련 기능 /////////////////////////////////////////////////////////////////////////////

    private void flagStartAsync(IJoypleResultCallback<Void> callback) {
        // Check-and-set under the lock: if a flow is open, the callback gets -500; otherwise the
        // flag is set and the callback gets success. The callback runs on the caller's thread
        // while the lock is held.
        synchronized (mAsyncJoypleUILock)    //중복실행 방지.
        {
            if (mbAsyncJoypleUI == true) {
                callback.onResult(JoypleResult.GetFailResult(-500, "Joyple UI is already open!!!"));
                return;
            }

            mbAsyncJoypleUI = true;
            JoypleLogger.d(TAG + "Staring async Joyple UI");
            callback.onResult(JoypleResult.GetSuccessResult());
        }
    }

    /**
     * Clears the flag under the same lock. It is called when a main-UI flow reports back or fails
     * to launch.
     */
    private void flagEndAsync() {
        synchronized (mAsyncJoypleUILock) {
            JoypleLogger.d(TAG + "Ending async Joyple UI");
            mbAsyncJoypleUI = false;
        }
    }

    /**
     * Writes the flag directly: setting true makes the next loginByUI or showProfileByUI fail as
     * already open until flagEndAsync runs or false is set.
     */
    public void setAsyncJoypleUI(boolean flag) {
        mbAsyncJoypleUI = flag;
    }

    /////////////////////////////////////////////// 고객센터 ///////////////////////////////////////////////

    public void setCustomerServiceInfo(@NonNull String key, @NonNull String Name, @NonNull String Value) {
        // Stores a customer value, identified by key and name, in the game info manager.
        JoypleGameInfoManager.GetInstance().setCustomerValue(key, Name, Value);
    }

    /**
     * With no local user yet, the customer-service screen opens at once with an empty uid, and an
     * error is logged. Otherwise encryption info is fetched, the user key is AES-encrypted with
     * it, and the encrypted uid is passed to the screen.
     */
    public void showCustomerServiceByUI(
            @NonNull Activity activity,
            @NonNull String characterNick,
            @NonNull String serverName,
            @NonNull String streamText,
            @NonNull IJoypleResultCallback<Void> callback)

    {
        if (JoypleUserImpl.GetInstance().getLocalUser() == null) {
            showCustomerServiceView(activity, "", characterNick, serverName, streamText, callback);
            JoypleLogger.e(TAG + "Do not call the requestProfile API yet. Must be called after requestProfile API call.");
            return;
        }

        JoypleGameInfoManager.GetInstance().requestCryptInfo(new IJoypleResultCallback<CryptoInfo>() {
            @Override
            public void onResult(JoypleResult<CryptoInfo> result) {

                if (result.isSuccess() == true) {
                    // getLocalUser was non-null when the method started; the key is read again
                    // here, after the crypto request has returned.
                    String uid = JoypleUserImpl.GetInstance().getLocalUser().getUserKey();
                    // An empty user key means the profile was never filled in, so the screen is
                    // not opened and -500 is reported.
                    if (ObjectUtils.isEmpty(uid)) {
                        JoypleLogger.e(TAG + "userkey is null... Call again after requestProfile API call");
                        callback.onResult(JoypleResult.GetFailResult(-500, "userkey is null... Call again after requestProfile API call"));
                    } else {
                        try {
                            CryptoInfo key = result.getContent();
                            // Any exception from encryption or from opening the view becomes -500
                            // "Crypto Info error.".
                            uid = CryptoUtil.AesEncryptWithCryptoInfo(uid, key);
                            showCustomerServiceView(activity, uid, characterNick, serverName, streamText, callback);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onResult(JoypleResult.GetFailResult(-500, "Crypto Info error."));
                        }
                    }
                } else {
                    // A failed crypto-info request passes its code and message through, and the
                    // screen is not opened.
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                }

            }

        });
    }

    /**
     * Builds the extras the customer-service activity reads: client secret, uid (encrypted or
     * empty), language, mcc, character nickname, server name and free-form user fields. Any result
     * from request code 15017 is reported as success.
     */
    private void showCustomerServiceView(@NonNull final Activity activity,
                                         @NonNull String uid,
                                         @NonNull String nickname,
                                         @NonNull String server,
                                         @NonNull String user_fields,
                                         final IJoypleResultCallback<Void> callback) {

        try {
            Intent intent = new Intent(activity, Class.forName(JOYPLE_CUSTOMER_ACTIVITY));
            Bundle intentData = new Bundle();
            intentData.putString("client_secret", JoypleGameInfoManager.GetInstance().getClientSecret());
            intentData.putString("uid", uid);
            intentData.putString("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage());
            intentData.putString("mcc", DeviceUtilsManager.GetInstance().getMcc());

            intentData.putString("nickname", nickname);
            intentData.putString("server", server);
            intentData.putString("user_fields", user_fields);

            intent.putExtras(intentData);
            ActivityResultHelper.startActivityForResult(activity, 15017, intent, new ActivityResultHelper.ActivityResultListener() {
                @Override
                public void onActivityResult(int requestCode, Intent data) {
                    // The returned request code and data are not examined; closing the screen by
                    // any path counts as success.
                    callback.onResult(JoypleResult.GetSuccessResult());
                }
            });
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            callback.onResult(JoypleResult.GetFailResult(-500, "not found class"));
        }
    }

    /**
     * True only when the app's manifest declares a provider whose authority is the package name
     * plus ".joyplefileprovider". For package com.example.game the authority must be
     * com.example.game.joyplefileprovider.
     */
    private boolean checkJoypleProvider(@NonNull Activity activity) {
        PackageInfo packInfo = null;
        try {
            packInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PROVIDERS);

            ProviderInfo[] providers = packInfo.providers;
            // An app with no providers, or an empty provider array, cannot hold the file provider.
            if (providers == null || providers.length == 0) {
                return false;
            }

            for (int index = 0; index < providers.length; index++) {
                ProviderInfo info = providers[index];
                if (info.authority.equals(activity.getPackageName() + ".joyplefileprovider")) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package name should always resolve; if it does not, the check simply
            // reports no provider.
            e.printStackTrace();
            return false;
        }

        // Reached when providers exist but none has the expected authority.
        return false;
    }

    /**
     * Claims the async flag, fetches the profile with a blocking progress indicator, then opens
     * the main activity on the account-settings screen. The flag is released as soon as the
     * profile answers, so it covers the profile fetch but not the time the screen stays open.
     */
    public void showProfileByUI(@NonNull final Activity activity, @NonNull final IJoypleResultCallback<JProfileUIState> callback) {
        this.flagStartAsync(new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (result.isSuccess() == false) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                JoypleLoadingManager.GetInstance().showProgress(activity, true);
                com.galvano.platform.Joyple.User.RequestProfile(activity, new IJoypleResultCallback<JoypleProfile>() {
                    @Override
                    public void onResult(JoypleResult<JoypleProfile> profileResult) {
                        // The flag and the indicator are both released before the outcome is
                        // checked, so a failed profile fetch does not leave the UI locked.
                        flagEndAsync();
                        JoypleLoadingManager.GetInstance().hideProgress(activity, true);
                        if (profileResult.isSuccess() == false) {
                            // Unlike linkServiceWithGuestByUI, the caller gets the localized
                            // default error text here, with the profile request's error code.
                            String defaultErrorMessage = LanguageDataAdapter.GetInstance().getLocalizeString("ui_main_default_error");
                            JoypleLogger.d(TAG + "Couldn't move to joyple main, session has been closed. errorCode = %d, errorType = %s, errorMessage = %s", profileResult.getErrorCode(), profileResult.getErrorMessage(), defaultErrorMessage);
                            callback.onResult(JoypleResult.GetFailResult(profileResult.getErrorCode(), defaultErrorMessage));
                        } else {
                            try {
                                Intent intent = new Intent(activity, Class.forName(JOYPLE_MAIN_ACTIVITY));
                                Bundle intentData = new Bundle();
                                intentData.putInt(JOYPLE_MAIN_UI_TYPE, JoypleUIType.ACCOUNT_SETTING_UI.getLoginUIType());
                                intent.putExtras(intentData);

                                ActivityResultHelper.startActivityForResult(activity, 15002, intent, new ActivityResultHelper.ActivityResultListener() {
                                    @Override
                                    public void onActivityResult(int requestCode, Intent data) {
                                        JProfileUIState.UIStateType uiStateType;
                                        JProfileUIState uiState;
                                        // The listener's first argument selects the state: 15004
                                        // is WITHDRAW, 15009 is DUPLICATE_ACCOUNT with the "data"
                                        // string attached, and any other value is CLOSED.
                                        switch (requestCode) {
                                            case 15004:
                                                uiStateType = JProfileUIState.UIStateType.WITHDRAW;
                                                uiState = new JProfileUIState(uiStateType);
                                                break;
                                            case 15009:
                                                uiStateType = JProfileUIState.UIStateType.DUPLICATE_ACCOUNT;
                                                uiState = new JProfileUIState(uiStateType);
                                                uiState.setUiStateData(data.getStringExtra("data"));
                                                break;
                                            default:
                                                uiStateType = JProfileUIState.UIStateType.CLOSED;
                                                uiState = new JProfileUIState(uiStateType);
                                                break;
                                        }

                                        // An "error" bundle in the returned data takes precedence
                                        // over the computed state; its errorCode and errorMsg
                                        // become the failure result.
                                        if (data != null && data.hasExtra("error")) {
                                            Bundle bundle = data.getBundleExtra("error");
                                            int errorCode = bundle.getInt("errorCode");
                                            String errorMsg = bundle.getString("errorMsg");
                                            callback.onResult(JoypleResult.GetFailResult(errorCode, errorMsg));
                                        } else {
                                            callback.onResult(JoypleResult.GetSuccessResult(uiState));
                                        }
                                    }
                                });
                            } catch (ClassNotFoundException e) {
                                // The flag was already cleared when the profile answered, so this
                                // failure only needs to report -500 with the exception message.
                                e.printStackTrace();
                                callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
                            }
                        }
                    }
                });
            }
        });
    }
}
