/*
 * Bridges game-engine requests to the account functions of Joyple.Auth and reports each outcome
 * back to the engine. Most asynchronous methods log their arguments, post the SDK call onto the UI
 * thread of JoypleConfig.UEGameActivity, and build a UE4SendObject in the SDK callback. That reply
 * is keyed by the caller's callback ID and carries result code 1 on success or 0 on failure, with
 * error code and message on failure and optional response data on success. The simple getters
 * return SDK state directly to the caller. Most methods read the static activity in JoypleConfig,
 * so it must be set before they are called.
 */
package com.galvano.platform.ue4.plugin;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.ExistUser;
import com.galvano.platform.account.core.EmailOperationType;
import com.galvano.platform.account.core.JProfileUIState;
import com.galvano.platform.account.core.JoypleUIType;
import com.galvano.platform.account.core.china.JoypleChineseRealNameInfo;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.ue4.JoypleConfig;
import com.galvano.platform.ue4.UE4SendObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance state apart from the static TAG. The asynchronous methods return void and
 * deliver their outcome only through SendUE4Message. The engine must match each reply to its
 * request by the callback ID it passed in.
 */
public class AuthPlugin {
    /**
     * Prefixed to each log line written here and also set as the log tag on most outgoing replies,
     * so the bridge's traffic can be filtered in the log.
     */
    private static final String TAG = JoypleUtil.GetClassTagName(AuthPlugin.class);

