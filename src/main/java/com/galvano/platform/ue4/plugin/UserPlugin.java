/*
 * Gives UE4 the Joyple user profile in two ways. GetJoypleLocalUser returns the SDK's current
 * profile at once as a JSON string. RequestProfile fetches it through the SDK and sends the result
 * back as a UE4 message keyed by callbackId.
 */
package com.galvano.platform.ue4.plugin;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.common.JoypleObject;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.ue4.JoypleConfig;
import com.galvano.platform.ue4.UE4SendObject;

public class UserPlugin {
	private static final String TAG = JoypleUtil.GetClassTagName(UserPlugin.class);

	/**
	 * GetJoypleLocalUser
	 * @return
	 */
	public String GetJoypleLocalUser() {
		JoypleObject profile = Joyple.User.GetProfile();
		// A profile that ObjectUtils.isEmpty treats as empty becomes "" rather than JSON text.
		if(ObjectUtils.isEmpty(profile)) {
			return "";
		} else {
			return profile.getInnerJSONObject().toString();
		}
	}
	
	/**
	 * RequestProfile
	 * @param callbackId
	 */
	public void RequestProfile(final String callbackId) {
		JoypleLogger.v(TAG + "RequestProfile ( callbackId : %s )", callbackId);

		// The SDK call is posted to the activity's UI thread, so RequestProfile returns before the
		// request starts.
		JoypleConfig.UEGameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Joyple.User.RequestProfile( JoypleConfig.UEGameActivity, new IJoypleResultCallback<JoypleProfile>() {
					@Override
					public void onResult(JoypleResult<JoypleProfile> result) {
						// The error code and message are copied whether or not the call succeeded.
						// Response data is null whenever the result has no content.
						UE4SendObject.Builder ucBuilder = new UE4SendObject.Builder(callbackId, (result.isSuccess() ? 1 : 0))
								.methodName("RequestProfile(callbackId)")
								.responseData(result.getContent() != null ? result.getContent().getInnerJSONObject() : null )
								.errorCode(result.getErrorCode())
								.errorMessage(result.getErrorMessage())
								.logTag(TAG);
						ucBuilder.build().SendUE4Message();
					}
				});
			}
		});
	}
}
