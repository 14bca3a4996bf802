/*
 * Holds the account server's request paths and sends the requests built on them. The factories
 * build a Request whose response is readInto's adapter, which turns the answer's JSON into a model
 * object through its JSONObject constructor; requestAPI then sends it and logs each answer. An
 * AUTHORIZATION request refused with -103 triggers a login through AuthClient with
 * AuthType.RETRY_API, after which the request gets the active session and is sent once more with
 * retrying turned off, so a second refusal reaches the caller.
 */
package com.galvano.platform.account;

import android.app.Activity;

import com.galvano.platform.account.core.AuthClient;
import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.core.ObjectCallback;
import com.galvano.platform.account.core.TokenManager;
import com.galvano.platform.account.internal.JoypleAccountLogger;
import com.galvano.platform.account.model.JoypleToken;
import com.galvano.platform.account.model.common.JoypleAPIError;
import com.galvano.platform.account.model.common.JoypleObject;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.account.net.Response;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

import org.json.JSONObject;

import java.util.Map;

/**
 * Paths of the account server's requests, relative to the account service URL, and the sending of
 * requests built on them.
 */
public class JoypleAccountAPI {
    public static final String ADVERTISINGID_COLLECT_URI = "/device/advertising-id";

    public static final String ACCOUNT_CHECK_URI = "/auth/check";
    public static final String AUTHENTICATION_URI = "/auth/login";
    public static final String DORMAIN_USER_AUTHENTICATION_URI = "/auth/dormant/login";
    public static final String DORMAIN_USER_FIND_PW_URI = "/auth/dormant/password";
    public static final String REISSUED_URI = "/auth/token/reissue";
    public static final String JOIN_URI = "/auth/join";
    public static final String THIRD_PARTY_ACCOUNT_LINK_URI = "/auth/link";
    public static final String VERIFY_ACCOUNT_SEARCH_URI = "/auth/link/verify";
    public static final String MERGE_ACCOUNT_URI = "/auth/link/merge";
    public static final String DISCONNECT_URI = "/auth/logout";
    public static final String WITHDRAW_URI = "/auth/withdraw";
    public static final String GUEST_RESET = "/auth/guest/reset";
    /** The sign-in page the Apple login's web view opens. */
    public static final String APPLE_LOGIN_URI = "/auth/apple/login";

    public static final String PROFILE_URI = "/user/profile";
    public static final String PROFILE_IMAGE_URI = "/user/profile/image";
    public static final String CHECK_PASSWORD_URI = "/user/password/check";
    public static final String EDIT_PASSWORD_URI = "/user/password/edit";
    public static final String FIND_PASSWORD_URI = "/user/password/find";
    public static final String CHECK_EXIST_ACCOUNT_URI = "/user/email/exists";
    public static final String ENROLL_ACCOUNT_URI = "/user/email/enroll";
    public static final String CHINESE_REAL_NAME_URI = "/user/realname";
    public static final String ADD_CHINESE_REAL_NAME_URI = "/user/realname/add";
    public static final String CHINESE_ID_NUMBER_DUPLICATE_URI = "/user/realname/duplicate";

    public static final String FRIENDS_URI = "/friends";
    public static final String ADD_FRIENDS_URI = "/friends/add";
    public static final String UPDATE_FRIENDS_STATUS_URI = "/friends/status";
    public static final String SEARCH_FRIENDS_URI = "/friends/search";
    public static final String INVITED_USER_COUNT = "/friends/invited/count";

    /** The server's answer to an AUTHORIZATION request whose access token has expired. */
    public static final int EXPIRED_ACCESS_TOKEN_ERROR_CODE = -103;

    /**
     * Sends the request. An AUTHORIZATION request refused for an expired access token is sent once
     * more after the tokens have been reissued (AuthType.RETRY_API); if the reissue fails, the
     * first refusal is answered.
     */
    public static void requestAPI(final Request request) {
        requestAPI(request, true);
    }

