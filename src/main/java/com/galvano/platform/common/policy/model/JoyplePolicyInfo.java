/*
 * Holds one policy entry: its display order, type, whether agreement is mandatory, a detail URL,
 * comment text, company and the agreed flag. An entry is either built locally from a type, or
 * parsed from a server JSON object whose text is kept as raw data. Entries are Serializable so a
 * list of them can travel in an Intent extra. They sort ascending by "ordering". The agreed flag
 * is the one field changed after construction, through setIsAgreePolicy. Two JSON forms come back
 * out: the full entry, and a short type-plus-agreement form.
 */
package com.galvano.platform.common.policy.model;

import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JoyplePolicyInfo implements Serializable, Comparable<JoyplePolicyInfo> {

    private static final long serialVersionUID = 1L;

    private int mOrder;
    private PolicyType mType;
    private boolean mRequired;
    private String mUrl;
    private String mComment;
    private String mCompany;
    private String mRawData;
    private boolean mAgreePolicy;

    /**
     * Locally built entries have no order, URL, comment, company or raw data. Mandatory is derived
     * from the type alone: only PRIVACY, SERVICE and SERVICE_AD are marked required.
     */
    public JoyplePolicyInfo(PolicyType type, boolean agreePolicy) {
        mType = type;
        mAgreePolicy = agreePolicy;
        mRequired = false;
        if (mType == PolicyType.PRIVACY || mType == PolicyType.SERVICE || mType == PolicyType.SERVICE_AD) {
            mRequired = true;
        }
    }

    /**
     * Missing keys fall back to org.json defaults: 0 for "ordering", "" for strings and false for
     * "agreed". PolicyType.valueOf throws IllegalArgumentException when "type" is absent or names
     * no constant. "required" matches "Y" in any case, so "y" counts as required. "agreed" must be
     * a JSON boolean here, not "Y"/"N".
     */
    public JoyplePolicyInfo(JSONObject policyJson) {
        mRawData = policyJson.toString();
        mOrder = policyJson.optInt("ordering");
        mType = PolicyType.valueOf(policyJson.optString("type"));
        mRequired = policyJson.optString("required").toUpperCase().equals("Y");
        mUrl = policyJson.optString("url");
        mComment = policyJson.optString("comment");
        mCompany = policyJson.optString("company");
        mAgreePolicy = policyJson.optBoolean("agreed");
    }

    @Override
    public int compareTo(@NonNull JoyplePolicyInfo o) {
        if (mOrder < o.getOrder()) {
            return -1;
        } else if (getOrder() > o.getOrder()) {
            return 1;
        } else {
            return 0;
        }
    }

    public String getComment() {
        return TextUtils.isEmpty(mComment) ? "" : mComment;
    }

    public String getCompany() {
        return TextUtils.isEmpty(mCompany) ? "" : mCompany;
    }

    @SuppressWarnings("deprecation")
    public CharSequence getHtmlComment() {
        // A required entry built locally has no comment, which is returned as it is. Only the
        // prefixed branch is parsed as HTML.
        if (isRequired() && mComment != null) {
            // Example: "(Required) Terms" gives prefixStart 0 and indexOf(")") 9, so prefixEnd is
            // 10. "(Required)" is wrapped in the orange font and " Terms" follows as plain text.
            // With no ")" prefixEnd becomes 0; "()" gives 2. Both fail the check and return the
            // text unchanged.
            int prefixStart = mComment.indexOf("(");
            int prefixEnd = mComment.indexOf(")") + 1;
            // highlight a leading "(...)" prefix whose closing bracket is at index 2 or later
            if (prefixStart == 0 && prefixEnd >= 3) {
                return Html.fromHtml("<font color=\"#ff9600\">" + mComment.substring(prefixStart, prefixEnd) + "</font>" + mComment.substring(prefixEnd));
            } else {
                return mComment;
            }
        } else {
            return mComment;
        }
    }

    /**
     * Writes the same keys the JSON constructor reads, with "required" as "Y"/"N" and "agreed" as
     * a boolean, so the result can be parsed back into an equal entry. Android's org.json put
     * removes the key when given null, so a locally built entry comes out without url, comment or
     * company.
     */
    public JSONObject getJsonData() {
        try {
            JSONObject policyParams = new JSONObject();
            policyParams.put("ordering", mOrder);
            policyParams.put("type", mType.toString());
            policyParams.put("required", (mRequired ? "Y" : "N"));
            policyParams.put("url", mUrl);
            policyParams.put("comment", mComment);
            policyParams.put("company", mCompany);
            policyParams.put("agreed", mAgreePolicy);
            return policyParams;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public int getOrder() {
        return mOrder;
    }

    public String getRawData() {
        return TextUtils.isEmpty(mRawData) ? "" : mRawData;
    }

    public PolicyType getType() {
        return mType;
    }

    /**
     * Sends only the type and the agreement, here written as "Y"/"N" rather than the boolean used
     * by getJsonData. A JSONException is printed and whatever was already put is returned.
     */
    public JSONObject getUpdatePolicyJsonData() {
        JSONObject policyParams = new JSONObject();
        try {
            policyParams.put("type", mType);
            policyParams.put("agreed", mAgreePolicy ? "Y" : "N");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return policyParams;
    }

    public String getUrl() {
        return TextUtils.isEmpty(mUrl) ? "" : mUrl;
    }

    public boolean isAgreePolicy() {
        return mAgreePolicy;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public void setIsAgreePolicy(boolean agree) {
        mAgreePolicy = agree;
    }

    @Override
    public String toString() {
        return "JoyplePolicyInfo\n{\n" +
                "mOrder=" + mOrder + "\n" +
                "mType=" + mType + "\n" +
                "mRequired=" + mRequired + "\n" +
                "mUrl=" + mUrl + "\n" +
                "mComment=" + mComment + "\n" +
                "mRaw=" + mRawData + "\n" +
                "mAgreePolicy=" + mAgreePolicy +
                "}\n";

    }
}
