package com.galvano.platform.account.core;

import android.app.Activity;
import android.content.Intent;

import com.galvano.platform.account.JoypleAuthImpl;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.idp.IIdpAuthInfo;

/**
 * The account part's entry: the game's activity, the providers the game enables and the user's
 * agreement state.
 */
public class Joyple {
    private static final class JoypleHolder {
        static final Joyple INSTANCE = new Joyple();
    }

    public static Joyple getInstance() {
        return JoypleHolder.INSTANCE;
    }

    /** The game's activity, which requests made without one (a token reissue) run on. */
    private Activity mActivity;

    public void initialize(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /** Results no SDK screen waited for go to the auth client of the latest login or link. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        JoypleAuthImpl.GetInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void registerAuthProviders(IIdpAuthInfo... authProviders) {
        for (IIdpAuthInfo authProvider : authProviders) {
            JoypleGameInfoManager.GetInstance().registerAuthProvider(authProvider);
        }
    }

    /** Whether the user has agreed to the required policies, kept for the next login. */
    public void setAllowedEULA(boolean allowed) {
        JoypleSharedPreferenceManager.setAgreementStatus(JoypleGameInfoManager.GetInstance().getMainContext(), allowed);
    }
}
