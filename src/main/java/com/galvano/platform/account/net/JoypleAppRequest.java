package com.galvano.platform.account.net;

import com.galvano.platform.account.JoypleAccountAPI;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to a path of the account server (or to a whole URL), built up parameter by parameter.
 * It is an AUTHORIZATION request unless set otherwise.
 */
public class JoypleAppRequest {
    private final String mUri;
    private final Map<String, Object> mParameters = new LinkedHashMap<>();
    private Request.RequestType mRequestType = Request.RequestType.AUTHORIZATION;
    private Request.BodyType mBodyType = Request.BodyType.FORM;

    public JoypleAppRequest(String uri) {
        mUri = uri;
    }

    public void setRequestType(Request.RequestType requestType) {
        mRequestType = requestType;
    }

    public void setBodyType(Request.BodyType bodyType) {
        mBodyType = bodyType;
    }

    /** Adds every entry of the map; a null map adds nothing. */
    public void setParameter(Map<String, Object> parameters) {
        if (parameters != null) {
            mParameters.putAll(parameters);
        }
    }

    public void addParameter(String key, Object value) {
        mParameters.put(key, value);
    }

    public void post(JoypleAppResponse response) {
        send(Request.Method.POST, response);
    }

    public void get(JoypleAppResponse response) {
        send(Request.Method.GET, response);
    }

    private void send(Request.Method method, JoypleAppResponse response) {
        Request request = new Request(mUri, method, mRequestType, response);
        request.setBodyType(mBodyType);
        for (Map.Entry<String, Object> parameter : mParameters.entrySet()) {
            request.appendParam(parameter.getKey(), parameter.getValue());
        }
        JoypleAccountAPI.requestAPI(request);
    }
}
