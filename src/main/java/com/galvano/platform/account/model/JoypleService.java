package com.galvano.platform.account.model;

import com.galvano.platform.account.model.common.JoypleObject;

import org.json.JSONObject;

/**
 * One login service of the profile: its login type, the account id there, and whether it is linked.
 */
public class JoypleService extends JoypleObject {
    public JoypleService(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getServiceId() {
        return getInnerJSONObject().optString("service_id");
    }

    /** 1 when linked. */
    public int isConnected() {
        return getInnerJSONObject().optInt("connected");
    }
}
