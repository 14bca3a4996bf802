/*
 * Implements the Facebook helper on the Facebook SDK. init sets the app id, starts the SDK and
 * registers one login callback on a CallbackManager. login stores the caller's callback; the SDK
 * answers through onActivityResult, then an e-mail lookup, and finishLogin hands the result over
 * once. Cached values such as the token and user id are read from the SDK's current access token,
 * while the e-mail is held here. Media uploads first open a file picker through
 * ActivityResultHelper, then hand the chosen URI to the gaming uploaders.
 */
package com.galvano.platform.idp.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.gamingservices.GamingImageUploader;
import com.facebook.gamingservices.GamingVideoUploader;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.idp.IIdpAuthInfo;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.facebook.IFacebookHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

import org.json.JSONObject;

/**
 * The Facebook helper that JoypleFacebookImpl loads by name. Login answers arrive as activity
 * results, which the auth client forwards to onActivityResult; media to upload is picked through
 * ActivityResultHelper.
 */
public class FacebookImpl implements IFacebookHelper
{
    private static final String TAG = JoypleUtil.GetClassTagName(FacebookImpl.class);

    /**
     * Separate request codes for the image and video pickers, so their activity results can be
     * told apart.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 9101;
    private static final int REQUEST_CODE_PICK_VIDEO = 9102;

    /**
     * Null until init runs; onActivityResult ignores results before that.
     */
    private CallbackManager mCallbackManager;
    /**
     * Read permissions for every login; the list starts with public_profile and email and can only
     * grow.
     */
    private final List<String> mPermissions = new ArrayList<>(Arrays.asList("public_profile", "email"));
    /**
     * Login callback waiting for an answer, cleared when it is delivered so each login gets at
     * most one result.
     */
    private IJoypleResultCallback<Void> mLoginCallback;
    /**
     * Filled by the e-mail lookup after login, and reset to "" by expires.
     */
    private String mFacebookEmail = "";

    /**
     * The app id comes from the Facebook auth provider, else from the manifest. Without one the SDK
     * throws, which JoypleFacebookImpl reports as the missing library.
     */
    @Override
    public void init(Activity activity, IJoypleResultCallback<Void> callback)
    {
        IIdpAuthInfo idpInfo = JoypleGameInfoManager.GetInstance().getAuthProvider(AuthType.FACEBOOK);
        // The id must be set before sdkInitialize. Without an auth provider, null is passed and
        // the SDK has to find the id in the manifest.
        FacebookSdk.setApplicationId(idpInfo != null ? idpInfo.getAuthProviderId() : null);
        FacebookSdk.sdkInitialize(activity.getApplicationContext());

        mCallbackManager = CallbackManager.Factory.create();
        // Each init creates a new manager and registers the login callback again. Results then
        // reach only the newest manager, because onActivityResult forwards to it.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                // A successful login does not finish yet; finishLogin runs only after the e-mail
                // lookup answers.
                requestEmail(loginResult.getAccessToken());
            }

            @Override
            public void onCancel()
            {
                // A cancel is -501 and an SDK error is -500, the same codes the dialogs and
                // pickers below use.
                finishLogin(JoypleResult.GetFailResult(-501, "User canceled log in."));
            }

