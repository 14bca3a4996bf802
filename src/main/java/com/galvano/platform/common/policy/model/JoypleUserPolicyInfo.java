/*
 * Read-only record of a user's stored agreement to one policy, parsed from a JSON object that
 * carries "type", "required" and "agreed" as "Y"/"N" strings in any case. The original JSON text
 * is kept, and getJsonData reparses it on every call. Each caller therefore gets a fresh object
 * and cannot alter the stored text.
 */
package com.galvano.platform.common.policy.model;

import org.json.JSONException;
import org.json.JSONObject;

public class JoypleUserPolicyInfo {

    private PolicyType mType;
    private boolean mRequired;
    private String mRawData;
    private boolean mAgreePolicy;

    public JoypleUserPolicyInfo(JSONObject policyJson) {
        mRawData = policyJson.toString();
        mType = PolicyType.valueOf(policyJson.optString("type"));
        mRequired = policyJson.optString("required").toUpperCase().equals("Y");
        // Unlike JoyplePolicyInfo, "agreed" is a "Y"/"N" string here. A JSON boolean true reads as
        // "TRUE" and so counts as not agreed.
        mAgreePolicy = policyJson.optString("agreed").toUpperCase().equals("Y");
    }

    public JSONObject getJsonData() {
        try {
            return new JSONObject(mRawData);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public String getRawData() {
        return mRawData;
    }

    public PolicyType getType() {
        return mType;
    }

    public boolean isAgreePolicy() {
        return mAgreePolicy;
    }

    public boolean isRequired() {
        return mRequired;
    }

    @Override
    public String toString() {
        return "JoypleUserPolicyInfo\n{\n" +
                "mType=" + mType + "\n" +
                "mRequired=" + mRequired + "\n" +
                "mAgreePolicy=" + mAgreePolicy + "\n" +
                "mRaw=" + mRawData +
                "}\n";

    }
}
