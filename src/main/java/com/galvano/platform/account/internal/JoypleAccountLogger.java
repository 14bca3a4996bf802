/*
 * Static logging helpers for the account layer's HTTP traffic and errors, all written through
 * JoypleLogger. httpErrorLog sends a failed Response to one of two formatters: the client
 * formatter when there is no API error, the server formatter otherwise.
 * clientErrorToServer(Request, Exception) builds a JSON report of the request and of the stack
 * frames whose class name contains the package prefix, then posts it to the content server's log
 * endpoint. A shared static logLevel, changed through setLogLevel, decides what isDebug and
 * isRelease return.
 */
package com.galvano.platform.account.internal;

import android.annotation.SuppressLint;

import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.net.JoypleAppRequest;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.account.net.Response;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.log.LogLevel;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.JoypleUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoypleAccountLogger {

	/**
	 * Stack frames are reported only when their class name contains this prefix, so frames from
	 * the platform and libraries are dropped.
	 */
	static final String JOYPLE_PKG = "com.galvano";

	static final String TAG = JoypleUtil.GetClassTagName(JoypleAccountLogger.class);

	/**
	 * Client errors with this code skip the trailing debug line in clientExceptionLog.
	 */
	private static final int NETWORK_ERROR_CODE = -400;

	/**
	 * Built once when the class loads, from the URL the server singleton returns at that moment.
	 */
	static final String SERVER_LOG_URI = JoypleServer.getInstance().getContentServerUrl() + "/logs/client/add";

	protected static LogLevel logLevel = LogLevel.RELEASE;

	@SuppressLint("SimpleDateFormat")
	public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Joyple 계정내의 비지니스 로그를 서버로 전송 <br>
	 *
	 * request - Request parameter, Exception - 발생한 Exception <br>
	 *
	 * @param e
	 */
	public static void clientErrorToServer(Request request, Exception e) {

		// Request fields are added one at a time and any failure is swallowed, so apiJson keeps
		// only the fields added before the failure.
		JSONObject apiJson = new JSONObject();
		try {
			apiJson.put("path", request.getApiPath());
			apiJson.put("method", request.getMethod());
			apiJson.put("requestBody", request.getRequestBody());
		} catch (Exception je) {
		}

		JSONArray errorInfo = new JSONArray();
		StackTraceElement[] stackTrace = e.getStackTrace();
		// index counts only the kept frames, so if frames 0 and 3 match, they get errorIndex 0 and
		// 1.
		int index = 0;
		for (StackTraceElement frame : stackTrace) {
			String className = frame.getClassName();
			String methodName = frame.getMethodName();
			// The message belongs to the exception, not the frame, so every entry repeats it.
			String message = e.getMessage();
			int lineNumber = frame.getLineNumber();
			if (className.contains(JOYPLE_PKG)) {

				JSONObject json = new JSONObject();
				try {
					json.put("errorIndex", index);
					json.put("errorMessage", message);
					json.put("className", className);
					json.put("methodName", methodName);
					json.put("lineNumber", lineNumber);
				} catch (JSONException je) {
				}
				errorInfo.put(json);
				++index;
			}
		}

		JoypleAppRequest req = new JoypleAppRequest(SERVER_LOG_URI);
		// The report is posted as a guest request with a JSON body.
		req.setRequestType(Request.RequestType.GUEST);
		req.setBodyType(Request.BodyType.JSON);

		req.addParameter("errorInfo", errorInfo);
		req.addParameter("apiInfo", apiJson);

		// Both callbacks only write a debug line, and the caller is not told the outcome.
		req.post(new JoypleAppResponse() {
			@Override
			public void onError(Response result) {
				JoypleLogger.d(TAG + " :%s", "clientErrorToServer() - onFailed");
			}

			@Override
			public void onComplete(JSONObject object, Response result) {
				JoypleLogger.d(TAG + " :%s", "clientErrorToServer() - onSuccess");
			}
		});
	}

	// 현재 아무 동작도 하지 않음
	public static void clientErrorToServer(Exception e) {
	}

	private static void clientExceptionLog(Response response) {

		// The placeholders are filled in this order: time, exception, error code, message, then
		// the request block built below.
		StringBuilder msgs = new StringBuilder().append("[ Joyple Client ErrorLog, time:%s ]")
				.append("\n - Exception: %s").append("\n - errorCode: %d").append("\n - errorMessage: %s")
				.append("\n[ HTTP Request Logs ]\n%s");

		Request request = response.getRequest();
		StringBuilder sb = new StringBuilder();
		// Request details are added best-effort, and if a getter throws, the block stops there and
		// logging goes on.
		try {
			sb.append("\n - API URL: " + request.getApiPath());
			sb.append("\n - Method: " + request.getMethod());
			sb.append("\n - Headers: \n" + Response.getArrangeHeaders(request.getHeaders()));
			sb.append("\n - RequestBody: " + request.getRequestBody());
		} catch (Exception e) {
		}

		JoypleException e = response.getException();
		JoypleLogger.e(e, msgs.toString(), sdf.format(new Date()), e, e.getErrorCode(), e.getMessage(), sb.toString());
		if (e.getErrorCode() == NETWORK_ERROR_CODE)
			return;
		JoypleLogger.d(" clientErrorToServer(), exception:%s", e.getMessage());
	}

	public static LogLevel getLogLevel() {
		return logLevel;
	}

	public static void httpErrorLog(Response response) {

		// 서버 API 에러가 없으면 클라이언트 예외로 처리
		if (response.getAPIError() == null)
			clientExceptionLog(response);
		else
			serverExceptionLog(response);
	}

	public static void httpResponseLog(Response response) {

		// The request, its params and the parsed response object are all dereferenced, so this
		// needs a response that has them set.
		JoypleLogger.i(new StringBuilder().append("[ HTTP Request/Response Log ]").append("\n - URI : %s")
				.append("\n - Parameter : %s").append("\n - HTTP responseCode : %d").append("\n - STATE : %s")
				.append("\n\n\n").toString(), response.getRequest().getApiPath(),
				response.getRequest().getParams().toString(), response.getResponseCode(),
				response.getJoypleObject().toString());
	}

	public static boolean isDebug() {
		// Levels are compared by enum ordinal, so any level declared at or before DEBUG counts as
		// debug.
		return logLevel.ordinal() <= LogLevel.DEBUG.ordinal();
	}

	public static boolean isRelease() {
		// True only when the level is exactly RELEASE, which is the default.
		return logLevel.ordinal() == LogLevel.RELEASE.ordinal();
	}

	private static void serverExceptionLog(Response response) {

		StringBuilder msgs = new StringBuilder().append("[ Joyple API Server ErrorLog ]").append("\n - URI : %s")
				.append("\n - RequestBody : %s").append("\n - HTTP responseCode : %d")
				.append("\n - HTTP responseBody : %s").append("\n - API errorCode : %d")
				.append("\n - API errorType : %s");

		Request request = response.getRequest();
		// Path and params fall back to empty strings when there is no request, and httpErrorLog
		// routes here only when an API error is present.
		JoypleLogger.e(response.getException(), msgs.toString(), (request != null ? request.getApiPath() : ""),
				(request != null ? request.getParams().toString() : ""), response.getResponseCode(),
				response.getResponseBody(), response.getAPIError().getErrorCode(),
				response.getAPIError().getErrorType());
	}

	public static void setLogLevel(LogLevel logLevel) {
		JoypleAccountLogger.logLevel = logLevel;
	}
}