            @Override
            public void onError(FacebookException error)
            {
                finishLogin(JoypleResult.GetFailResult(-500, error.getMessage()));
            }
        });

        // Init reports success right away; login answers arrive later through the callbacks
        // registered above.
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    /**
     * The login counts once the e-mail lookup has answered; a failed lookup leaves the e-mail empty.
     */
    private void requestEmail(AccessToken accessToken)
    {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback()
        {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response)
            {
                // A failed lookup gives a null object, which leaves the e-mail "". A user who did
                // not share an e-mail gets "" from optString. The login counts as successful in
                // both cases.
                mFacebookEmail = object != null ? object.optString("email") : "";
                finishLogin(JoypleResult.GetSuccessResult());
            }
        });
        Bundle parameters = new Bundle();
        // Asks only for id and email instead of the default profile fields.
        parameters.putString("fields", "id,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void finishLogin(JoypleResult<Void> result)
    {
        // The callback is taken and cleared before it is called. If it starts a new login, its new
        // callback is then not wiped out afterwards.
        IJoypleResultCallback<Void> callback = mLoginCallback;
        mLoginCallback = null;
        if (callback != null)
            callback.onResult(result);
    }

    @Override
    public void login(Activity activity, IJoypleResultCallback<Void> callback)
    {
        // A second login before the first answers replaces the stored callback, so the first
        // caller never gets a result.
        mLoginCallback = callback;
        LoginManager.getInstance().logInWithReadPermissions(activity, mPermissions);
    }

    @Override
    public void autoLogin(Activity activity, IJoypleResultCallback<Void> callback)
    {
        // Only the cached token is checked, with no network call. A missing or expired token fails
        // with -500.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired())
        {
            callback.onResult(JoypleResult.GetFailResult(-500, "Facebook access token is not available."));
            return;
        }

        callback.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    public void expires()
    {
        // After logOut the current token is null, so the token and user id getters return "".
        LoginManager.getInstance().logOut();
        mFacebookEmail = "";
    }

    @Override
    public String getFacebookAccessToken()
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null ? accessToken.getToken() : "";
    }

    @Override
    public String getFacebookEmail()
    {
        return mFacebookEmail;
    }

    @Override
    public String getfacebookUserID()
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null ? accessToken.getUserId() : "";
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        if (mCallbackManager != null)
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Permissions asked for by every later login; ones already listed are not added twice.
     */
    @Override
    public void addPermissions(List<String> permissions)
    {
        // Keeps the list free of duplicates. For example, adding ["email", "user_friends"] to the
        // initial two leaves three entries.
        for (String permission : permissions)
        {
            if (!mPermissions.contains(permission))
                mPermissions.add(permission);
        }
    }

    @Override
    public void openFriendFinderDialog(Activity activity, final IJoypleResultCallback<Void> callback)
    {
        FriendFinderDialog dialog = new FriendFinderDialog(activity);
        // The dialog reports through the same manager as login, so its answer also needs init and
        // onActivityResult.
        dialog.registerCallback(mCallbackManager, new FacebookCallback<FriendFinderDialog.Result>()
        {
            @Override
            public void onSuccess(FriendFinderDialog.Result result)
            {
                callback.onResult(JoypleResult.GetSuccessResult());
            }

            @Override
            public void onCancel()
            {
                callback.onResult(JoypleResult.GetFailResult(-501, "User canceled"));
            }

            @Override
            public void onError(FacebookException error)
            {
                callback.onResult(JoypleResult.GetFailResult(-500, error.getMessage()));
            }
        });
        dialog.show();
    }

    @Override
    public void uploadImageToMediaLibrary(final Activity activity, final IJoypleResultCallback<Void> callback)
    {
        // The image picker accepts any image type, and the chosen URI goes to GamingImageUploader
        // with an empty caption.
        pickMedia(activity, REQUEST_CODE_PICK_IMAGE, "image/*", callback, new MediaUploader()
        {
            @Override
            public void upload(Uri uri, GraphRequest.Callback uploadCallback)
            {
                new GamingImageUploader(activity).uploadToMediaLibrary("", uri, false, uploadCallback);
            }
        });
    }

    @Override
    public void uploadVideoToMediaLibrary(final Activity activity, final IJoypleResultCallback<Void> callback)
    {
        // The same flow as for images, with the video request code, a video type filter and
        // GamingVideoUploader.
        pickMedia(activity, REQUEST_CODE_PICK_VIDEO, "video/*", callback, new MediaUploader()
        {
            @Override
            public void upload(Uri uri, GraphRequest.Callback uploadCallback)
            {
                new GamingVideoUploader(activity).uploadToMediaLibrary("", uri, uploadCallback);
            }
        });
    }

    private interface MediaUploader
    {
        void upload(Uri uri, GraphRequest.Callback uploadCallback);
    }

    /**
     * The user picks the file; closing the picker without one is a cancel (-501). Facebook's upload
     * error is passed on with its own code and message.
     */
    private void pickMedia(Activity activity, int requestCode, String mimeType, final IJoypleResultCallback<Void> callback, final MediaUploader uploader)
    {
        // ACTION_GET_CONTENT filtered by the MIME type lets the user pick one file. The listener
        // is called with this request's result.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(mimeType);
        ActivityResultHelper.startActivityForResult(activity, requestCode, intent, new ActivityResultHelper.ActivityResultListener()
        {
            @Override
            public void onActivityResult(int resultCode, Intent data)
            {
                // Any result other than OK, or one with no URI, is reported as a cancel, and
                // nothing is uploaded.
                if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
                {
                    callback.onResult(JoypleResult.GetFailResult(-501, "User canceled"));
                    return;
                }

                uploader.upload(data.getData(), new GraphRequest.Callback()
                {
                    @Override
                    public void onCompleted(GraphResponse response)
                    {
                        // A Graph error is passed on with Facebook's own code and message instead
                        // of -500.
                        if (response.getError() != null)
                            callback.onResult(JoypleResult.GetFailResult(response.getError().getErrorCode(), response.getError().getErrorMessage()));
                        else
                            callback.onResult(JoypleResult.GetSuccessResult());
                    }
                });
            }
        });
    }

    @Override
    public void logPurchaseWithType(Activity activity, BigDecimal price, Currency currency, Bundle param)
    {
        // The purchase is logged with the amount, currency and extra parameters given.
        AppEventsLogger.newLogger(activity).logPurchase(price, currency, param);
    }

    /**
     * A null value logs the event without a value to sum.
     */
    @Override
    public void logEventWithType(Activity activity, String eventType, Double valueToSum, Bundle param)
    {
        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
        if (valueToSum == null)
            logger.logEvent(eventType, param);
        else
            logger.logEvent(eventType, valueToSum, param);
    }

    @Override
    public void executeGraphRequest(Activity activity, String graphPath, Bundle parameters, final IJoypleResultCallback<JSONObject> callback)
    {
        // The request uses the current token, which is null when no one is logged in, and is
        // always sent as a GET.
        new GraphRequest(AccessToken.getCurrentAccessToken(), graphPath, parameters, HttpMethod.GET, new GraphRequest.Callback()
        {
            @Override
            public void onCompleted(GraphResponse response)
            {
                if (response.getError() != null)
                {
                    JoypleLogger.d(TAG + "Graph request error : " + response.getError().getErrorMessage());
                    // The failure carries Facebook's error code and message; it is also logged at
                    // debug level.
                    callback.onResult(JoypleResult.GetFailResult(response.getError().getErrorCode(), response.getError().getErrorMessage()));
                    return;
                }

                // On success the response's JSON object is passed through unchanged.
                callback.onResult(JoypleResult.GetSuccessResult(response.getJSONObject()));
            }
        }).executeAsync();
    }

    @Override
    public void activateApp(Activity activity, String applicationId)
    {
        // Logs the app activation under the given application id, for the whole application.
        AppEventsLogger.activateApp(activity.getApplication(), applicationId);
    }

    @Override
    public void setIsDebugEnabled(boolean isDebugEnabled)
    {
        // Switches the SDK's debug logging on or off.
        FacebookSdk.setIsDebugEnabled(isDebugEnabled);
    }
}
