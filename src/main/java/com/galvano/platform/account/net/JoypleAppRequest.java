package com.galvano.platform.account.net;

import com.galvano.platform.account.model.common.JoypleAPIError;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.server.JoypleServer;

import org.json.JSONObject;

/**
 * A request to a path of the account server.
 */
public class JoypleAppRequest {
    private final String mUri;
    private final AbstractRequest.Builder mBuilder;

    public JoypleAppRequest(String uri) {
        mUri = uri;
        mBuilder = new AbstractRequest.Builder(JoypleServer.getInstance().getAccountServerUrl() + uri);
    }

    public void addParameter(String key, Object value) {
        mBuilder.addParameters(key, value);
    }

    public void post(JoypleAppResponse response) {
        send(HttpMethod.POST, response);
    }

    public void get(JoypleAppResponse response) {
        send(HttpMethod.GET, response);
    }

    private void send(HttpMethod method, final JoypleAppResponse appResponse) {
        mBuilder.method(method);
        new JSONRequestRunner(mBuilder).call(new JoypleServerResponseHandler(mUri, null) {
            @Override
            public void onResponse(JSONObject json, Exception error) {
                if (json == null) {
                    appResponse.onError(new Response(null, new JoypleAPIError(-500, String.valueOf(error))));
                } else if (json.optInt("status") == 1) {
                    JSONObject result = json.optJSONObject("result");
                    appResponse.onComplete(result != null ? result : new JSONObject(), new Response(json, null));
                } else {
                    JSONObject error2 = json.optJSONObject("error");
                    appResponse.onError(new Response(json, new JoypleAPIError(
                            error2 != null ? error2.optInt("errorCode", -500) : -500,
                            error2 != null ? error2.optString("errorType") : "UNKNOWN_ERROR")));
                }
            }
        });
    }
}
