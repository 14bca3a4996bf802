package com.galvano.platform.account.model.common;

/**
 * The error the account server answered: its code and type.
 */
public class JoypleAPIError {
    private final int mErrorCode;
    private final String mErrorType;

    public JoypleAPIError(int errorCode, String errorType) {
        mErrorCode = errorCode;
        mErrorType = errorType;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorType() {
        return mErrorType;
    }
}
