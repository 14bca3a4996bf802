/*
 * A request snapshot made from its Builder: the builder collects URL, method, parameters and
 * headers, build() copies them, and JSONRequestRunner reads the package-private fields when it
 * sends. Both maps keep insertion order, which becomes the order of the encoded parameters and of
 * the headers set.
 */
package com.galvano.platform.common.internal.net.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request to a platform server: URL, method, parameters and headers. GET sends the
 * parameters in the query, POST as a form body.
 */
public class AbstractRequest {
    final String mUrl;
    final HttpMethod mMethod;
    final Map<String, Object> mParameters;
    final Map<String, String> mHeaders;

    /**
     * Copies the builder's maps, so later builder calls do not change a request already built.
     */
    private AbstractRequest(Builder builder) {
        mUrl = builder.mUrl;
        mMethod = builder.mMethod;
        mParameters = new LinkedHashMap<>(builder.mParameters);
        mHeaders = new LinkedHashMap<>(builder.mHeaders);
    }

    public static class Builder {
        private final String mUrl;
        /**
         * GET unless method() is called.
         */
        private HttpMethod mMethod = HttpMethod.GET;
        private final Map<String, Object> mParameters = new LinkedHashMap<>();
        private final Map<String, String> mHeaders = new LinkedHashMap<>();

        public Builder(String url) {
            mUrl = url;
        }

        public Builder method(HttpMethod method) {
            mMethod = method;
            return this;
        }

        /**
         * A repeated key replaces the earlier value but keeps that key's first position in the
         * order.
         */
        public Builder addParameters(String key, Object value) {
            mParameters.put(key, value);
            return this;
        }

        public Builder addParameters(Map<String, Object> parameters) {
            mParameters.putAll(parameters);
            return this;
        }

        public Builder addHeader(String key, String value) {
            mHeaders.put(key, value);
            return this;
        }

        /**
         * Package-private, so requests are built inside this package, as JSONRequestRunner's
         * constructor does.
         */
        AbstractRequest build() {
            return new AbstractRequest(this);
        }
    }
}
