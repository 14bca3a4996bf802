package com.galvano.platform.common.core;

/**
 * Receives the outcome of an asynchronous SDK call.
 */
public interface IJoypleResultCallback<T> {
    void onResult(JoypleResult<T> result);
}
