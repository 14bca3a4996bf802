/*
 * Carries a numeric error code with the message; getErrorMessage returns the same text as
 * getMessage.
 */
package com.galvano.platform.common.permission;

public class JoyplePermissionException extends Exception {
    /**
     * JoyplePermissionHelper sets -601 here when it cannot parse permission names.
     */
    private final int errorCode;

    public JoyplePermissionException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
