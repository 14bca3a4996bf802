/*
 * Runs one AbstractRequest over HttpURLConnection: request() encodes the parameters, sends them in
 * the URL for GET or in a form body for POST, and parses the whole answer as one JSON object.
 * call() wraps that in a pool task and hands the result or the exception to a
 * JoypleServerResponseHandler on the main thread, while get() runs it on the caller's thread.
 */
package com.galvano.platform.common.internal.net.http;

import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends a request and reads the JSON answer. call() works on the SDK's thread pool and answers
 * on the main thread; get() blocks and answers null when no JSON came back.
 */
public class JSONRequestRunner {
    private static final String TAG = JoypleUtil.GetClassTagName(JSONRequestRunner.class);
    /**
     * Applies to both connecting and reading, so each phase may wait up to 15 seconds.
     */
    private static final int TIMEOUT_MS = 15000;

    private final AbstractRequest mRequest;

    /**
     * The request is built once here; each call() or get() resends that same snapshot.
     */
    public JSONRequestRunner(AbstractRequest.Builder builder) {
        mRequest = builder.build();
    }

    /**
     * Any exception, including a JSON parse error, is captured rather than thrown, so the handler
     * always runs and receives either a response or an error.
     */
    public void call(final JoypleServerResponseHandler handler) {
        JoypleThreadManager.GetInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject response = null;
                Exception error = null;
                try {
                    response = request();
                } catch (Exception e) {
                    error = e;
                }
                final JSONObject finalResponse = response;
                final Exception finalError = error;
                JoypleThreadManager.GetInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResponse(finalResponse, finalError);
                    }
                });
            }
        });
    }

    /**
     * Blocks the calling thread for the whole exchange; every failure is logged and turned into
     * null.
     */
    public JSONObject get() {
        try {
            return request();
        } catch (Exception e) {
            JoypleLogger.d(TAG + "request failed : %s", e.toString());
            return null;
        }
    }

    private JSONObject request() throws Exception {
        String query = encode(mRequest.mParameters);
        String url = mRequest.mUrl;
        if (mRequest.mMethod == HttpMethod.GET && !query.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        JoypleLogger.d(TAG + "%s %s", mRequest.mMethod, url);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestMethod(mRequest.mMethod.name());
        for (Map.Entry<String, String> header : mRequest.mHeaders.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // POST sends the same encoded string as the body.
        if (mRequest.mMethod == HttpMethod.POST) {
            byte[] body = query.getBytes(StandardCharsets.UTF_8);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        try {
            int code = connection.getResponseCode();
            // Status 400 and above reads the error stream, so a JSON error body from the server is
            // still parsed; no stream at all becomes an IOException such as "HTTP 404".
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                throw new java.io.IOException("HTTP " + code);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns -1; the whole body is kept in memory before parsing.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // A body that is not a JSON object throws here, which call() reports as an error and
            // get() as null.
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Each key and value is URL-encoded as UTF-8 and pairs are joined with '&'; a null value is
     * sent as the text "null", and an empty map gives an empty string.
     */
    private static String encode(Map<String, Object> parameters) throws Exception {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(parameter.getValue()), "UTF-8"));
        }
        return query.toString();
    }
}
