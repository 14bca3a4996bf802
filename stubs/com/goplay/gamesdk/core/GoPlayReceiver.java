// Stand-in for the GoPlay (VTC) SDK's receiver of its login and logout broadcasts.
package com.goplay.gamesdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.goplay.gamesdk.models.GoPlaySession;

public abstract class GoPlayReceiver extends BroadcastReceiver {
    public abstract void onLoginSuccess(GoPlaySession session);

    public abstract void onLoginError(String errorMessage);

    public abstract void onLoginCancel();

    public abstract void onLogoutSuccess();

    public abstract void onLogoutError(String errorMessage);

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case GoPlaySDK.ACTION_LOGIN_SUCCESS:
                onLoginSuccess((GoPlaySession) intent.getSerializableExtra(GoPlaySDK.EXTRA_SESSION));
                break;
            case GoPlaySDK.ACTION_LOGIN_ERROR:
                onLoginError(intent.getStringExtra(GoPlaySDK.EXTRA_MESSAGE));
                break;
            case GoPlaySDK.ACTION_LOGIN_CANCEL:
                onLoginCancel();
                break;
            case GoPlaySDK.ACTION_LOGOUT_SUCCESS:
                onLogoutSuccess();
                break;
            default:
                break;
        }
    }
}
