package com.galvano.platform.account.exception;

import com.galvano.platform.account.exception.type.JoypleExceptionType;
import com.galvano.platform.account.model.common.JoypleAPIError;

/**
 * A failed account request. Once an API error is set, its code and type are this exception's code
 * and message; without one the code is BAD_REQUEST's.
 */
public class JoypleException extends Exception {
    private JoypleAPIError mAPIError;

    public JoypleException(String message) {
        super(message);
    }

    public static JoypleAPIError getApiErrorTemplateJoypleObject(JoypleExceptionType type) {
        return new JoypleAPIError(type.getErrorCode(), type.name());
    }

    public static JoypleException getJoypleExceptionTemplate(JoypleExceptionType type) {
        JoypleException exception = new JoypleException(type.name());
        exception.setAPIError(getApiErrorTemplateJoypleObject(type));
        return exception;
    }

    public void setAPIError(JoypleAPIError apiError) {
        mAPIError = apiError;
    }

    public int getErrorCode() {
        return mAPIError != null ? mAPIError.getErrorCode() : JoypleExceptionType.BAD_REQUEST.getErrorCode();
    }

    @Override
    public String getMessage() {
        return mAPIError != null ? mAPIError.getErrorType() : super.getMessage();
    }
}
