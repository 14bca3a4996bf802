/*
 * Wraps Google Sign-In for one caller. A sign-in client is built lazily from the Google auth
 * provider's web client ID and cached. The caller either runs the interactive sign-in screen
 * through a proxy activity or tries a silent sign-in. Both paths end in handleGoogleSignInAccount,
 * which stores the signed-in account and reports success or a mapped error code to the callback.
 * getIdToken and getUserId read that cached account, and return empty strings until a client and
 * an account both exist.
 */
package com.galvano.platform.idp.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.idp.IIdpAuthInfo;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

public class GoogleSignService
{
    /**
     * Prefix for every log line this class writes; each message is concatenated directly after it.
     */
    private static String TAG = JoypleUtil.GetClassTagName(GoogleSignService.class);

    /**
     * Built on the first logIn or autoLogin that finds valid settings, then reused by every later
     * call; logOut does nothing while this is null.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Set only by a successful sign-in. A failed later attempt throws before the assignment, so
     * the previous account stays in place.
     */
    private GoogleSignInAccount mGoogleAccount;

    private static final int REQUEST_CODE_GOOGLE_SIGNIN_ID_TOKEN = 9001;

    /**
     * No setup happens here; logIn and autoLogin each build the client lazily on first use.
     */
    public void init()
    {
    }

    /**
     * Looks up the Google auth provider settings and builds a client that asks for an ID token for
     * that web client ID, plus the email. A missing provider entry or an empty ID both return -500
     * with a message instead of a client.
     */
    private JoypleResult<GoogleSignInClient> getGoogleSignInClient(Activity activity)
    {
        IIdpAuthInfo idpInfo = JoypleGameInfoManager.GetInstance().getAuthProvider(AuthType.GOOGLE);
        if (idpInfo == null)
        {
            return JoypleResult.GetFailResult(-500, "Google authorization setting error.");
        }

        String webClientId = idpInfo.getAuthProviderId();
        if (TextUtils.isEmpty(webClientId))
        {
            return JoypleResult.GetFailResult(-500, "Google authorization setting error.(webClientId is null)");
        }
        
        // Requesting the ID token here is what lets getIdToken return a token after sign-in; the
        // account carries no ID token unless one was requested.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(webClientId)
            .requestEmail()
            .build();

        GoogleSignInClient client = GoogleSignIn.getClient(activity, gso);

        return JoypleResult.GetSuccessResult(client);
    }

    public void logIn(Activity activity, IJoypleResultCallback<Void> callback)
    {
        // A configuration failure is passed to the callback and nothing is cached, so the next
        // call repeats the settings lookup.
        if (mGoogleSignInClient == null)
        {
            JoypleResult<GoogleSignInClient> result = getGoogleSignInClient(activity);
            if (!result.isSuccess())
            {
                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                return;
            }
            
            mGoogleSignInClient = result.getContent();
        }

        // The sign-in intent is launched through the proxy activity, which delivers its result to
        // onActivityResult below.
        JoypleProxyActivity.RunJoypleActivity(activity, 
            mGoogleSignInClient.getSignInIntent(),
            new JoypleProxyActivity.JoypleActivityListener()
            {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data)
                {
                    // requestCode and resultCode are ignored; success or failure is read from the
                    // returned intent data alone.
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    handleGoogleSignInAccount(task, callback);
                }

                @Override
                public void onCreate(Activity activity, Bundle savedInstanceState) {}
        
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
            }
        );
    }

    /**
     * Signs out the cached client only; mGoogleAccount is not cleared, so getIdToken and getUserId
     * keep returning the last account's values.
     */
    public void logOut()
    {
        if (mGoogleSignInClient != null)
        {
            mGoogleSignInClient.signOut();
        }
    }

    /**
     * Shared completion path for interactive and silent sign-in. getResult throws ApiException on
     * failure, and its status code chooses the error reported.
     */
    private void handleGoogleSignInAccount(Task<GoogleSignInAccount> task, IJoypleResultCallback<Void> callback)
    {
        try
        {
            mGoogleAccount = task.getResult(ApiException.class);
            JoypleLogger.d(TAG + "Google SignIn Success!!");
            callback.onResult(JoypleResult.GetSuccessResult());
        }
        catch (ApiException e)
        {
            JoypleLogger.d(TAG + "Google SignInResult : failed code = " + e.getStatusCode());
            // Any failure defaults to -500 with the status code in the message; for example,
            // status 7 gives "Google Auth Error (7)". Only a user cancellation maps to -501.
            int errorCode = -500;
            String errorMessage = "Google Auth Error (" + e.getStatusCode() + ")";

            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED)
            {
                errorCode = -501;
                errorMessage = "User canceled log in.";
            }
            
            callback.onResult(JoypleResult.GetFailResult(errorCode, errorMessage));
        }
    }

    public void autoLogin(Activity activity, IJoypleResultCallback<Void> callback)
    {
        if (mGoogleSignInClient == null)
        {
            JoypleResult<GoogleSignInClient> result = getGoogleSignInClient(activity);
            if (!result.isSuccess())
            {
                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                return;
            }
            
            mGoogleSignInClient = result.getContent();
        }

        // Silent sign-in reuses an earlier Google sign-in without showing UI. When none is
        // available it fails, and that failure goes through the same error mapping as interactive
        // login.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>()
        {
            @Override
            public void onComplete(@NonNull Task<GoogleSignInAccount> task)
            {
                handleGoogleSignInAccount(task, callback);
            }
        });
    }

    /**
     * Returns the empty string when no client or no account exists yet.
     */
    public String getIdToken()
    {
        return (mGoogleSignInClient != null && mGoogleAccount != null) ? mGoogleAccount.getIdToken() : "";
    }
    
    public String getUserId()
    {
        return (mGoogleSignInClient != null && mGoogleAccount != null) ? mGoogleAccount.getId() : "";
    }
}
