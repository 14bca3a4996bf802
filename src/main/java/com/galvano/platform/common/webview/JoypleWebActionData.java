/*
 * Turns a JSON string sent from a web page into a game deep link, an auth type, an action and a
 * parameter object. All parsing happens once in the constructor; the getters and GetIntentData
 * only read what it stored. Malformed JSON or an unknown action is logged rather than thrown, so
 * callers get whatever fields were read before the failure.
 */
package com.galvano.platform.common.webview;

import android.content.Intent;

import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONException;
import org.json.JSONObject;

class JoypleWebActionData
{
    enum eActionType
    {
        webview_close,
        webview_loading_close,
        change_auth_type,
        pg_complete,
        pg_fail
    }

    private static String TAG = JoypleUtil.GetClassTagName(JoypleWebActionData.class);
    private String mRawData;
    private String mGameDeepLink;
    private String mType;
    private eActionType mActionType;
    private JSONObject mParam;

    JoypleWebActionData(String rawData)
    {
        JoypleLogger.d(TAG + rawData);
        mRawData = rawData;
        String action = "";

        try
        {
            JSONObject object = new JSONObject(rawData);
            // optString yields an empty string, not null, when the key is absent, so the Intent
            // extra below is never null after a successful parse.
            mGameDeepLink = object.optString("deeplink");
            JSONObject joyple = object.optJSONObject("joyple");

            if (null != joyple)
            {
                mType = joyple.optString("auth");
                mParam = joyple.optJSONObject("param");
                action = joyple.optString("action");
                // valueOf throws IllegalArgumentException for an empty or unmatched action; that
                // is caught below, leaving mActionType null while mType and mParam keep the values
                // already read.
                mActionType = eActionType.valueOf(action);
            }
        }
        catch (JSONException e)
        {
            JoypleLogger.e(TAG + "Json Parsing Error");
        }
        catch (IllegalArgumentException e)
        {
            JoypleLogger.e(TAG + "not find JOYPLE ACTION ENUM! (" + action + ")");
        }
    }

    public Intent GetIntentData()
    {
        Intent intent = new Intent();
        intent.putExtra("deeplink", mGameDeepLink);

        return intent;
    }

    public eActionType getActionType()
    {
        // Null when the JSON failed to parse, had no joyple object, or named no known action.
        return mActionType;
    }

    public JSONObject getParam()
    {
        return mParam;
    }
}
