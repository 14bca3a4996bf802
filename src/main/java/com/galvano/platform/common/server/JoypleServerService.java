/*
 * Sends the first requests to the platform servers, before any login. requestGlobalServerInfo
 * stores the service URLs in the JoypleServer singleton. requestExistGoogleUser builds its URL
 * from the account URL stored there, so it only reaches the server after that first request has
 * succeeded. Both run through JSONRequestRunner and JoypleServerResponseHandler, which decides
 * success, and both answer on the caller's callback.
 */
package com.galvano.platform.common.server;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONObject;

/**
 * Requests that the platform servers answer before any login.
 */
public class JoypleServerService {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleServerService.class);

    /**
     * Asks the branch URL for the service URLs and keeps them in JoypleServer. The caller gets the
     * server's answer as it came.
     */
    public static void requestGlobalServerInfo(String branchURL, final IJoypleResultCallback<JSONObject> callback) {
        // The branch URL is passed in by the caller, not read from JoypleServer. The game code and
        // the market code are sent as query parameters of the GET.
        AbstractRequest.Builder builder = new AbstractRequest.Builder(branchURL)
                .method(HttpMethod.GET)
                .addParameters("gcode", JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameters("market", JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(false));

        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(TAG + "requestGlobalServerInfo", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (result.isSuccess()) {
                    // The URLs are stored before the caller's callback runs, so the callback can
                    // already read them from JoypleServer. On failure the earlier values stay as
                    // they were.
                    JoypleServer.getInstance().setServerUrls(result.getContent());
                }
                // Success and failure alike reach the caller, with the original content.
                callback.onResult(result);
            }
        }));
    }

    /**
     * Whether a Google account is linked to a user of this game on this device.
     */
    public static void requestExistGoogleUser(final IJoypleResultCallback<Boolean> callback) {
        // The path is appended to the stored account URL. While that URL is still "", this is only
        // the bare path.
        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoypleServer.getInstance().getAccountServerUrl() + "/user/google/exists")
                .method(HttpMethod.GET)
                .addParameters("gcode", JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameters("jdid", DeviceUtilsManager.GetInstance().getDeviceId());

        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(TAG + "requestExistGoogleUser", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    // The failure is passed on, re-typed for a Boolean callback.
                    callback.onResult(JoypleResult.<JSONObject, Boolean>GetFailResult(result));
                    return;
                }
                // optBoolean gives false when "exists" is missing, so an answer without the field
                // reads as no linked user.
                callback.onResult(JoypleResult.GetSuccessResult(result.getContent().optBoolean("exists")));
            }
        }));
    }
}
