/*
 * Sends a JSON body by POST to a URL on a shared background thread, and can report both the
 * request and its response to LogManager. Request wraps its arguments in a task and queues it on
 * one static single-thread executor, so requests run one at a time in the order they were queued.
 * HttpsDefaultInit changes the socket factory for every HttpsURLConnection opened after it is
 * called. The caller's Activity is held only weakly, so log sending can receive null if the
 * Activity is gone by the time the task runs.
 */
package com.galvano.tracker.net;

import android.app.Activity;

import com.galvano.tracker.log.LogInfo;
import com.galvano.tracker.log.LogManager;
import com.galvano.tracker.utils.JoypleTrackerLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class RequestHttpsTask implements Runnable {
    /**
     * One thread shared by all instances: a slow request delays every request queued after it.
     */
    private static ExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();

    /**
     * Both limits are in milliseconds, so a connect or a read fails after 5 seconds.
     */
    private static int CONNECT_TIME_OUT = 5000;
    private static int READ_TIME_OUT = 5000;

    /**
     * Weak so that a queued task does not keep the Activity alive; get() may return null when
     * run() executes.
     */
    private WeakReference<Activity> mActivity;
    private String mStrUrl;
    private boolean mEnableSendLog;
    /**
     * Serialized with toString() as the POST body and also put in the request log entry.
     */
    private JSONObject mRequestParams = null;

    private RequestHttpsTask(Activity activity, String url, boolean enableSendLog, JSONObject requestParams) {
        mActivity = new WeakReference<>(activity);
        mStrUrl = url;
        mEnableSendLog = enableSendLog;
        mRequestParams = requestParams;
    }

    /**
     * Installs a TLS socket factory as the default for later HttpsURLConnections; any failure is
     * swallowed and the previous default stays in place.
     */
    public static void HttpsDefaultInit() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");

            // No custom trust managers: the platform's default certificate validation applies
            sslContext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns at once without a result; the network call happens later on the executor thread.
     */
    public static void Request(Activity activity, String strURL, boolean enableSendLog, JSONObject requestParams) {
        RequestHttpsTask requestHttpsTask = new RequestHttpsTask(activity, strURL, enableSendLog, requestParams);
        EXECUTOR_SERVICE.execute(requestHttpsTask);
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(mStrUrl);

            // The request entry is sent before the connection opens, so it is reported even when
            // connecting then fails.
            if (mEnableSendLog) {
                Map<String, Object> logData = new HashMap<>();
                logData.put("http", "request");
                logData.put("header", "");
                logData.put("url", mStrUrl);
                logData.put("body", mRequestParams);

                LogInfo logInfo = new LogInfo.Builder(0, "RequestHttpsAsyncTask").className("HTTP").data(logData).build();

                LogManager.getInstance().sendLog(mActivity.get(), logInfo);
            }

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIME_OUT);
            conn.setReadTimeout(READ_TIME_OUT);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Redirects are not followed, so a 3xx status comes back as the response code and its
            // body is not read.
            conn.setInstanceFollowRedirects(false);

            conn.setRequestProperty("Content-Type", "application/json");

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            writer.write(mRequestParams.toString());
            // Closing the writer flushes the body; getResponseCode below then completes the
            // exchange and reads the status.
            writer.close();

            String tempLine;
            String tempResponse = "";
            int responseCode = conn.getResponseCode();
            // Only a 200 body is read; any other status leaves tempResponse empty.
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                tempLine = reader.readLine();
                while (tempLine != null) {
                    // Each line gets a trailing newline, so lines "a" and "b" give "a\nb\n".
                    tempResponse += tempLine + "\n";
                    tempLine = reader.readLine();
                }
                reader.close();
            }

            conn.disconnect();

            if (!mStrUrl.equals("https://sdk-deploy.service.example/debug/save")) {
                JoypleTrackerLog.i("[ HTTP Request/Response Log ]\n - URI : %s\n - Parameter : %s\n - HTTP responseCode : %d\n - STATE : %s"
                        , mStrUrl
                        , mRequestParams
                        , responseCode
                        , tempResponse);
            }

            if (mEnableSendLog) {
                Map<String, Object> logData = new HashMap<>();
                logData.put("http", "response");
                logData.put("header", "");
                logData.put("url", mStrUrl);
                // When tempResponse is empty or not a JSON object, this constructor throws
                // JSONException, which the general Exception branch catches, so no response entry
                // is sent.
                logData.put("body", new JSONObject(tempResponse));

                LogInfo logInfo = new LogInfo.Builder(0, "RequestHttpsAsyncTask").className("HTTP").data(logData).build();

                LogManager.getInstance().sendLog(mActivity.get(), logInfo);
            }
        } catch (MalformedURLException e) {
            JoypleTrackerLog.i("postHttps::MalformedURLException=" + e.toString());
        } catch (IOException e) {
            JoypleTrackerLog.i("postHttps::IOException=" + e.toString());
        } catch (Exception e) {
            JoypleTrackerLog.e("RequestHttpsAsyncTask::doInBackground Exception=", e);
        } finally {
            // Releases the connection and its streams when an error cut the request short.
            if (conn != null)
                conn.disconnect();
        }
    }
}
