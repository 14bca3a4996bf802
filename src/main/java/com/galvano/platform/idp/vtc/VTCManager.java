/*
 * Thin wrapper over the GoPlay SDK. init configures the SDK with client credentials and logOut
 * signs out. login starts the SDK's manual login and turns the result broadcasts that follow into
 * a single callback.
 */
package com.galvano.platform.idp.vtc;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.goplay.gamesdk.core.GoPlayReceiver;
import com.goplay.gamesdk.core.GoPlaySDK;
import com.goplay.gamesdk.models.GoPlaySession;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

public class VTCManager
{
    private final static String TAG = JoypleUtil.GetClassTagName(VTCManager.class);
    
    /**
     * AuthClientVTC calls this during its init, before any login.
     */
    public void init(Activity activity, String clientId, String clientSecret)
    {
        GoPlaySDK.getInstance().init(activity, true, clientId, clientSecret);
    }

    public void logOut()
    {
        GoPlaySDK.getInstance().logout(false);
    }

    public void login(final Context context, final IJoypleResultCallback<GoPlaySession> callback)
    {
        //Login
        GoPlaySDK.getInstance().manualLogin();

        // login result actions broadcast by the GoPlay SDK
        IntentFilter filter = new IntentFilter();
        // Each login outcome arrives as one of these local broadcast actions; the receiver below
        // handles them in its success, error and cancel methods.
        filter.addAction("com.scoin.login.success");
        filter.addAction("com.scoin.login.error");
        filter.addAction("com.scoin.login.cancel");

        // A new anonymous receiver is registered on every login. Each outcome handler unregisters
        // it before calling back, so one login yields one callback.
        LocalBroadcastManager.getInstance(context).registerReceiver(new GoPlayReceiver()
        {
            @Override
            public void onLoginSuccess(GoPlaySession session)
            {
                JoypleLogger.d(TAG + "VTC Login Success!!!");
                String info = "userId : " + session.userId + "\n" +
                        "userName : " + session.userName;

                JoypleLogger.d(TAG + info);

                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                // The session passed on carries the access token and user ID that AuthClientVTC
                // caches.
                callback.onResult(JoypleResult.GetSuccessResult(session));
            }

            @Override
            public void onLoginError(String errorMessage)
            {
                JoypleLogger.d(TAG + "VTC Login Error!!! + " + errorMessage);
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                // SDK errors map to -500 with the SDK's message, and cancellation maps to -501.
                callback.onResult(JoypleResult.GetFailResult(-500, errorMessage));
            }

            @Override
            public void onLoginCancel()
            {
                JoypleLogger.d(TAG + "VTC Login Cancel!!!");
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                callback.onResult(JoypleResult.GetFailResult(-501, "User canceled log in"));
            }

            @Override
            public void onLogoutSuccess()
            {

            }

            @Override
            public void onLogoutError(String errorMessage)
            {

            }
        }, filter);
    }
}
