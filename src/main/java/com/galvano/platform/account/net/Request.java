/*
 * Builds and sends one account server request. Callers append parameters and headers, then send
 * resolves the URL, adds the identity headers from getHeaders and hands the call to
 * JSONRequestRunner. The answer handler wraps the server JSON in a Response and routes it to
 * onComplete or onError of the receiver passed to send. Headers are computed at each send, so a
 * token reissued between sends is picked up.
 */
package com.galvano.platform.account.net;

import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.core.TokenManager;
import com.galvano.platform.account.model.common.JoypleAPIError;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.ObjectUtils;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One account server request: its path (relative to the account service URL, or a whole URL), method,
 * parameters and the receiver of its answer. The request type decides what identifies the caller:
 * GUEST sends the client secret, COMMON also the device id, AUTHORIZATION also the access token.
 */
public class Request {
    public enum Method {
        GET, POST
    }

    public enum RequestType {
        COMMON, AUTHORIZATION, GUEST
    }

    public enum BodyType {
        FORM, JSON
    }

    private final String mApiPath;
    private final Method mMethod;
    private final RequestType mRequestType;
    private BodyType mBodyType = BodyType.FORM;
    /**
     * Insertion order is kept, so parameters go out in the order they were appended.
     */
    private final Map<String, Object> mParams = new LinkedHashMap<>();
    /**
     * Caller headers; getHeaders copies them before adding the identity headers, which replace any
     * caller header of the same name.
     */
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private final JoypleAppResponse mResponse;
    /** The session whose access token an AUTHORIZATION request carries; TokenManager's when null. */
    private JoypleSession mSession;

    public Request(String apiPath, Method method, RequestType requestType, JoypleAppResponse response) {
        mApiPath = apiPath;
        mMethod = method;
        mRequestType = requestType;
        mResponse = response;
    }

    /** Null values are left out. */
    public void appendParam(String key, Object value) {
        if (value != null) {
            mParams.put(key, value);
        }
    }

    public void addHeader(String key, String value) {
        if (!ObjectUtils.isEmpty(value)) {
            mHeaders.put(key, value);
        }
    }

    public void setBodyType(BodyType bodyType) {
        mBodyType = bodyType;
    }

    public void setSession(JoypleSession session) {
        mSession = session;
    }

    public String getApiPath() {
        return mApiPath;
    }

    public Method getMethod() {
        return mMethod;
    }

    public RequestType getRequestType() {
        return mRequestType;
    }

    public JoypleAppResponse getResponse() {
        return mResponse;
    }

    public Map<String, Object> getParams() {
        return mParams;
    }

    /**
     * With JSON the parameters become JSON object text such as {"a":1}; with FORM it is the map's
     * own text, such as {a=1}.
     */
    public String getRequestBody() {
        return mBodyType == BodyType.JSON ? new JSONObject(mParams).toString() : mParams.toString();
    }

    /** The headers as they are sent now: the tokens are read at each send. */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new LinkedHashMap<>(mHeaders);
        // The client secret header is sent for every request type, as an empty string when
        // TokenManager holds none.
        headers.put("client_secret", ObjectUtils.isEmpty(TokenManager.getInstance().getClientSecret()) ? "" : TokenManager.getInstance().getClientSecret());
        // COMMON and AUTHORIZATION requests add the device id; GUEST requests skip it.
        if (mRequestType != RequestType.GUEST) {
            headers.put("jdid", DeviceUtilsManager.GetInstance().getJoypleDeviceId());
        }
        if (mRequestType == RequestType.AUTHORIZATION) {
            // A session set with setSession takes precedence over TokenManager's token; a null
            // token still sends the header as "Bearer " with nothing after it.
            String accessToken = mSession != null ? mSession.getAccessToken() : TokenManager.getInstance().getAccessToken();
            headers.put("Authorization", "Bearer " + (accessToken == null ? "" : accessToken));
        }
        return headers;
    }

    /** Sends the request once; the answer goes to the given receiver on the main thread. */
    public void send(final JoypleAppResponse response) {
        // A path starting with http is used as the whole URL; any other path is appended to the
        // account server URL, e.g. "/profile" becomes that base followed by "/profile".
        String url = mApiPath.startsWith("http") ? mApiPath : JoypleServer.getInstance().getAccountServerUrl() + mApiPath;
        AbstractRequest.Builder builder = new AbstractRequest.Builder(url)
                .method(mMethod == Method.POST ? HttpMethod.POST : HttpMethod.GET)
                .addParameters(mParams);
        for (Map.Entry<String, String> header : getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(mApiPath, null) {
            @Override
            public void onResponse(JSONObject json, Exception error) {
                // Only a JSON answer with status 1 counts as success; its result object, or an
                // empty object when absent, goes to onComplete with a Response that carries no
                // exception.
                if (json != null && json.optInt("status") == 1) {
                    JSONObject result = json.optJSONObject("result");
                    response.onComplete(result != null ? result : new JSONObject(), new Response(Request.this, json, null, null));
                    return;
                }
                // Every other case fails: the server's error object, if any, becomes a
                // JoypleAPIError with code -500 when errorCode is missing; the transport
                // exception's text, or NO_API_ERROR, is the failure message, so without an error
                // object the Response's exception carries that message and BAD_REQUEST's code.
                JSONObject apiError = json != null ? json.optJSONObject("error") : null;
                response.onError(new Response(Request.this, json,
                        apiError != null ? new JoypleAPIError(apiError.optInt("errorCode", -500), apiError.optString("errorType")) : null,
                        error != null ? error.toString() : "NO_API_ERROR"));
            }
        });
    }
}
