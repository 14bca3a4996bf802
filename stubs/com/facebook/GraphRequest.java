// Stand-in for the Facebook SDK's graph request. Facebook's servers are not served here: the
// request answers from its access token, on the main thread, for "me" (id, name, email; "fields"
// narrows them) and "me/permissions"; other paths answer an unknown-path error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private Bundle mParameters;
    private final Callback mCallback;

    /**
     * The httpMethod argument is ignored, so every request is answered the same way; the SDK sends
     * the request with that method.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath == null ? "" : graphPath.replaceAll("^/+", "");
        mParameters = parameters;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mCallback != null) {
                mCallback.onCompleted(response);
            }
        });
    }

    private GraphResponse answer() {
        if (mAccessToken == null || mAccessToken.isExpired()) {
            return new GraphResponse(null, null, new FacebookRequestError(190, "An active access token is needed"));
        }
        try {
            if (mGraphPath.equals("me")) {
                // The name is the token's e-mail address up to the "@", not the profile name that
                // the Graph API gives.
                JSONObject me = new JSONObject().put("id", mAccessToken.getUserId())
                        .put("name", mAccessToken.email.replaceAll("@.*", "")).put("email", mAccessToken.email);
                String fields = mParameters != null ? mParameters.getString("fields") : null;
                if (fields != null) {
                    JSONObject narrowed = new JSONObject();
                    for (String field : fields.split(",")) {
                        narrowed.putOpt(field.trim(), me.opt(field.trim()));
                    }
                    me = narrowed;
                }
                return new GraphResponse(me, null, null);
            }
            if (mGraphPath.equals("me/permissions")) {
                JSONArray data = new JSONArray();
                for (String permission : mAccessToken.getPermissions()) {
                    data.put(new JSONObject().put("permission", permission).put("status", "granted"));
                }
                return new GraphResponse(new JSONObject().put("data", data), data, null);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, null, new FacebookRequestError(1, e.getMessage()));
        }
        return new GraphResponse(null, null, new FacebookRequestError(2500, "Unknown path components: /" + mGraphPath));
    }
}
