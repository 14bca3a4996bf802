/*
 * Forwards UE4 calls for Facebook features to Joyple.Facebook, passing the shared
 * JoypleConfig.UEGameActivity each time. Calls that take a callbackId answer later:
 * UE4SendObject.CreateDefaultSendObjectBuilder wraps the SDK result and sends it to UE4 with that
 * id and a method label. AddPermissions returns without any reply.
 */
package com.galvano.platform.ue4.plugin;

import com.galvano.platform.Joyple;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.ue4.JoypleConfig;
import com.galvano.platform.ue4.UE4SendObject;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class FacebookPlugin {
	private static final String TAG = JoypleUtil.GetClassTagName(FacebookPlugin.class);

	/**
	 * AddPermissions
	 * @param arrPermissions
	 */
	public void AddPermissions(final String arrPermissions) {
		JoypleLogger.v(TAG + "AddPermissions ( arrPermissions : %s )", arrPermissions);

		// The split is on commas with no trimming, so "email, user_friends" yields "email" and "
		// user_friends". An empty string yields one empty entry, and a null argument throws
		// NullPointerException here.
		String[] tmpArrPermissions = arrPermissions.split(",");

		// Copying into an ArrayList gives the SDK a resizable list rather than the fixed-size view
		// that Arrays.asList returns.
		ArrayList<String> permissionsList = new ArrayList<>(Arrays.asList(tmpArrPermissions));

		Joyple.Facebook.AddPermissions(JoypleConfig.UEGameActivity, permissionsList);
	}

	/**
	 * ExecuteGraphRequest
	 * @param graphPath
	 * @param callbackId
	 */
	public void ExecuteGraphRequest(final String graphPath, final String callbackId) {
		JoypleLogger.v(TAG + "ExecuteGraphRequest ( graphPath : %s, callbackId : %s )", graphPath, callbackId);

		Joyple.Facebook.ExecuteGraphRequest(JoypleConfig.UEGameActivity, graphPath, new IJoypleResultCallback<JSONObject>() {
			@Override
			public void onResult(JoypleResult<JSONObject> result) {
				UE4SendObject.Builder ucBuilder = UE4SendObject.CreateDefaultSendObjectBuilder(callbackId, "ExecuteGraphRequest(callbackID, graphPath)", result);
				// Only a successful result carries the graph JSON as response data. A failed one
				// is sent with just what the default builder took from the result.
				if (result.isSuccess())
					ucBuilder.responseData(result.getContent());
				ucBuilder.build().SendUE4Message();
			}
		});
	}

	/**
	 * OpenFriendFinderDialog
	 * @param callbackId
	 */
	public void OpenFriendFinderDialog(final String callbackId) {
		JoypleLogger.v(TAG + "OpenFriendFinderDialog ( callbackId : %s )", callbackId);

		Joyple.Facebook.OpenFriendFinderDialog(JoypleConfig.UEGameActivity, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {
				// Void results have no content, so the reply holds only what the default builder
				// takes from the result.
				UE4SendObject.CreateDefaultSendObjectBuilder(callbackId, "OpenFriendFinderDialog(callbackID)", result).build().SendUE4Message();
			}
		});
	}

	/**
	 * UploadImageToMediaLibrary
	 * @param callbackId
	 */
	public void UploadImageToMediaLibrary(final String callbackId) {
		JoypleLogger.v(TAG + "UploadImageToMediaLibrary ( callbackId : %s )", callbackId);

		Joyple.Facebook.UploadImageToMediaLibrary(JoypleConfig.UEGameActivity, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {
				UE4SendObject.CreateDefaultSendObjectBuilder(callbackId, "UploadImageToMediaLibrary(callbackID)", result).build().SendUE4Message();
			}
		});
	}

	/**
	 * UploadVideoToMediaLibrary
	 * @param callbackId
	 */
	public void UploadVideoToMediaLibrary(final String callbackId) {
		JoypleLogger.v(TAG + "UploadVideoToMediaLibrary ( callbackId : %s )", callbackId);

		Joyple.Facebook.UploadVideoToMediaLibrary(JoypleConfig.UEGameActivity, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {
				UE4SendObject.CreateDefaultSendObjectBuilder(callbackId, "UploadVideoToMediaLibrary(callbackID)", result).build().SendUE4Message();
			}
		});
	}
}
