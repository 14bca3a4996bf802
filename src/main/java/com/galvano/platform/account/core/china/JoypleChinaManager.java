/*
 * Checks, registers and counts the logged-in user's Chinese real-name registration against the
 * account server. showChineseRealNameAuthUI chains the calls: a first CheckExistChineseRealName
 * decides whether the registration screen is needed, the screen is opened through
 * ActivityResultHelper, and after it finishes with RESULT_OK the check runs again, so the caller
 * receives what the server now holds. Answers are wrapped by infoResponse or read for their age,
 * and failures go through Profile.failResult.
 */
package com.galvano.platform.account.core.china;

import android.app.Activity;
import android.content.Intent;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.net.JoypleAppRequest;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.Response;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

import org.json.JSONObject;

/**
 * The logged-in user's Chinese real-name registration (name and resident identity number).
 */
public class JoypleChinaManager {
    /**
     * The real-name screen: it registers the name through AddChineseRealName and finishes with
     * RESULT_OK; any other result is a cancel.
     */
    private static final String JOYPLE_CHINESE_REAL_NAME_ACTIVITY = "com.galvano.platform.account.ui.JoypleChineseRealNameActivity";
    /**
     * The request code ActivityResultHelper starts the screen under; its listener receives the
     * result.
     */
    private static final int CHINESE_REAL_NAME_REQUEST_CODE = 15020;

    private static final class JoypleChinaManagerHolder {
        static final JoypleChinaManager INSTANCE = new JoypleChinaManager();
    }

    public static JoypleChinaManager GetInstance() {
        return JoypleChinaManagerHolder.INSTANCE;
    }

    /** A user already registered gets the registration at once; otherwise the screen opens. */
    public void showChineseRealNameAuthUI(final Activity activity, final IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        CheckExistChineseRealName(activity, new IJoypleResultCallback<JoypleChineseRealNameInfo>() {
            @Override
            public void onResult(JoypleResult<JoypleChineseRealNameInfo> result) {
                // A failed check, or one with exists 1, goes to the caller unchanged; optInt gives
                // 0 when exists is missing, so a missing flag or any other value opens the screen.
                if (!result.isSuccess() || result.getContent().getJsonRawData().optInt("exists") == 1) {
                    callback.onResult(result);
                    return;
                }
                try {
                    // The screen is looked up by name at run time; if the app lacks that class,
                    // the caller gets -500 and nothing opens.
                    Intent intent = new Intent(activity, Class.forName(JOYPLE_CHINESE_REAL_NAME_ACTIVITY));
                    ActivityResultHelper.startActivityForResult(activity, CHINESE_REAL_NAME_REQUEST_CODE, intent, new ActivityResultHelper.ActivityResultListener() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            // Any result other than RESULT_OK, RESULT_CANCELED included, answers
                            // -501 USER_CANCELED.
                            if (resultCode != Activity.RESULT_OK) {
                                callback.onResult(JoypleResult.<JoypleChineseRealNameInfo>GetFailResult(-501, "USER_CANCELED"));
                                return;
                            }
                            // The second check answers the caller directly, success or failure,
                            // without testing exists again.
                            CheckExistChineseRealName(activity, callback);
                        }
                    });
                } catch (ClassNotFoundException e) {
                    callback.onResult(JoypleResult.<JoypleChineseRealNameInfo>GetFailResult(-500, "not found class"));
                }
            }
        });
    }

    public void CheckExistChineseRealName(Activity activity, IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        // A GET whose JSON becomes a JoypleChineseRealNameInfo.
        new JoypleAppRequest(JoypleAccountAPI.CHINESE_REAL_NAME_URI).get(infoResponse(callback));
    }

    /**
     * Registers the name and id number; the answer is the age they give. Unless the game allows it
     * (SetUseChineseRealNameDuplicate), an id number another user registered is refused.
     */
    public void AddChineseRealName(Activity activity, String name, String idNumber, final IJoypleResultCallback<String> callback) {
        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.ADD_CHINESE_REAL_NAME_URI);
        request.addParameter("name", name);
        request.addParameter("id_number", idNumber);
        // isEnableDuplicate becomes 1 or 0 in the request.
        request.addParameter("allow_duplicate", JoypleGameInfoManager.GetInstance().isEnableDuplicate() ? 1 : 0);
        request.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject jsonObject, Response response) {
                // optString gives "" when the answer has no age.
                callback.onResult(JoypleResult.GetSuccessResult(jsonObject.optString("age")));
            }

            @Override
            public void onError(Response response) {
                callback.onResult(Profile.<String>failResult(response));
            }
        });
    }

    /** How many users registered this id number ("duplicate", "count"). */
    public void CheckDuplicateExistChineseIDNumber(Activity activity, String idNumber, IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.CHINESE_ID_NUMBER_DUPLICATE_URI);
        request.addParameter("id_number", idNumber);
        request.get(infoResponse(callback));
    }

    private static JoypleAppResponse infoResponse(final IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        return new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject jsonObject, Response response) {
                // The whole answer becomes the info object; the caller reads fields such as
                // exists, duplicate and count from it.
                callback.onResult(JoypleResult.GetSuccessResult(new JoypleChineseRealNameInfo(jsonObject)));
            }

            @Override
            public void onError(Response response) {
                callback.onResult(Profile.<JoypleChineseRealNameInfo>failResult(response));
            }
        };
    }
}
