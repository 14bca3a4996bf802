package com.galvano.platform.account.net;

import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.model.common.JoypleAPIError;
import com.galvano.platform.account.model.common.JoypleObject;

import org.json.JSONObject;

import java.util.Map;

/**
 * An account server answer: the request, the whole JSON the server sent and, when it failed, the
 * server's error (null when no answer came back) and an exception that describes the failure.
 */
public class Response {
    private final Request mRequest;
    private final JSONObject mResponseBody;
    private final JoypleAPIError mAPIError;
    private final JoypleException mException;

    Response(Request request, JSONObject responseBody, JoypleAPIError apiError, String failure) {
        mRequest = request;
        mResponseBody = responseBody;
        mAPIError = apiError;
        if (apiError == null && failure == null) {
            mException = null;
        } else {
            mException = new JoypleException(apiError != null ? apiError.getErrorType() : failure);
            mException.setAPIError(apiError);
        }
    }

    public Request getRequest() {
        return mRequest;
    }

    /** 200 once the server answered JSON, 0 when nothing came back. */
    public int getResponseCode() {
        return mResponseBody != null ? 200 : 0;
    }

    public JSONObject getResponseBody() {
        return mResponseBody;
    }

    public JoypleObject getJoypleObject() {
        return new JoypleObject(mResponseBody);
    }

    public JoypleAPIError getAPIError() {
        return mAPIError;
    }

    /** Null for a success. */
    public JoypleException getException() {
        return mException;
    }

    public static String getArrangeHeaders(Map<String, String> headers) {
        StringBuilder arranged = new StringBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            arranged.append("   ").append(header.getKey()).append(": ").append(header.getValue()).append('\n');
        }
        return arranged.toString();
    }
}
