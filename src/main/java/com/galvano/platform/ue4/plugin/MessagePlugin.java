/*
 * Bridges UE4 to Joyple.Message for local notifications, push tokens, push on/off status and
 * user-to-user messages. Setters and local-push calls go straight to the SDK and send nothing back
 * to UE4. The token getters answer at once with a JSON string or "". Request methods answer later
 * through a UE4SendObject: status is 1 on success and 0 on failure, with the SDK error code and
 * message added only on failure, plus the callbackId, a method label and this class's TAG.
 */
package com.galvano.platform.ue4.plugin;

import com.galvano.platform.Joyple;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.message.model.PushStatus;
import com.galvano.platform.message.model.RegistrationID;
import com.galvano.platform.ue4.JoypleConfig;
import com.galvano.platform.ue4.UE4SendObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePlugin {
	
	private static final String TAG = JoypleUtil.GetClassTagName(MessagePlugin.class);

	/**
	 * CancelAllLocalPush
	 */
	public void CancelAllLocalPush() {
		JoypleLogger.v(TAG + "CancelAllLocalPush ()");

		// All scheduled local pushes are cancelled with no reply, so UE4 cannot learn whether the
		// call worked.
		Joyple.Message.CancelAlllocalPush(JoypleConfig.UEGameActivity);
	}

	/**
	 * CancelLocalPush
	 * @param eventId
	 */
	public void CancelLocalPush(final int eventId) {
		JoypleLogger.v(TAG + "CancelLocalPush ( eventId : %d )", eventId);

		Joyple.Message.CancelLocalPush(JoypleConfig.UEGameActivity, eventId);
	}

	/**
	 * GetPushToken
	 * @return
	 */
	public String GetPushToken() {
		JoypleLogger.v(TAG + "GetPushToken ( )");

		// A null registration is reported as an empty string, the same value returned after a JSON
		// error, so callers cannot tell the two cases apart.
		RegistrationID regId = Joyple.Message.GetRegistrationID();
		if (regId == null)
			return "";

		// The returned text has the form {"type": <getType().getValue()>, "push_token":
		// <registration id>}.
		JSONObject retObj = new JSONObject();
		try {
			retObj.put("type", regId.getType().getValue());
			retObj.put("push_token", regId.getRegistrationID());
		} catch (JSONException e) {
			JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
			return "";
		}

		return retObj.toString();
	}

	/**
	 * GetPushTokenWithType
	 * @param pushTypeValue
	 * @return
	 */
	public String GetPushTokenWithType(final int pushTypeValue) {
		JoypleLogger.v(TAG + "GetPushToken ( pushTypeValue : %s )", pushTypeValue);

		RegistrationID regId = Joyple.Message.GetRegistrationID();
		// A token whose push type does not match pushTypeValue under isEqualPushType also yields
		// "". Asking for the wrong type therefore looks the same as having no token at all.
		if (regId == null || !regId.isEqualPushType(pushTypeValue))
			return "";

		JSONObject retObj = new JSONObject();
		try {
			retObj.put("type", regId.getType().getValue());
			retObj.put("push_token", regId.getRegistrationID());
		} catch (JSONException e) {
			JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
			return "";
		}

		return retObj.toString();
	}

	/**
	 * RequestPushStatus
	 * @param callbackId
	 */
	public void RequestPushStatus(final String callbackId) {
		JoypleLogger.v(TAG + "RequestPushStatus ( callbackId : %s )", callbackId);

		Joyple.Message.RequestPushStatus(new IJoypleResultCallback<PushStatus>() {
			@Override
			public void onResult(JoypleResult<PushStatus> result) {
				UE4SendObject.Builder builder;
				if (result.isSuccess()) {
					// On success the response data is {"status": <PushStatus value>}. The failure
					// branch sends no response data.
					builder = new UE4SendObject.Builder(callbackId, 1);
					Map<String, Object> retData = new HashMap<>();
					retData.put("status", result.getContent().getValue());
					builder.responseData(retData);
				} else {
					builder = new UE4SendObject.Builder(callbackId, 0);
					builder.errorCode(result.getErrorCode());
					builder.errorMessage(result.getErrorMessage());
				}

				builder.methodName("RequestPushStatus(callbackID)");
				builder.logTag(TAG);
				builder.build().SendUE4Message();
			}
		});
	}

	/**
	 * RequestRegisterPushToken
	 * @param userKey
	 * @param pushToken
	 * @param callbackId
	 */
	public void RequestRegisterPushToken(final String userKey, final String pushToken, final String callbackId) {
		JoypleLogger.v(TAG + "RequestRegisterPushToken ( userKey : %s, pushToken : %s, callbackId : %s )", userKey, pushToken, callbackId);

		Joyple.Message.RequestRegisterPushToken(JoypleConfig.UEGameActivity, userKey, pushToken, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {
				UE4SendObject.Builder builder;
				if (result.isSuccess()) {
					// A successful registration sends status 1 with no data; only failures add the
					// error code and message.
					builder = new UE4SendObject.Builder(callbackId, 1);
				} else {
					builder = new UE4SendObject.Builder(callbackId, 0);
					builder.errorCode(result.getErrorCode());
					builder.errorMessage(result.getErrorMessage());
				}

				builder.methodName("RequestRegisterPushToken(callbackID, userKey, pushToken)");
				builder.logTag(TAG);
				builder.build().SendUE4Message();
			}
		});
	}

	/**
	 * SendLocalPush
	 * @param eventId
	 * @param alwaysIsShown
	 * @param delaySecond
	 * @param title
	 * @param content
	 */
	public void SendLocalPush(final int eventId, final boolean alwaysIsShown, final int delaySecond, final String title, final String content) {
		JoypleLogger.v(TAG + "SendLocalPush ( eventId : %d, alwaysIsShown : %s, delaySecond : %d, title : %s, content : %s )", eventId, alwaysIsShown, delaySecond, title, content);

		// Scheduling is left entirely to the SDK. eventId, alwaysIsShown and delaySecond pass
		// through unchecked, and no reply reaches UE4.
		Joyple.Message.SendLocalPush(JoypleConfig.UEGameActivity, eventId, alwaysIsShown, delaySecond, title, content);
	}

	/**
	 * SendToUser
	 * @param userKey
	 * @param title
	 * @param message
	 * @param callbackId
	 */
	public void SendToUser(final String userKey, final String title, final String message, final String callbackId) {
		JoypleLogger.v(TAG + "SendToUser ( userkey : %s, title : %s, message : %s, callbackId : %s )", userKey, title, message, callbackId);

		// The SDK call is RequestSendMessage, but the reply is labelled with the SendToUser
		// signature.
		Joyple.Message.RequestSendMessage(userKey, title, message, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {
				UE4SendObject.Builder builder;
				if (result.isSuccess()) {
					builder = new UE4SendObject.Builder(callbackId, 1);
				} else {
					builder = new UE4SendObject.Builder(callbackId, 0);
					builder.errorCode(result.getErrorCode());
					builder.errorMessage(result.getErrorMessage());
				}

				builder.methodName("SendToUser(callbackID, userkey, title, message)");
				builder.logTag(TAG);
				builder.build().SendUE4Message();
			}
		});
	}

	/**
	 * SetFCMSenderID
	 * @param senderId
	 */
	public void SetFCMSenderID(final String senderId) {
		JoypleLogger.v(TAG + "SetFCMSenderID ( %s )", senderId);

		// The sender id is only forwarded; nothing here checks it or reports back.
		Joyple.Message.SetFcmSenderId(JoypleConfig.UEGameActivity, senderId);
	}

	/**
	 * SetNotificationIconStyle
	 * @param smallIcon
	 * @param largeIcon
	 */
	public void SetNotificationIconStyle(final String smallIcon, final String largeIcon) {
		JoypleLogger.v(TAG + "SetNotificationIconStyle ( smallIcon :  %s, largeIcon : %s )", smallIcon, largeIcon);

		// Both icons are passed as plain strings, and how they are resolved is left to the SDK.
		Joyple.Message.SetNotificationIconStyle(JoypleConfig.UEGameActivity, smallIcon, largeIcon);
	}

	/**
	 * SetPushEnabled
	 * @param isEnable
	 * @param callbackId
	 */
	public void SetPushEnabled(final boolean isEnable, final String callbackId) {
		JoypleLogger.v(TAG + "SetPushEnabled ( isEnable : %s, callbackId : %s )", isEnable, callbackId);

		// true maps to PushStatus.PUSH_ON and false to PUSH_OFF. The reply is labelled
		// "MessageOnOff(callbackID, isEnable)" rather than with this method's name.
		Joyple.Message.RequestUpdatePushStatus(isEnable ? PushStatus.PUSH_ON : PushStatus.PUSH_OFF, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {
				UE4SendObject.Builder builder;
				if (result.isSuccess()) {
					builder = new UE4SendObject.Builder(callbackId, 1);
				} else {
					builder = new UE4SendObject.Builder(callbackId, 0);
					builder.errorCode(result.getErrorCode());
					builder.errorMessage(result.getErrorMessage());
				}
				builder.methodName("MessageOnOff(callbackID, isEnable)");
				builder.logTag(TAG);
				builder.build().SendUE4Message();
			}
		});
	}
}
