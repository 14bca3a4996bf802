// Stand-in for the Facebook SDK's graph request methods.
package com.facebook;

public enum HttpMethod {
    GET
}