    /**
     * Submits a real name and ID number. The success reply holds the SDK's string content under
     * the key "value", so the engine reads one fixed key. Parameters are final so the anonymous
     * Runnable and callback can capture them.
     */
    public void AddChineseRealName(final String realName, final String idNumber, final String callbackID) {
        JoypleLogger.v(TAG + "AddChineseRealName ( callbackID : %s, realName : %s, idNumber : %s )",callbackID,realName,idNumber);
        // The SDK call is posted to the activity's UI thread, so this method returns at once,
        // before any outcome exists. The result arrives later through the callback below.
        JoypleConfig.UEGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Joyple.Auth.AddChineseRealName(JoypleConfig.UEGameActivity, realName, idNumber, new IJoypleResultCallback<String>() {
                    @Override
                    public void onResult(JoypleResult<String> result) {
                        UE4SendObject.Builder builder;
                        if (result.isSuccess()) {
                            Map<String, Object> data = new HashMap<String, Object>();
                            // A null content is replaced by an empty string, so the "value" key is
                            // always present. For example, a successful call with null content
                            // sends value "" rather than omitting the key.
                            data.put("value", result.getContent() != null ? result.getContent() : "");
                            // Result code 1 marks success and 0 marks failure. The engine side
                            // tells outcomes apart by this code together with the echoed callback
                            // ID.
                            builder = new UE4SendObject.Builder(callbackID, 1)
                                    .methodName("AddChineseRealName(realName, idNumber, callbackId)")
                                    .responseData(data);
                        } else {
                            builder = new UE4SendObject.Builder(callbackID, 0)
                                    .methodName("AddChineseRealName(realName, idNumber, callbackId)")
                                    .errorCode(result.getErrorCode())
                                    .errorMessage(result.getErrorMessage());
                        }
                        // Both branches share this tail: the tag is attached, the object is built,
                        // and the message is sent. Each callback therefore sends exactly one
                        // reply.
                        builder.logTag(TAG).build().SendUE4Message();
                    }
                });
            }
        });
    }

    /**
     * Asks the SDK whether the given ID number is already registered. On success the reply data is
     * the raw JSON held by the returned JoypleChineseRealNameInfo. When the content is null, null
     * is passed to responseData instead.
     */
    public void CheckDuplicateExistChineseIDNumber(final String idNumber, final String callbackID) {
        JoypleLogger.v(TAG + "CheckDuplicateExistChineseIDNumber ( callbackID : %s, idNumber : %s )",callbackID,idNumber);
        JoypleConfig.UEGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Joyple.Auth.CheckDuplicateExistChineseIDNumber(JoypleConfig.UEGameActivity, idNumber, new IJoypleResultCallback<JoypleChineseRealNameInfo>() {
                    @Override
                    public void onResult(JoypleResult<JoypleChineseRealNameInfo> result) {
                        // The ternary chooses the whole builder chain at once. The success chain
                        // never sets error fields, and the failure chain never sets response data.
                        UE4SendObject.Builder builder = result.isSuccess() ?
                                new UE4SendObject.Builder(callbackID, 1)
                                        .methodName("CheckDuplicateExistChineseIDNumber(idNumber, callbackId)")
                                        .responseData(result.getContent() != null ? result.getContent().getJsonRawData() : null)
                                :
                                new UE4SendObject.Builder(callbackID, 0)
                                        .methodName("CheckDuplicateExistChineseIDNumber(idNumber, callbackId)")
                                        .errorCode(result.getErrorCode())
                                        .errorMessage(result.getErrorMessage());
                        builder.logTag(TAG).build().SendUE4Message();
                    }
                });
            }
        });
    }
    /**
     * Same reply shape as the duplicate check, but it takes no input beyond the callback ID. It
     * queries whether the current account already has a real-name record.
     */
    public void CheckExistChineseRealName(final String callbackID) {
        JoypleLogger.v(TAG + "CheckExistChineseRealName ( callbackID : %s )",callbackID);
        JoypleConfig.UEGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Joyple.Auth.CheckExistChineseRealName(JoypleConfig.UEGameActivity, new IJoypleResultCallback<JoypleChineseRealNameInfo>() {
                    @Override
                    public void onResult(JoypleResult<JoypleChineseRealNameInfo> result) {
                        UE4SendObject.Builder builder = result.isSuccess() ?
                            new UE4SendObject.Builder(callbackID, 1)
                                    .methodName("CheckExistChineseRealName(callbackId)")
                                    .responseData(result.getContent() != null ? result.getContent().getJsonRawData() : null)
                            :
                            new UE4SendObject.Builder(callbackID, 0)
                                    .methodName("CheckExistChineseRealName(callbackId)")
                                    .errorCode(result.getErrorCode())
                                    .errorMessage(result.getErrorMessage());
                        builder.logTag(TAG).build().SendUE4Message();
                    }
                });
            }
        });
    }

    /**
     * Reports whether a guest account exists. The SDK's Boolean is translated into an integer flag
     * for the engine.
     */
    public void CheckExistGuest(final String callbackID) {
        JoypleLogger.v(TAG + "11CheckExistGuest ( callbackID : %s )",callbackID);
        JoypleConfig.UEGameActivity.runOnUiThread(new Runnable() {
            public void run() {
                Joyple.Auth.CheckExistGuest(JoypleConfig.UEGameActivity, new IJoypleResultCallback<Boolean>() {
                    @Override
                    public void onResult(JoypleResult<Boolean> result) {
                        // The result code is computed once and reused for the builder. The
                        // isSuccess check below then only decides which optional fields to add.
                        int resultCode = result.isSuccess() ? 1 : 0;
                        UE4SendObject.Builder builder = new UE4SendObject.Builder(callbackID, resultCode);
                        builder.methodName("CheckExistGuest(callbackId)").logTag(TAG);
                        if (result.isSuccess()) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            // The Boolean is unboxed and mapped to 1 or 0, so true becomes
                            // game_exists = 1 and false becomes game_exists = 0.
                            params.put("game_exists", result.getContent() ? 1 : 0);
                            builder.responseData(params);
                        } else {
                            builder.errorCode(result.getErrorCode());
                            builder.errorMessage(result.getErrorMessage());
                        }
                        builder.build().SendUE4Message();
                    }
                });
            }
        });
    }

    /**
     * Unlike most methods here, this one calls the SDK directly on the calling thread and passes
     * no activity. Its reply sets the error code and message whatever the outcome.
     */
    public void CheckExistUserWithJDID(final String callbackId)
    {
        JoypleLogger.v(TAG + "CheckExistUserWithJDID ( callbackId : %s )",callbackId);
        Joyple.Auth.CheckExistUserWithJdid(new IJoypleResultCallback<ExistUser>() {
            @Override
            public void onResult(JoypleResult<ExistUser> result) {
                int resultCode = result.isSuccess() ? 1 : 0;
                UE4SendObject.Builder builder = new UE4SendObject.Builder(callbackId, resultCode);
                builder.methodName("CheckExistUserWithJDID(callbackId)").logTag(TAG);
                // Data is attached whenever content is present, independent of isSuccess. A failed
                // result that still carries an ExistUser will therefore send that user's data
                // alongside the error fields.
                if (result.getContent() != null)
                {
                    builder.responseData(result.getContent().GetData());
                }
                builder.errorCode(result.getErrorCode());
                builder.errorMessage(result.getErrorMessage());
                builder.build().SendUE4Message();
            }
        });
    }

    /**
     * Returns the SDK's current access token directly to the caller. No thread switch or callback
     * is involved.
     */
    public String GetAccessToken() {
        return Joyple.Auth.GetAccessToken();
    }

    /**
     * Maps the SDK's AuthType to its integer login type. When the SDK reports no type (null), the
     * engine receives -1 instead.
     */
    public int GetCurrentAuthType() {
        AuthType type = Joyple.Auth.GetCurrentAuthType();
        return type == null ? -1 : type.getLoginType();
    }

    /**
     * Returns the SDK's refresh token directly on the calling thread.
     */
    public String GetRefreshToken() {
        return Joyple.Auth.GetRefreshToken();
    }

    /**
     * Forwards to the SDK with the shared activity, so JoypleConfig.UEGameActivity must already be
     * set. The answer is returned synchronously.
     */
    public boolean HasAccessToken() {
        return Joyple.Auth.HasAccessToken(JoypleConfig.UEGameActivity);
    }

    /**
     * Synchronous check that also needs the shared activity. The result is passed through
     * unchanged.
     */
    public boolean IsAlreadyLogin() {
        return Joyple.Auth.IsAlreadyLogin(JoypleConfig.UEGameActivity);
    }

    /**
     * Synchronous guest check that needs the shared activity. The boolean comes straight from the
     * SDK.
     */
    public boolean IsGuestUser() {
        return Joyple.Auth.IsGuestUser(JoypleConfig.UEGameActivity);
    }

    /**
     * The only login-state getter here that takes no activity. It returns the SDK's answer
     * directly.
     */
    public boolean IsLoggedIn() {
        return Joyple.Auth.IsLoggedIn();
    }

    /**
     * The integer from the engine is converted to AuthType on the calling thread before the post.
     * The posted task then captures the converted value. The reply is assembled by
     * CreateDefaultSendObjectBuilder from the label and the raw result.
     */
    public void Link(final int type, final String callbackId) {
        final AuthType joypleAuthType = AuthType.valueOf(type);
        JoypleLogger.v(TAG + "Link ( callbackId : %s, joypleAuthType : %s )", callbackId,joypleAuthType.toString());
        JoypleConfig.UEGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Joyple.Auth.LinkServiceWithAuthType(JoypleConfig.UEGameActivity, joypleAuthType, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        UE4SendObject.CreateDefaultSendObjectBuilder(callbackId, "Link(joypleAuthType, callbackId)", result).build().SendUE4Message();
                    }
                });
            }
        });
    }

    /**
     * Links the current account to an email and password. The password is written to the log as a
     * fixed mask, so its value never appears there.
     */
    public void LinkWithEmail(final String email, final String password, final String callbackId) {
        JoypleLogger.v(TAG + "LinkWithEmail ( callbackID : %s, email : %s, password : %s )",callbackId,email,"******");
        JoypleConfig.UEGameActivity.runOnUiThread(new Runnable() {
            public void run() {
                Joyple.Auth.LinkServiceWithEmail(JoypleConfig.UEGameActivity, email, password, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        UE4SendObject.CreateDefaultSendObjectBuilder(callbackId, "LinkServiceWithAuthType(email, password, callbackId)", result).build().SendUE4Message();
                    }
                });
            }
        });
    }

    /**
     * Opens the SDK's own UI for linking a guest account. The outcome is passed through the
     * default reply builder.
     */
    public void LinkWithGuestByUI(final String callbackId) {
        JoypleLogger.v(TAG + "LinkWithGuestByUI ( callbackId : %s )",callbackId);
        JoypleConfig.UEGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Joyple.Auth.LinkServiceWithGuestByUI(JoypleConfig.UEGameActivity, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        UE4SendObject.CreateDefaultSendObjectBuilder(callbackId, "LoginByUI(loginUItype, callbackId)", result).build().SendUE4Message();
                    }
                });
            }
        });
    }

    /**
     * Same SDK entry point as Link, but this overload also passes an external access token. The
     * token is masked in the log while the auth type is logged by name.
     */
    public void LinkWithSnsAccessToken(final int authType, final String snsAccessToken, final String callbackId) {
        final AuthType joypleAuthType = AuthType.valueOf(authType);
        JoypleLogger.v(TAG + "LinkWithSnsAccessToken ( callbackId : %s, joypleAuthType : %s, snsAccessToken : %s )",callbackId, joypleAuthType.toString(),"******");
        JoypleConfig.UEGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Joyple.Auth.LinkServiceWithAuthType(JoypleConfig.UEGameActivity, joypleAuthType, snsAccessToken, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        UE4SendObject.CreateDefaultSendObjectBuilder(callbackId, "LinkWithSnsAccessToken(joypleAuthType, snsAccessToken, callbackId)", result).build().SendUE4Message();
                    }
                });
            }
        });
    }

    /**
     * Logs in with the auth type converted from the engine's integer. The conversion happens
     * before the UI-thread post.
     */
    public void Login(final int authType, final String callbackId) {
        final AuthType joypleAuthType = AuthType.valueOf(authType);
        JoypleLogger.v(TAG + "Login ( callbackId : %s, authType : %s )",callbackId, joypleAuthType.toString());
        JoypleConfig.UEGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Joyple.Auth.LoginWithType(JoypleConfig.UEGameActivity, joypleAuthType, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        UE4SendObject.CreateDefaultSendObjectBuilder(callbackId, "Login(type, callbackId)", result).build().SendUE4Message();
                    }
                });
            }
        });
    }

    /**
     * The engine's integer is mapped to a JoypleUIType, which selects the login screen the SDK
     * shows. The reply comes from the default builder.
     */
    public void LoginByUI(final int type, final String callbackId) {
        final JoypleUIType loginUIType = JoypleUIType.valueOf(type);
        JoypleLogger.v(TAG + "LoginByUI ( callbackId : %s, loginUItype : %s )",callbackId, loginUIType.toString());
        JoypleConfig.UEGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Joyple.Auth.LoginByUI(JoypleConfig.UEGameActivity, loginUIType, new IJoypleResultCallback<Void>() {
                            @Override
                            public void onResult(JoypleResult<Void> result) {
                                UE4SendObject.CreateDefaultSendObjectBuilder(callbackId, "LoginByUI(loginUItype, callbackId)", result).build().SendUE4Message();
                            }
                        });

            }
        });
    }

    /**
     * Email login. The password is masked in the log.
     */
    public void LoginWithEmail(final String email, final String password, final String callbackId) {
        JoypleLogger.v(TAG + "LoginWithEmail ( callbackId : %s, email : %s, password : %s )",callbackId,email,"******");
        JoypleConfig.UEGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Joyple.Auth.LoginWithEmail(JoypleConfig.UEGameActivity, email, password, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        UE4SendObject.CreateDefaultSendObjectBuilder(callbackId, "LoginWithEmail(email, password, callbackId)", result).build().SendUE4Message();
                    }
                });
            }
        });
    }
    /**
     * Passes email and password to the SDK's LoginWithJoin. The password is masked in the log, and
     * the default builder reports the outcome.
     */
    public void LoginWithJoin(final String email, final String password, final String callbackId) {
        JoypleLogger.v(TAG + "LoginWithJoin ( callbackId : %s, email : %s, password : %s )",callbackId,email,"******");
        JoypleConfig.UEGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Joyple.Auth.LoginWithJoin(JoypleConfig.UEGameActivity, email, password, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        UE4SendObject.CreateDefaultSendObjectBuilder(callbackId, "LoginWithJoin(email, password, callbackId)", result).build().SendUE4Message();
                    }
                });
            }
        });
    }

    /**
     * Logs in with an external access token and a player ID. The token is masked in the log, while
     * the player ID is logged as given.
     */
    public void LoginWithKakao(final String kakaoAccessToken, final String userID, final String callbackId) {
        JoypleLogger.v(TAG + "LoginWithKakao ( callbackId : %s, kakaoAccessToken : %s, kakaoPlayerID : %s )",callbackId,"******",userID);
        JoypleConfig.UEGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Joyple.Auth.LoginWithKakao(JoypleConfig.UEGameActivity, kakaoAccessToken, userID, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        UE4SendObject.CreateDefaultSendObjectBuilder(callbackId, "LoginWithKakao(kakaoAccessToken, kakaoPlayerId, callbackId)", result).build().SendUE4Message();
                    }
                });
            }
        });
    }

    /**
     * Token-based login through the LoginWithType overload that takes an access token. The token
     * is masked in the log.
     */
    public void LoginWithSnsAccessToken(final int authType, final String snsAccessToken, final String callbackId) {
        final AuthType joypleAuthType = AuthType.valueOf(authType);
        JoypleLogger.v(TAG + "LoginWithSnsAccessToken ( callbackId : %s, authType : %s, snsAccessToken : %s )",callbackId, joypleAuthType.toString(),"******");
        JoypleConfig.UEGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Joyple.Auth.LoginWithType(JoypleConfig.UEGameActivity, joypleAuthType, snsAccessToken, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        UE4SendObject.CreateDefaultSendObjectBuilder(callbackId, "LoginWithSnsAccessToken(type, snsAccessToken, callbackID)", result).build().SendUE4Message();
                    }
                });
            }
        });
    }

    /**
     * Asks the SDK to log out and reports the outcome through the default reply builder.
     */
    public void Logout(final String callbackId) {
        JoypleLogger.v(TAG + "Logout ( callbackId : %s)",callbackId);
        JoypleConfig.UEGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Joyple.Auth.Logout(JoypleConfig.UEGameActivity, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        UE4SendObject.CreateDefaultSendObjectBuilder(callbackId, "Logout(callbackId)", result).build().SendUE4Message();
                    }
                });
            }
        });
    }

    /**
     * Takes one JSON string holding email, password and operation type. The whole payload is
     * masked in the log because it carries the password.
     */
    public void ManagementEmailAccount(final String emailData, final String callbackID) {
        JoypleLogger.v(TAG + "ManagementEmailAccount ( data : %s, callbackID : %s )","******",callbackID);
        JoypleConfig.UEGameActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Parsing runs on the UI thread inside the try, so a malformed string is
                    // reported through the catch reply rather than escaping this method.
                    JSONObject data = new JSONObject(emailData);
                    // optString returns an empty string when a key is absent, so missing email or
                    // password values reach the SDK as "" rather than null.
                    String email=data.optString("email");
                    String password=data.optString("password");
                    // getString throws JSONException when "operationType" is absent, which routes
                    // to the catch reply with code 0 and error -500. The string must match an
                    // EmailOperationType constant name exactly.
                    EmailOperationType emailType = EmailOperationType.valueOf(data.getString("operationType"));
                    Joyple.Auth.ManagementEmailAccount(JoypleConfig.UEGameActivity, emailType, email, password, new IJoypleResultCallback<Void>() {
                        @Override
                        public void onResult(JoypleResult<Void> result) {
                            int resultCode = result.isSuccess() ? 1 : 0;
                            UE4SendObject.Builder builder = new UE4SendObject.Builder(callbackID, resultCode);
                            builder.methodName("ManagementEmailAccount(emailData)").logTag(TAG);
                            // A successful reply carries only code 1 and no data. Error fields are
                            // added only on failure.
                            if(!result.isSuccess()) {
                                builder.errorCode(result.getErrorCode());
                                builder.errorMessage(result.getErrorMessage());
                            }
                            builder.build().SendUE4Message();
                        }
                    });

                } catch (JSONException e) {
                    // A reply still goes back, so the game does not wait for one forever.
                    new UE4SendObject.Builder(callbackID, 0).methodName("ManagementEmailAccount(emailData)")
                            .errorCode(-500).errorMessage(e.getMessage()).logTag(TAG).build().SendUE4Message();
                }

            }
        });
    }

    /**
     * Requests an account merge for the given user key. The outcome is reported through the
     * default builder.
     */
    public void RequestMergeAccount(final String userKey,final String callbackId) {
        JoypleLogger.v(TAG + "RequestMergeAccount ( userKey : %s, callbackId : %s )",userKey,callbackId);
        JoypleConfig.UEGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Joyple.Auth.RequestMergeAccount(JoypleConfig.UEGameActivity, userKey, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        UE4SendObject.CreateDefaultSendObjectBuilder(callbackId, "RequestMergeAccount(userKey, callbackId)", result).build().SendUE4Message();
                    }
                });
            }
        });
    }

    /**
     * The reply starts from the default builder. On success, the JSONObject returned by the SDK is
     * attached as response data.
     */
    public void RequestVerifyAccount(int authType,final String callbackId) {
        JoypleLogger.v(TAG + "RequestVerifyAccount ( callbackId : %s, authType : %d )",callbackId,authType);
        JoypleConfig.UEGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Joyple.Auth.RequestVerifyAccount(JoypleConfig.UEGameActivity, new IJoypleResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> result) {
                        UE4SendObject.Builder builder = UE4SendObject.CreateDefaultSendObjectBuilder(callbackId, "RequestVerifyAccount(authType, callbackId)", result);
                        // Data is added only on success. A failed result keeps whatever the
                        // default builder set.
                        if(result.isSuccess())
                        {
                            builder.responseData(result.getContent());
                        }
                        builder.build().SendUE4Message();
                    }
                });
            }
        });
    }

    /**
     * Resets the guest account. Success sends code 1 with no data, and failure adds the SDK's
     * error code and message.
     */
    public void ResetGuest(final String callbackID)
    {
        JoypleLogger.v(TAG + "ResetGuest ( callbackID : %s )",callbackID);
        JoypleConfig.UEGameActivity.runOnUiThread(new Runnable() {
            public void run() {
                Joyple.Auth.ResetGuest(JoypleConfig.UEGameActivity, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        int resultCode = result.isSuccess() ? 1 : 0;
                        UE4SendObject.Builder builder = new UE4SendObject.Builder(callbackID, resultCode);
                        builder.methodName("GuestReset(callbackId)").logTag(TAG);
                        if (!result.isSuccess()) {
                            builder.errorCode(result.getErrorCode());
                            builder.errorMessage(result.getErrorMessage());
                        }
                        builder.build().SendUE4Message();
                    }
                });
            }
        });
    }

    /**
     * Synchronous and without a callback. The nickname, server name and user-fields JSON are
     * handed straight to the SDK on the calling thread.
     */
    public void SetCustomerServiceInfo(final String gameNickName, final String gameServerName,final String userFieldsJSON) {
        JoypleLogger.v(TAG + "SetCustomerServiceInfo ( nickName : %s, serverName : %s, userFields : %s )",gameNickName,gameServerName,userFieldsJSON);
        Joyple.Auth.SetCustomerServiceInfo(gameNickName, gameServerName, userFieldsJSON);
    }

    /**
     * Forwards the flag unchanged to the SDK's SetIgnoreEura on the calling thread. Nothing is
     * logged and no reply is sent.
     */
    public void SetIgnoreEULA( final boolean bIgnore)
    {
        Joyple.Auth.SetIgnoreEura(bIgnore);
    }

    /**
     * Shows the SDK's real-name screen. The reply has the same shape as the real-name checks: raw
     * JSON of the info on success, or error fields on failure.
     */
    public void ShowChineseRealNameAuthByUI(final String callbackID) {
        JoypleLogger.v(TAG + "ShowChineseRealNameAuthByUI ( callbackID : %s )",callbackID);
        JoypleConfig.UEGameActivity.runOnUiThread(new Runnable() {
            public void run() {
                Joyple.Auth.ShowChineseRealNameAuthByUI(JoypleConfig.UEGameActivity, new IJoypleResultCallback<JoypleChineseRealNameInfo>() {
                    @Override
                    public void onResult(JoypleResult<JoypleChineseRealNameInfo> result) {
                        UE4SendObject.Builder builder = result.isSuccess()
                            ? new UE4SendObject.Builder(callbackID, 1)
                                .methodName("ShowChineseRealNameAuthByUI(callbackId)")
                                .responseData(result.getContent() != null ? result.getContent().getJsonRawData() : null)
                            : new UE4SendObject.Builder(callbackID, 0)
                                .methodName("ShowChineseRealNameAuthByUI(callbackId)")
                                .errorCode(result.getErrorCode())
                                .errorMessage(result.getErrorMessage());
                        builder.logTag(TAG).build().SendUE4Message();
                    }
                });
            }
        });
    }
    /**
     * Shows the SDK's policy agreement screen. The returned policy list is wrapped as a JSON
     * object for the engine.
     */
    public void ShowClickWrapByUI(final String callbackID) {
        JoypleLogger.v(TAG + "ShowClickWrapByUI ( callbackID : %s )",callbackID);
        JoypleConfig.UEGameActivity.runOnUiThread(new Runnable() {
            public void run() {
                Joyple.Auth.ShowClickWrapByUI(JoypleConfig.UEGameActivity, new IJoypleResultCallback<List<JoyplePolicyInfo>>() {
                    @Override
                    public void onResult(JoypleResult<List<JoyplePolicyInfo>> result) {
                        int resultCode = result.isSuccess() ? 1 : 0;
                        UE4SendObject.Builder builder = new UE4SendObject.Builder(callbackID, resultCode);
                        builder.methodName("ShowClickWrapByUI(callbackId)").logTag(TAG);
                        if (result.isSuccess()) {
                            // If building the JSON throws, no response data is attached, but the
                            // reply is still sent with code 1.
                            try {
                                JSONObject data = new JSONObject();
                                JSONArray infoArr = new JSONArray();
                                // Each policy contributes its own JSON in list order. For example,
                                // two policies give {"info":[policyA, policyB]}, and an empty list
                                // gives {"info":[]}.
                                for (JoyplePolicyInfo item : result.getContent()) {
                                    infoArr.put(item.getJsonData());
                                }
                                data.put("info", infoArr);
                                builder.responseData(data);
                            } catch (JSONException e) {

                            }
                        } else {
                            builder.errorCode(result.getErrorCode());
                            builder.errorMessage(result.getErrorMessage());
                        }
                        builder.build().SendUE4Message();
                    }
                });
            }
        });
    }

    /**
     * Opens the SDK's customer-service screen with the given nickname, server and user fields. The
     * reply carries only the outcome, with no data.
     */
    public void ShowCustomerServiceByUI(final String gameNickName, final String gameServerName, final String userFieldsJSON,final String callbackID )
    {
        JoypleLogger.v(TAG + "ShowCustomerServiceByUI ( callbackID : %s,gameNickName : %s, gameServerName : %s, userFieldsJson : %s)",callbackID,gameNickName,gameServerName,userFieldsJSON);
        JoypleConfig.UEGameActivity.runOnUiThread(new Runnable() {
            public void run() {
                Joyple.Auth.ShowCustomerServiceByUI(JoypleConfig.UEGameActivity, gameNickName, gameServerName,userFieldsJSON, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        UE4SendObject.Builder builder;
                        if(result.isSuccess()){
                            builder = new UE4SendObject.Builder(callbackID, 1);
                        }
                        else {
                            builder = new UE4SendObject.Builder(callbackID, 0);
                            builder.errorCode(result.getErrorCode());
                            builder.errorMessage(result.getErrorMessage());
                        }
                        // The label is set after the branch, so it applies to both the success and
                        // failure builders.
                        builder.methodName("ShowCustomerServiceByUI(callbackID)");
                        builder.logTag(TAG).build().SendUE4Message();
                    }
                });

            }
        });
    }

    /**
     * Shows the SDK's profile screen. On success it reports which state the UI ended in and the
     * data for that state.
     */
    public void ShowProfileByUI(final String callbackID) {
        JoypleLogger.v(TAG + "ShowProfileByUI ( callbackID : %s)",callbackID);
        JoypleConfig.UEGameActivity.runOnUiThread(new Runnable() {
            public void run() {
                Joyple.Auth.ShowProfileByUI(JoypleConfig.UEGameActivity, new IJoypleResultCallback<JProfileUIState>() {
                    @Override
                    public void onResult(JoypleResult<JProfileUIState> result) {
                        UE4SendObject.Builder builder;
                        if (result.isSuccess()) {
                            builder = new UE4SendObject.Builder(callbackID, 1);
                            // The content is read without a null check. The two map keys,
                            // profile_ui_state and profile_ui_data, are what the engine reads.
                            JProfileUIState profileUIData = result.getContent();
                            Map<String, Object> data = new HashMap<String, Object>();
                            data.put("profile_ui_state", profileUIData.getUiStateType());
                            data.put("profile_ui_data", profileUIData.getUiStateData());
                            builder.responseData(data);
                        } else {
                            builder = new UE4SendObject.Builder(callbackID, 0);
                            builder.errorCode(result.getErrorCode());
                            builder.errorMessage(result.getErrorMessage());
                        }
                        builder.methodName("ShowProfileByUI(callbackID)");
                        builder.logTag(TAG).build().SendUE4Message();
                    }
                });
            }
        });
    }

    /**
     * Called directly on the calling thread without a UI-thread post. On success, the SDK's
     * JSONObject is passed through unchanged as the response data.
     */
    public void UpdateProfileImage(final String callbackID) {
        JoypleLogger.v(TAG + "UpdateProfileImage ( callbackID : %s )",callbackID);
        Joyple.Auth.UpdateProfileImage(JoypleConfig.UEGameActivity, new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                UE4SendObject.Builder builder;
                if (result.isSuccess()) {
                    builder = new UE4SendObject.Builder(callbackID, 1);
                    builder.responseData(result.getContent());
                } else {
                    builder = new UE4SendObject.Builder(callbackID, 0);
                    builder.errorCode(result.getErrorCode());
                    builder.errorMessage(result.getErrorMessage());
                }
                builder.methodName("UpdateProfileImage(callbackID)");
                builder.logTag(TAG).build().SendUE4Message();
            }
        });
    }

    /**
     * Asks the SDK to withdraw the current account and reports the outcome through the default
     * reply builder.
     */
    public void Withdraw(final String callbackId) {
        JoypleLogger.v(TAG + "Withdraw ( callbackId : %s)",callbackId);
        JoypleConfig.UEGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Joyple.Auth.Withdraw(JoypleConfig.UEGameActivity, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        UE4SendObject.CreateDefaultSendObjectBuilder(callbackId, "Withdraw(callbackId)", result).build().SendUE4Message();
                    }
                });
            }
        });
    }
}
