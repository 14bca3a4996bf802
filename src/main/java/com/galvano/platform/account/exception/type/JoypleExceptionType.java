package com.galvano.platform.account.exception.type;

/**
 * Errors the SDK reports on its own, with the code each one carries.
 */
public enum JoypleExceptionType {
    /** No usable answer from the server (for example no network). */
    BAD_REQUEST(-400),
    USER_LOGIN_CANCELED(-501);

    private final int mErrorCode;

    JoypleExceptionType(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
