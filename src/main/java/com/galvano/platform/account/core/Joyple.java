package com.galvano.platform.account.core;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.idp.IIdpAuthInfo;

/**
 * The account part's entry: the providers the game enables and the user's agreement state.
 */
public class Joyple {
    private static final class JoypleHolder {
        static final Joyple INSTANCE = new Joyple();
    }

    public static Joyple getInstance() {
        return JoypleHolder.INSTANCE;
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
