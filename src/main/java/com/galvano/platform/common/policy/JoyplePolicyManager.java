/*
 * Fetches the game's policy list and policy URLs from the common server, shows the policy
 * activity, and reads and writes the logged-in user's agreement, each answering through an
 * IJoypleResultCallback. Every request goes to the common server URL plus a path, with the game
 * code added by request(). showSelectPolicyUI chains these steps for login: a locally stored
 * agreement skips everything; otherwise it fetches the list, shows the screen, checks the required
 * policies, and stores both the agreement and the night-push choice. The only state kept is
 * mClickBarPolicyUrl, set by a successful RequestClickBarPolicyInfo.
 */
package com.galvano.platform.common.policy;

import android.app.Activity;
import android.content.Intent;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleStatusManager;
import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.policy.model.JoypleUserPolicyInfo;
import com.galvano.platform.common.policy.model.PolicyType;
import com.galvano.platform.common.policy.ui.JoyplePolicyActivity;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's policies (terms, privacy, night push): their list and URLs, the policy screen, and
 * the user's agreement as the server keeps it.
 */
public class JoyplePolicyManager {
    private static final String TAG = JoypleUtil.GetClassTagName(JoyplePolicyManager.class);
    /**
     * Fixed request code for the policy activity through ActivityResultHelper.
     */
    private static final int POLICY_UI_REQUEST_CODE = 15015;

    /**
     * The holder class loads on the first GetInstance call, so the single instance is built then.
     */
    private static final class JoyplePolicyManagerHolder {
        static final JoyplePolicyManager INSTANCE = new JoyplePolicyManager();
    }

    public static JoyplePolicyManager GetInstance() {
        return JoyplePolicyManagerHolder.INSTANCE;
    }

    /**
     * Stays "" until a successful URL request. A response without "url" also stores "", the
     * default of optString.
     */
    private String mClickBarPolicyUrl = "";

    private AbstractRequest.Builder request(String path, HttpMethod method) {
        // Every endpoint shares the common server base and the gcode parameter; each caller adds
        // the rest.
        return new AbstractRequest.Builder(JoypleServer.getInstance().getCommonServerUrl() + path)
                .method(method)
                .addParameters("gcode", JoypleGameInfoManager.GetInstance().getGameCode());
    }

    private static String userKey() {
        // With no logged-in user, an empty user key is sent and nothing fails locally.
        return Profile.getLocalUser() != null ? Profile.getLocalUser().getUserKey() : "";
    }

