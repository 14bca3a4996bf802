package com.galvano.platform.account.core;

import com.galvano.platform.account.net.Response;

/**
 * Receives an account request's answer read into a model object, or the failed response.
 */
public interface ObjectCallback<T> {
    void onComplete(T object, Response response);

    void onError(Response response);
}
