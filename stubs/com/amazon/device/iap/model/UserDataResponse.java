// Stand-in for the Amazon Appstore IAP answer to getUserData.
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike Amazon's class, this stub carries no request id.
 */
public class UserDataResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestStatus mStatus;
    private final UserData mUserData;

    public UserDataResponse(RequestStatus status, UserData userData) {
        mStatus = status;
        mUserData = userData;
    }

    public RequestStatus getRequestStatus() {
        return mStatus;
    }

    public UserData getUserData() {
        return mUserData;
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject().put("requestStatus", mStatus).put("userData", mUserData == null ? null : mUserData.toJSON());
    }
}
