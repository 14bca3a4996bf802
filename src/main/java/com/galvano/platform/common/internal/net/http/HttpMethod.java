/*
 * The name() of each constant is sent as the HTTP request method.
 */
package com.galvano.platform.common.internal.net.http;

public enum HttpMethod {
    GET,
    POST
}
