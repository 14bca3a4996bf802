package com.galvano.platform.account.core;

/**
 * What the account main screen opens with; the game passes it as an int.
 */
public enum JoypleUIType {
    AUTO_LOGIN(0),
    LOGIN_UI(1),
    SWITCH_ACCOUNT_UI(2),
    ACCOUNT_SETTING_UI(3),
    GUEST_ACCOUNT_LINK_UI(4);

    private final int mLoginUIType;

    JoypleUIType(int loginUIType) {
        mLoginUIType = loginUIType;
    }

    public int getLoginUIType() {
        return mLoginUIType;
    }

    /** An unknown code gives AUTO_LOGIN. */
    public static JoypleUIType valueOf(int loginUIType) {
        for (JoypleUIType type : values()) {
            if (type.mLoginUIType == loginUIType) {
                return type;
            }
        }
        return AUTO_LOGIN;
    }
}
