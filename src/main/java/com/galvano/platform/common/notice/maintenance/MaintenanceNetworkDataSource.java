/*
 * Fetches the current maintenance notice from the common server's urgent-notice endpoint and turns
 * the JSON body into a MaintenanceInfo. Every outcome, including the early failure when the server
 * URL is not set, is delivered through executeCallback on the thread manager's mainThread
 * executor. Only the first threadManager passed to GetInstance is kept; later arguments are
 * ignored.
 */
package com.galvano.platform.common.notice.maintenance;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONObject;

class MaintenanceNetworkDataSource implements MaintenanceDataSource {
    private static MaintenanceNetworkDataSource INSTANCE = null;
    private static final String TAG = JoypleUtil.GetClassTagName(MaintenanceNetworkDataSource.class);
    private JoypleThreadManager joypleThreadManager;

    private MaintenanceNetworkDataSource(JoypleThreadManager threadManager) {
        joypleThreadManager = threadManager;
    }

    public static MaintenanceNetworkDataSource GetInstance(JoypleThreadManager threadManager) {
        if (INSTANCE == null) {
            INSTANCE = new MaintenanceNetworkDataSource(threadManager);
        }
        return INSTANCE;
    }

    /**
     * Posts the result to the mainThread() executor instead of calling back directly, so even a
     * failure that happens before any network call reaches the caller through that executor.
     */
    private <T> void executeCallback(final IJoypleResultCallback<T> callback, final JoypleResult<T> resultObject) {
        joypleThreadManager.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                callback.onResult(resultObject);
            }
        });
    }

    @Override
    public void requestMaintenanceInfo(int gcode, String lan, String mcc, final IJoypleResultCallback<MaintenanceInfo> callback) {
        // An empty common server URL means the server is not set up yet. The call fails with -500
        // instead of building a request that has only a path.
        if (JoypleServer.getInstance().getCommonServerUrl().equals("")) {
            executeCallback(
                    callback, JoypleResult.GetFailResult(
                            -500, "JOYPLE_SERVER_NOT_INIT"));
            return;
        }

        JoypleLogger.d(TAG + "Request Maintenance Info");

        String url = JoypleServer.getInstance().getCommonServerUrl() + "/urgent-notice/info";

        AbstractRequest.Builder builder = new AbstractRequest.Builder(url).method(HttpMethod.GET)
                .addParameters("gcode", gcode)
                .addParameters("lan", lan)
                .addParameters("mcc", mcc);

        new JSONRequestRunner(builder).call(
            new JoypleServerResponseHandler(
                TAG + "requestMaintenanceInfo", new IJoypleResultCallback<JSONObject>() {
                @Override
                public void onResult(JoypleResult<JSONObject> result) {
                    if (result.isSuccess() == false) {
                        // -700: no maintenance data, reported as success without info
                        if (result.getErrorCode() == -700) {
                            executeCallback(callback, JoypleResult.GetSuccessResult(null));
                        } else {
                            // Any other error keeps the server's code and message for the caller.
                            executeCallback(callback, JoypleResult.GetFailResult(result));
                        }
                        return;
                    }

                    // A malformed body still yields an object, because MaintenanceInfo logs parse
                    // errors instead of throwing them.
                    MaintenanceInfo maintenanceInfo = new MaintenanceInfo(result.getContent());
                    executeCallback(callback, JoypleResult.GetSuccessResult(maintenanceInfo));
                }
        }));
    }
}
