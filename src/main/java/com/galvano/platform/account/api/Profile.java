/*
 * Reads the cached local user and profile from JoypleData and sends the account requests about the
 * user's password, email and profile image. Each request is a JoypleAppRequest whose answer is
 * mapped onto an IJoypleResultCallback: voidResponse drops the body, the image upload passes the
 * JSON on, and failResult turns a failed response into a fail result, falling back to BAD_REQUEST;
 * JoypleChinaManager uses the same failResult.
 */
package com.galvano.platform.account.api;

import android.app.Activity;
import android.util.Base64;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.exception.type.JoypleExceptionType;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleService;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.account.model.common.JoypleAPIError;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.account.net.JoypleAppRequest;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.account.net.Response;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.utils.DeviceUtilsManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's profile and the account requests about it.
 */
public class Profile {
    /** Null before a profile has been fetched. */
    public static JoypleUser getLocalUser() {
        // Read from JoypleData on every call, so it reflects whatever user is stored there now.
        return JoypleData.getInstance().getLocalUser();
    }

    /** "" before a profile has been fetched. */
    public static String getLoginUserKey() {
        JoypleUser localUser = getLocalUser();
        return localUser != null ? localUser.getUserKey() : "";
    }

    /** The login services of the fetched profile; null before a profile has been fetched. */
    public static List<JoypleService> getServices() {
        JoypleProfile profile = JoypleData.getInstance().getProfile();
        if (profile == null) {
            return null;
        }
        // Built from the profile's raw JSON as a new list on every call; a profile without a
        // services array gives an empty list, not null, because optJSONArray gives null and the
        // loop stops at once.
        List<JoypleService> services = new ArrayList<>();
        JSONArray array = profile.getInnerJSONObject().optJSONArray("services");
        for (int i = 0; array != null && i < array.length(); i++) {
            services.add(new JoypleService(array.optJSONObject(i)));
        }
        return services;
    }

    /** The service of this login type, null when the profile has none. */
    public static JoypleService getService(int loginType) {
        List<JoypleService> services = getServices();
        for (int i = 0; services != null && i < services.size(); i++) {
            // First match wins; optInt gives 0 when login_type is missing, so asking for type 0
            // matches the first service that has no login_type.
            if (services.get(i).getInnerJSONObject().optInt("login_type") == loginType) {
                return services.get(i);
            }
        }
        return null;
    }

    /** Fails with -114 when the password is not the user's. */
    public static void requestCheckPassword(Activity activity, String password, IJoypleResultCallback<Void> callback) {
        // The request type is left as JoypleAppRequest sets it, unlike the email check (COMMON)
        // and password search (GUEST) below.
        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.CHECK_PASSWORD_URI);
        request.addParameter("pw", password);
        request.post(voidResponse(callback));
    }

    /** Fails with -124 when the new password breaks the password rule. */
    public static void requestEditPassword(Activity activity, String password, IJoypleResultCallback<Void> callback) {
        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.EDIT_PASSWORD_URI);
        request.addParameter("pw", password);
        request.post(voidResponse(callback));
    }

    /** Succeeds when no account uses the email; fails with -113 when one does. */
    public static void requestCheckExistAccount(Activity activity, String email, IJoypleResultCallback<Void> callback) {
        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.CHECK_EXIST_ACCOUNT_URI);
        request.setRequestType(Request.RequestType.COMMON);
        request.addParameter("email", email);
        request.get(voidResponse(callback));
    }

    /** Has a temporary password mailed; fails with -100 when no account uses the email. */
    public static void requestFindPassword(Activity activity, String email, IJoypleResultCallback<Void> callback) {
        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.FIND_PASSWORD_URI);
        // GUEST type, and the device's mcc and the game's language go with the email, unlike the
        // other email requests.
        request.setRequestType(Request.RequestType.GUEST);
        request.addParameter("email", email);
        request.addParameter("mcc", DeviceUtilsManager.GetInstance().getMcc());
        request.addParameter("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage());
        request.get(voidResponse(callback));
    }

    /** Links an email account to the logged-in user; fails with -137 when the email is taken. */
    public static void requestEnrollAccount(Activity activity, String email, String password, IJoypleResultCallback<Void> callback) {
        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.ENROLL_ACCOUNT_URI);
        request.addParameter("email", email);
        request.addParameter("pw", password);
        request.post(voidResponse(callback));
    }

    /** Uploads the image (Base64 of its bytes); the caller gets the server's answer. */
    public static void requestUpdateProfileImage(Activity activity, File image, final IJoypleResultCallback<JSONObject> callback) {
        // The whole file is read into memory 4096 bytes at a time; read gives -1 at the end, which
        // stops the loop. A 10,000-byte file takes reads of 4096, 4096 and 1808 bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(image)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // An open or read failure answers -500 with the exception's text and sends nothing;
            // try-with-resources closes the stream on both paths.
            callback.onResult(JoypleResult.<JSONObject>GetFailResult(-500, e.toString()));
            return;
        }
        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.PROFILE_IMAGE_URI);
        // NO_WRAP keeps the Base64 on one line; it takes four characters per three bytes, so the
        // 10,000-byte file is sent as 13,336 characters.
        request.addParameter("profile_image", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        request.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject jsonObject, Response response) {
                // The server's JSON goes to the caller as it is, with no model object built.
                callback.onResult(JoypleResult.GetSuccessResult(jsonObject));
            }

            @Override
            public void onError(Response response) {
                callback.onResult(failResult(response));
            }
        });
    }

    private static JoypleAppResponse voidResponse(final IJoypleResultCallback<Void> callback) {
        return new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject jsonObject, Response response) {
                // The answer's body is dropped; only success reaches the caller.
                callback.onResult(JoypleResult.GetSuccessResult());
            }

            @Override
            public void onError(Response response) {
                callback.onResult(Profile.<Void>failResult(response));
            }
        };
    }

    /** The server's error, or BAD_REQUEST when no answer came back. */
    public static <T> JoypleResult<T> failResult(Response response) {
        JoypleAPIError apiError = response.getAPIError();
        if (apiError == null) {
            apiError = JoypleException.getApiErrorTemplateJoypleObject(JoypleExceptionType.BAD_REQUEST);
        }
        // Only the error's code and type are kept; the rest of the response is not passed on.
        return JoypleResult.GetFailResult(apiError.getErrorCode(), apiError.getErrorType());
    }
}
