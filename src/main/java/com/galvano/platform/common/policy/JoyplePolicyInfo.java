/*
 * Holds one policy entry, parsed either from a server JSON object or built locally from a type and
 * an agreement flag. The JSON constructor reads the keys ordering, type, required, url, comment,
 * company and agreed, and getJsonData writes the same keys back. getUpdatePolicyJsonData sends
 * only the type and the agreement. Instances sort by their ordering value, and only the agreement
 * flag can change after construction.
 */
package com.galvano.platform.common.policy;

import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JoyplePolicyInfo implements Serializable, Comparable<JoyplePolicyInfo> {
    private static final long serialVersionUID = 1L;
    private int     mOrder;
    private PolicyType mType;
    private boolean mRequired;
    private String  mUrl;
    private String  mComment;
    private String  mCompany;
    /**
     * Text of the JSON the object was parsed from; it stays null for the type-and-flag
     * constructor, so getRawData then returns an empty string.
     */
    private String  mRawData;
    private boolean mAgreePolicy;

    public JoyplePolicyInfo(JSONObject jsonInfo){
        mRawData = jsonInfo.toString();
        mOrder = jsonInfo.optInt("ordering");
        // valueOf throws IllegalArgumentException when the type key is missing (optString gives an
        // empty string) or names no PolicyType constant.
        mType = PolicyType.valueOf(jsonInfo.optString("type"));
        // Case-insensitive, so "y" and "Y" both mark the policy required; a missing key or any
        // other text gives false.
        mRequired = jsonInfo.optString("required").toUpperCase().equals("Y");
        mUrl = jsonInfo.optString("url");
        mComment = jsonInfo.optString("comment");
        mCompany = jsonInfo.optString("company");
        mAgreePolicy = jsonInfo.optBoolean("agreed");
    }

    /**
     * Order stays 0, and url, comment, company and raw data stay null, which the getters turn into
     * empty strings.
     */
    public JoyplePolicyInfo(PolicyType type, boolean isAgree){
        mType = type;
        mAgreePolicy = isAgree;
        mRequired = false;

        if(mType == PolicyType.PRIVACY || mType == PolicyType.SERVICE || mType == PolicyType.SERVICE_AD){
            mRequired = true;
        }
    }

    public int 			getOrder() { return mOrder; }
    public PolicyType 	getType() { return mType; }
    public boolean 		isRequired() { return mRequired; }

    public void         setIsAgreePolicy(boolean isAgree) { mAgreePolicy = isAgree; }
    public boolean      isAgreePolicy(){ return mAgreePolicy; }

    public String 		getUrl() {
        return TextUtils.isEmpty(mUrl) ? "" : mUrl;
    }

    public String 		getComment() {
        return TextUtils.isEmpty(mComment) ? "" : mComment;
    }

    public String       getCompany() {
        return TextUtils.isEmpty(mCompany) ? "" : mCompany;
    }

    public String       getRawData() {
        return TextUtils.isEmpty(mRawData) ? "" : mRawData;
    }

    @SuppressWarnings("deprecation")
    public CharSequence getHtmlComment(){
        // Only required policies with a comment get the highlighted title. Others return the
        // comment unformatted.
        if(!isRequired() || mComment == null)
            return mComment;

        // 정책명 부분 찾기
        int cmtIndexS = mComment.indexOf("(");
        int cmtIndexE = mComment.indexOf(")");
        // Highlights only a leading parenthesised part with at least one character inside. For
        // "(Required) Terms" the start is 0 and the end is 9, so "(Required)" is coloured and "
        // Terms" follows unchanged.
        if(cmtIndexS==0 && cmtIndexE >= 2){
            String strPartC = mComment.substring(cmtIndexS, cmtIndexE + 1);
            return Html.fromHtml("<font color=\"#ff9600\">" + strPartC + "</font>" + mComment.substring(cmtIndexE+1));
        }

        return mComment;
    }

    /**
     * Null fields, such as url in a locally built instance, are left out of the object because
     * JSONObject.put removes the key for a null value.
     */
    public JSONObject   getJsonData() {
        try
        {
            JSONObject obj = new JSONObject();
            obj.put("ordering", mOrder);
            obj.put("type", mType.toString());
            obj.put("required", mRequired ? "Y" : "N");
            obj.put("url", mUrl);
            obj.put("comment", mComment);
            obj.put("company", mCompany);
            obj.put("agreed", mAgreePolicy);
            return obj;
        }catch(JSONException e)
        {
        	return new JSONObject();
        }
    }
    
    /**
     * 정책 업데이트를 위해 필요한 데이터(JSON) 추출<br>
     * {@code "type" : [PolicyType], "agreed" : [Y|N]}
     * @return 업데이트를 위해 필요한 JSON 데이터
     */
    public JSONObject getUpdatePolicyJsonData() {
    	JSONObject data = new JSONObject();
    	try {
    		data.put("type", mType);
    		data.put("agreed", (mAgreePolicy) ? "Y" : "N");
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	return data;
    }
    
    /**
     * Ascending by ordering: orders 1 and 3 give -1, so order 1 sorts first; equal orders compare
     * as 0.
     */
    @Override
    public int 			compareTo(@NonNull JoyplePolicyInfo another) {
        if(this.mOrder < another.getOrder())
            return -1;
        else if(this.getOrder() > another.getOrder())
            return 1;
        else
            return 0;
    }

    @Override
    public String toString() {
        return "JoyplePolicyInfo\n{" +
                "\nmOrder=" + mOrder +
                "\nmType=" + mType +
                "\nmRequired=" + mRequired +
                "\nmUrl=" + mUrl +
                "\nmComment=" + mComment +
                "\nmRaw=" + mRawData +
                "\nmAgreePolicy=" + mAgreePolicy +
                '}' + '\n';
    }
}