    /** The game's policies in the SDK's language. */
    public void RequestPopUpPolicyInfo(Activity activity, final IJoypleResultCallback<List<JoyplePolicyInfo>> callback) {
        // Uses the SDK's configured language, whereas RequestClickBarPolicyInfo takes its language
        // from the caller.
        AbstractRequest.Builder builder = request("/policy/list", HttpMethod.GET)
                .addParameters("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage());
        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(TAG + "RequestPopUpPolicyInfo", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    // A failure is passed on with the server's error, retyped for the list
                    // callback.
                    callback.onResult(JoypleResult.<JSONObject, List<JoyplePolicyInfo>>GetFailResult(result));
                    return;
                }
                List<JoyplePolicyInfo> policies = new ArrayList<>();
                JSONArray array = result.getContent().optJSONArray("policies");
                // A response without a "policies" array still succeeds, with an empty list.
                for (int i = 0; array != null && i < array.length(); i++) {
                    policies.add(new JoyplePolicyInfo(array.optJSONObject(i)));
                }
                callback.onResult(JoypleResult.GetSuccessResult(policies));
            }
        }));
    }

    /** The policy page URLs for a language; the "url" is kept for getClickBarGalvanoPolicy. */
    public void RequestClickBarPolicyInfo(Activity activity, String language, final IJoypleResultCallback<JSONObject> callback) {
        AbstractRequest.Builder builder = request("/policy/url", HttpMethod.GET).addParameters("lan", language);
        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(TAG + "RequestClickBarPolicyInfo", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (result.isSuccess()) {
                    // Stored before the caller is answered, so the callback can already read it
                    // through getClickBarGalvanoPolicy.
                    mClickBarPolicyUrl = result.getContent().optString("url");
                }
                // The raw response is passed on whether it succeeded or failed.
                callback.onResult(result);
            }
        }));
    }

    public String getClickBarGalvanoPolicy() {
        return mClickBarPolicyUrl;
    }

    /** The policy screen with every policy; the caller gets the list with what the user ticked. */
    public void ShowPolicyUI(final Activity activity, final IJoypleResultCallback<List<JoyplePolicyInfo>> callback) {
        RequestPopUpPolicyInfo(activity, new IJoypleResultCallback<List<JoyplePolicyInfo>>() {
            @Override
            public void onResult(JoypleResult<List<JoyplePolicyInfo>> result) {
                if (!result.isSuccess()) {
                    callback.onResult(result);
                    return;
                }
                // Fetch failures end above; the screen opens with any fetched list, even an empty
                // one.
                showPolicyActivity(activity, result.getContent(), callback);
            }
        });
    }

    /**
     * The login's policy step: skipped once the user has agreed, else the policy screen. The
     * agreement is kept when every required policy is ticked; otherwise the step fails with -521.
     */
    public void showSelectPolicyUI(final Activity activity, final IJoypleResultCallback<List<JoyplePolicyInfo>> callback) {
        // A stored agreement skips both the fetch and the screen, and answers success with an
        // empty list rather than the policies.
        if (JoypleSharedPreferenceManager.getAgreementStatus(activity)) {
            callback.onResult(JoypleResult.<List<JoyplePolicyInfo>>GetSuccessResult(new ArrayList<JoyplePolicyInfo>()));
            return;
        }
        // Every path after this START notifies END exactly once; SHOW comes between them only when
        // the screen opens.
        JoypleStatusManager.GetInstance().notifyStatus(JoypleStatusManager.Status.JOYPLE_POLICY_START);
        RequestPopUpPolicyInfo(activity, new IJoypleResultCallback<List<JoyplePolicyInfo>>() {
            @Override
            public void onResult(JoypleResult<List<JoyplePolicyInfo>> result) {
                // A fetch failure also ends the step here and passes the error on. An empty list
                // passes as success without storing an agreement.
                if (!result.isSuccess() || result.getContent().isEmpty()) {
                    // With no policy to agree to, the step passes without a screen.
                    JoypleStatusManager.GetInstance().notifyStatus(JoypleStatusManager.Status.JOYPLE_POLICY_END);
                    callback.onResult(result);
                    return;
                }
                JoypleStatusManager.GetInstance().notifyStatus(JoypleStatusManager.Status.JOYPLE_POLICY_SHOW);
                showPolicyActivity(activity, result.getContent(), new IJoypleResultCallback<List<JoyplePolicyInfo>>() {
                    @Override
                    public void onResult(JoypleResult<List<JoyplePolicyInfo>> result) {
                        JoypleStatusManager.GetInstance().notifyStatus(JoypleStatusManager.Status.JOYPLE_POLICY_END);
                        // A cancelled screen (-501) loops over nothing and stays not agreed, so it
                        // is reported below as -521.
                        boolean agreed = result.isSuccess();
                        for (JoyplePolicyInfo info : agreed ? result.getContent() : new ArrayList<JoyplePolicyInfo>()) {
                            if (info.isRequired() && !info.isAgreePolicy()) {
                                agreed = false;
                            }
                            // The night-push choice is stored even when a required policy is
                            // missing, so it is kept although the step fails.
                            if (info.getType() == PolicyType.NIGHT_PUSH) {
                                JoypleSharedPreferenceManager.setAgreementPushMarketing(activity, info.isAgreePolicy());
                            }
                        }
                        if (!agreed) {
                            callback.onResult(JoypleResult.<List<JoyplePolicyInfo>>GetFailResult(-521, "POLICY_NOT_AGREED"));
                            return;
                        }
                        // Only full agreement is remembered, and that makes later calls skip the
                        // screen.
                        JoypleSharedPreferenceManager.setAgreementStatus(activity, true);
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void showPolicyActivity(Activity activity, List<JoyplePolicyInfo> policies, final IJoypleResultCallback<List<JoyplePolicyInfo>> callback) {
        Intent intent = new Intent(activity, JoyplePolicyActivity.class);
        // A copy is passed as an ArrayList, which is Serializable; the result is read back under
        // the same key.
        intent.putExtra("arrJoyplePolicyInfo", new ArrayList<>(policies));
        ActivityResultHelper.startActivityForResult(activity, POLICY_UI_REQUEST_CODE, intent, new ActivityResultHelper.ActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // Missing data or a missing list counts as a cancel whatever the result code, and
                // the result code itself is not checked.
                if (data == null || data.getSerializableExtra("arrJoyplePolicyInfo") == null) {
                    callback.onResult(JoypleResult.<List<JoyplePolicyInfo>>GetFailResult(-501, "POLICY_UI_CANCELED"));
                    return;
                }
                callback.onResult(JoypleResult.GetSuccessResult((List<JoyplePolicyInfo>) data.getSerializableExtra("arrJoyplePolicyInfo")));
            }
        });
    }

    /** The logged-in user's agreement, as the server keeps it. */
    public void CheckUserPolicy(Activity activity, final IJoypleResultCallback<JoypleCheckUserPolicyResult> callback) {
        // Sends an empty user key when no one is logged in.
        AbstractRequest.Builder builder = request("/policy/user", HttpMethod.GET).addParameters("userkey", userKey());
        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(TAG + "CheckUserPolicy", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.<JSONObject, JoypleCheckUserPolicyResult>GetFailResult(result));
                    return;
                }
                List<JoypleUserPolicyInfo> policies = new ArrayList<>();
                JSONArray array = result.getContent().optJSONArray("policies");
                for (int i = 0; array != null && i < array.length(); i++) {
                    policies.add(new JoypleUserPolicyInfo(array.optJSONObject(i)));
                }
                // The wrapper's isAgreedRequirePolicy judges agreement from the parsed entries.
                callback.onResult(JoypleResult.GetSuccessResult(new JoypleCheckUserPolicyResult(policies)));
            }
        }));
    }

    /** Sends the logged-in user's agreement to each given policy. */
    public void UpdateUserPolicy(Activity activity, List<JoyplePolicyInfo> policies, final IJoypleResultCallback<Void> callback) {
        JSONArray updates = new JSONArray();
        for (JoyplePolicyInfo info : policies) {
            // Each policy builds its own update entry, and the array is sent as one string
            // parameter.
            updates.put(info.getUpdatePolicyJsonData());
        }
        AbstractRequest.Builder builder = request("/policy/update", HttpMethod.POST)
                .addParameters("userkey", userKey())
                .addParameters("policies", updates.toString());
        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(TAG + "UpdateUserPolicy", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                // Success carries no content; a failure keeps the server's error.
                callback.onResult(result.isSuccess() ? JoypleResult.GetSuccessResult() : JoypleResult.<JSONObject, Void>GetFailResult(result));
            }
        }));
    }
}
