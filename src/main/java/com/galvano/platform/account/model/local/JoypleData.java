package com.galvano.platform.account.model.local;

import com.galvano.platform.account.model.JoypleUser;

/**
 * What the account part keeps in memory for the logged-in user.
 */
public class JoypleData {
    private static final class JoypleDataHolder {
        static final JoypleData INSTANCE = new JoypleData();
    }

    public static JoypleData getInstance() {
        return JoypleDataHolder.INSTANCE;
    }

    private JoypleUser mLocalUser;

    public JoypleUser getLocalUser() {
        return mLocalUser;
    }

    public void setLocalUser(JoypleUser localUser) {
        mLocalUser = localUser;
    }

    public void clear() {
        mLocalUser = null;
    }
}
