package com.galvano.platform.account.api;

import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.account.model.local.JoypleData;

/**
 * The logged-in user's profile and the account requests about it.
 */
public class Profile {
    /** Null before a profile has been fetched. */
    public static JoypleUser getLocalUser() {
        return JoypleData.getInstance().getLocalUser();
    }
}