    /**
     * retryOnExpiredToken is true only on the first send; the resend passes false, so a request
     * refused again for an expired token is answered with that refusal instead of looping through
     * reissues.
     */
    private static void requestAPI(final Request request, final boolean retryOnExpiredToken) {
        request.send(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject jsonObject, Response response) {
                // The raw answer goes on to the response the request was built with, for example
                // readInto's adapter.
                JoypleAccountLogger.httpResponseLog(response);
                request.getResponse().onComplete(jsonObject, response);
            }

            @Override
            public void onError(final Response response) {
                JoypleAccountLogger.httpErrorLog(response);
                JoypleAPIError apiError = response.getAPIError();
                Activity activity = Joyple.getInstance().getActivity();
                // The error goes straight to the caller unless all five hold: retry still allowed,
                // an AUTHORIZATION request, an activity set through Joyple.initialize, an API
                // error in the answer, and its code -103. A COMMON request such as a login refused
                // with -103, for example, is answered at once.
                if (!retryOnExpiredToken || request.getRequestType() != Request.RequestType.AUTHORIZATION || activity == null
                        || apiError == null || apiError.getErrorCode() != EXPIRED_ACCESS_TOKEN_ERROR_CODE) {
                    request.getResponse().onError(response);
                    return;
                }
                // The reissue runs on the game's activity with JoypleAuthImpl's login type; the
                // request waits in this closure until it answers.
                AuthClient.getInstance(AuthType.RETRY_API).authorize(activity, JoypleAuthImpl.AUTH_LOGIN_TYPE, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        if (!result.isSuccess()) {
                            // The caller sees the original -103 response, not the reissue's
                            // failure.
                            request.getResponse().onError(response);
                            return;
                        }
                        // Swapping in the active session makes the resend carry the reissued
                        // access token rather than the expired one.
                        request.setSession(JoypleSession.getActiveSession());
                        requestAPI(request, false);
                    }
                });
            }
        });
    }

    /**
     * A request on behalf of the session (its access token is sent); the answer is read into a new
     * clazz(JSONObject).
     */
    public static <T> Request getAbstractRequest(Request.Method method, JoypleSession session, String uri, ObjectCallback<T> callback, Class<T> clazz) {
        // Built as AUTHORIZATION, so it is the kind of request requestAPI retries after a -103.
        Request request = new Request(uri, method, Request.RequestType.AUTHORIZATION, readInto(callback, clazz));
        request.setSession(session);
        return request;
    }

    /** A request on behalf of the session whose answer is read into a JoypleObject. */
    public static Request getAbstractRequest(Request.Method method, JoypleSession session, String uri, ObjectCallback<JoypleObject> callback) {
        return getAbstractRequest(method, session, uri, callback, JoypleObject.class);
    }

    /**
     * A request that answers a token pair (login, join, reissue): it carries the device id and, once
     * there is one, the refresh token.
     */
    public static Request getAuthorizationRequest(String uri, Map<String, Object> params, ObjectCallback<JoypleToken> callback) {
        // Built as COMMON, so requestAPI never retries it on -103; a null params map adds nothing,
        // and the entries are appended in the map's iteration order.
        Request request = new Request(uri, Request.Method.POST, Request.RequestType.COMMON, readInto(callback, JoypleToken.class));
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                request.appendParam(param.getKey(), param.getValue());
            }
        }
        // TokenManager holds null here until a session has stored a refresh token, and that value
        // is passed to addHeader as it is.
        request.addHeader("refresh_token", TokenManager.getInstance().getRefreshToken());
        return request;
    }

    private static <T> JoypleAppResponse readInto(final ObjectCallback<T> callback, final Class<T> clazz) {
        return new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject jsonObject, Response response) {
                T object;
                try {
                    // Needs a public constructor of clazz taking a JSONObject; a missing
                    // constructor, or one that throws, is logged to the server with the request
                    // and reported as onError with the same response.
                    object = clazz.getConstructor(JSONObject.class).newInstance(jsonObject);
                } catch (Exception e) {
                    JoypleAccountLogger.clientErrorToServer(response.getRequest(), e);
                    callback.onError(response);
                    return;
                }
                // Called outside the try, so an exception thrown by the callback itself is not
                // turned into onError.
                callback.onComplete(object, response);
            }

            @Override
            public void onError(Response response) {
                callback.onError(response);
            }
        };
    }
}
