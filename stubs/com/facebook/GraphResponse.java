// Stand-in for the Facebook SDK's graph response: a JSON object or array, or an error.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject mObject;
    private final JSONArray mArray;
    private final FacebookRequestError mError;

    public GraphResponse(JSONObject object, JSONArray array, FacebookRequestError error) {
        mObject = object;
        mArray = array;
        mError = error;
    }

    public FacebookRequestError getError() {
        return mError;
    }

    public JSONObject getJSONObject() {
        return mObject;
    }

    public JSONArray getJSONArray() {
        return mArray;
    }
}
