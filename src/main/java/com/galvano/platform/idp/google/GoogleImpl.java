/*
 * Implements the IGoogleHelper facade by holding one GoogleSignService and one
 * GooglePlayGameService and forwarding each call to them. init must run first: it checks that the
 * Google library is present and that Play services report SUCCESS, and only then creates both
 * services, once each. Until init succeeds, every forwarding method does nothing and never calls
 * its callback, and the getters return an empty string or false. When Play services need a
 * user-resolvable update, init either fails at once or shows the platform error dialog and reports
 * failure when that dialog is dismissed.
 */
package com.galvano.platform.idp.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.idp.google.IGoogleHelper;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.ApplicationUtils;
import com.galvano.platform.common.utils.JoypleUtil;

public class GoogleImpl implements IGoogleHelper
{
    private static String TAG = JoypleUtil.GetClassTagName(GoogleImpl.class);
    /**
     * Request code passed to getErrorDialog, so the resolution activity started from the dialog
     * reports back under this code.
     */
    private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 3001;

    /**
     * Both services are created by a successful init and then kept; null means init has not yet
     * succeeded, which each wrapper below checks before forwarding.
     */
    private GoogleSignService mGoogleSignService;
    private GooglePlayGameService mGooglePlayGameService;

        // -----------------------------------------------------------------
        // JoypleIDP API
        // ------------------------------------------------------------------

    @Override
    public void init(final Activity activity, final boolean allowIgnoreGoogleUpdate, final IJoypleResultCallback<Void> callback)
    {
        // Checked before any GoogleApiAvailability call, so those classes are touched only when
        // the library is present; this failure is reported synchronously with -500.
        if (!ApplicationUtils.existsGoogleLib())
        {
            callback.onResult(JoypleResult.GetFailResult(-500, "Not Find Google library..."));
            return;
        }

        int googleServiceAvailableRes = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);

        if (ConnectionResult.SUCCESS == googleServiceAvailableRes)
        {
            // Guarded so that repeated init calls reuse the existing services instead of replacing
            // them; GooglePlayGameService.init, for instance, would otherwise reset its account
            // and player.
            if (null == mGoogleSignService)
            {
                mGoogleSignService = new GoogleSignService();
                mGoogleSignService.init();
            }

            if (null == mGooglePlayGameService)
            {
                mGooglePlayGameService = new GooglePlayGameService();
                mGooglePlayGameService.init(activity);
            }

            callback.onResult(JoypleResult.GetSuccessResult());
        }
        else
        {
            // Not user-resolvable: a toast is shown and the failure is reported right away,
            // because no dialog can resolve it.
            if (false == GoogleApiAvailability.getInstance().isUserResolvableError(googleServiceAvailableRes))
            {
                Toast.makeText(activity, "This device does not support Google Play services.", Toast.LENGTH_LONG).show();
                callback.onResult(JoypleResult.GetFailResult(-500, "This device does not support Google Play services."));
            }
            else
            {
                // Resolvable, but the caller asked not to be prompted: the failure is reported
                // without showing any UI.
                if (allowIgnoreGoogleUpdate) {
                    callback.onResult(JoypleResult.GetFailResult(-500, "Ignore Google Update"));
                }
                else
                {
                    // The dialog is built and shown on the UI thread. On this path init completes
                    // asynchronously, because the callback runs only when the dialog is dismissed,
                    // and it always reports failure, even if the user goes on to install the
                    // update.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Dialog dialog = GoogleApiAvailability.getInstance().
                                    getErrorDialog(activity, googleServiceAvailableRes, REQUEST_CODE_RECOVER_PLAY_SERVICES);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                            {
                                @Override
                                public void onDismiss(DialogInterface dialog)
                                {
                                    JoypleLogger.d(TAG + "isGooglePlayServicesAvailable false ");

                                    callback.onResult(
                                            JoypleResult.GetFailResult(-500, "Google Play Services must be installed"));
                                }
                            });

                            dialog.show();
                        }
                    });
                }

            }
        }
    }

        // -----------------------------------------------------------------
        //  GoogleSignIn API
        // -----------------------------------------------------------------

    @Override
    public void googleLogIn(Activity activity, IJoypleResultCallback<Void> callback)
    {
        // Like every wrapper below, this silently does nothing, and never invokes the callback,
        // while init has not succeeded.
        if (null != mGoogleSignService)
            mGoogleSignService.logIn(activity, callback);
    }

    @Override
    public void googleAutoLogin(Activity activity, IJoypleResultCallback<Void> callback)
    {
        if (null != mGoogleSignService)
            mGoogleSignService.autoLogin(activity, callback);
    }

    /**
     * Signs out of both services; null is passed to GooglePlayGameService.logOut, which skips its
     * callback when given null.
     */
    @Override
    public void expires()
    {
        if (null != mGoogleSignService)
            mGoogleSignService.logOut();

        if (null != mGooglePlayGameService)
            mGooglePlayGameService.logOut(null);
    }

    @Override
    public String getIdToken()
    {
        // Empty string rather than null when init has not succeeded; getUserId follows the same
        // rule.
        String retIdToken = "";

        if (null != mGoogleSignService)
            retIdToken = mGoogleSignService.getIdToken();

        return retIdToken;
    }

    @Override
    public String getUserId()
    {
        String retUserId = "";

        if (null != mGoogleSignService)
            retUserId = mGoogleSignService.getUserId();

        return retUserId;
    }


        // -----------------------------------------------------------------
        // Google Play Game Service API
        // -----------------------------------------------------------------

    @Override
    public void playGameLogIn(Activity activity, IJoypleResultCallback<Void> callback)
    {
        if (null != mGooglePlayGameService)
            mGooglePlayGameService.logIn(activity, callback);
    }

    @Override
    public void playGameAutoLogin(Activity activity, IJoypleResultCallback<Void> callback)
    {
        if (null != mGooglePlayGameService)
            mGooglePlayGameService.autoLogin(activity, callback);
    }

    @Override
    public void playGameLogOut(IJoypleResultCallback<Void> callback)
    {
        if (null != mGooglePlayGameService)
            mGooglePlayGameService.logOut(callback);
    }

    /**
     * Reflects only whether GooglePlayGameService currently holds an account in memory, with no
     * check against the server.
     */
    @Override
    public boolean isPlayGameLoginIn()
    {
        boolean retVal = false;

        if (null != mGooglePlayGameService)
            retVal = mGooglePlayGameService.isSignedIn();

        return retVal;
    }

    @Override
    public void reportProgress(Activity act, String achId, double pValue, IJoypleResultCallback<Void> callback)
    {
        if (null != mGooglePlayGameService)
            mGooglePlayGameService.reportProgress( act, achId, pValue, callback);
    }

    @Override
    public void showAchievements(Activity activity, IJoypleResultCallback<Void> callback)
    {
        if (null != mGooglePlayGameService)
            mGooglePlayGameService.showAchievements( activity, callback);
    }

    @Override
    public void videoRecording(Activity activity, IJoypleResultCallback<Void> callback)
    {
        if (null != mGooglePlayGameService)
            mGooglePlayGameService.videoRecording( activity, callback);
    }

    @Override
    public void submitScore(Activity activity, long score, String leaderBoardId)
    {
        if (null != mGooglePlayGameService)
            mGooglePlayGameService.submitScore( activity, score, leaderBoardId);
    }

    @Override
    public void showLeaderBoardById(Activity activity, String leaderBoardId, IJoypleResultCallback<Void> callback)
    {
        if (null != mGooglePlayGameService)
            mGooglePlayGameService.showLeaderBoardById( activity, leaderBoardId, callback);
    }

}
