/*
 * Wraps a JSON payload and records the authentication types it lists under "services", so callers
 * can ask whether a given type, or any type at all, was found. The constructor parses the payload
 * once, and the query methods read only that parsed list.
 */
package com.galvano.platform.account;

import com.galvano.platform.common.core.AuthType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExistUser {
    private JSONObject mData;

    private List<AuthType> mExistUserAuthType;

    public ExistUser(JSONObject data) {
        mExistUserAuthType = new ArrayList<>();

        this.mData = data;

        if (data == null) {
            return;
        }

        try {
            JSONArray services = data.getJSONArray("services");
            for (int i = 0; i < services.length(); i++) {
                int authType = services.optInt(i);

                // Zero entries are skipped, including ones that optInt reads as 0 because they are
                // not numeric.
                if (authType != 0) {
                    mExistUserAuthType.add(AuthType.valueOf(authType));
                }
            }
        } catch (JSONException e) {
            // missing or malformed "services": keep whatever auth types were read
        }
    }

    public JSONObject GetData() {
        return mData;
    }

    public boolean IsExistUser(AuthType type) {
        for (AuthType findItem : mExistUserAuthType) {
            if (findItem == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * True once the constructor has read at least one nonzero service type; a null payload or a
     * missing "services" array gives false.
     */
    public boolean IsExistUserAll() {
        return !mExistUserAuthType.isEmpty();
    }

}
