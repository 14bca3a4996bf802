/*
 * An unchecked exception that carries only a message string.
 */
package com.galvano.platform.account.exception;

public class JoypleRuntimeException extends RuntimeException {
    public JoypleRuntimeException(String message) {
        super(message);
    }
}
