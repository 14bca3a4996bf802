/*
 * Exposes Google Play Games sign-in, achievements, leaderboards and video recording to UE4 through
 * the JoypleGooglePlayGame singleton, passing JoypleConfig.UEGameActivity to each SDK call.
 * IsAuthenticated answers at once and ReportScore sends no reply. Every other method waits for the
 * SDK callback and replies with a label naming the UE4-side call, which can differ from the Java
 * method name.
 */
package com.galvano.platform.ue4.plugin;

import com.galvano.platform.account.core.JoypleGooglePlayGame;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.ue4.JoypleConfig;
import com.galvano.platform.ue4.UE4SendObject;

/**
 * Bridges UE4 calls to the JoypleGooglePlayGame singleton. Every callback reply goes through
 * SendMessage, so all replies share one shape.
 */
public class PlayGamePlugin {

	private static final String TAG = JoypleUtil.GetClassTagName(PlayGamePlugin.class);

	/**
	 * Maps a Void result to status 1 on success and 0 otherwise. Void results have no content, so
	 * these replies never carry response data.
	 */
	private void SendMessage(String callbackId, String methodName, JoypleResult<Void> result) {
		int status = 0;
		if (result.isSuccess()) {
			status = 1;
		}

		UE4SendObject.Builder builder = new UE4SendObject.Builder(callbackId, status)
				.methodName(methodName)
				.logTag(TAG);

		// The error code and message are copied only on failure, so a successful reply leaves them
		// unset on the builder.
		if (!result.isSuccess()) {
			builder.errorCode(result.getErrorCode());
			builder.errorMessage(result.getErrorMessage());
		}
		builder.build().SendUE4Message();
	}

	/**
	 * IsAuthenticated
	 * @return
	 */
	public boolean IsAuthenticated() {
		JoypleLogger.v(TAG + "IsAuthenticated ( )");

		// The singleton's login state is read directly, and nothing is sent to UE4.
		return JoypleGooglePlayGame.getInstance().isPlayGameLoginIn();
	}

	/**
	 * ReportProgress
	 * @param achId
	 * @param step
	 * @param callbackID
	 */
	public void ReportProgress(String achId, float step, final String callbackID) {
		JoypleLogger.v(TAG + "ReportProgress ( achId : %s, progress : %f ,callbackId : %s)", achId, step, callbackID);

		// step is a float passed unchanged; no range check happens here.
		JoypleGooglePlayGame.getInstance().reportProgress(JoypleConfig.UEGameActivity,achId, step, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {
				SendMessage(callbackID, "ReportProgress(achId, step, callbackID)", result);
			}
		});
	}

	/**
	 * ReportScore
	 * @param leaderBoardId
	 * @param score
	 */
	public void ReportScore(String leaderBoardId, long score) {
		JoypleLogger.v(TAG + "ReportScore ( leaderBoardId : %s, score : %d)", leaderBoardId, score);
		
		// The SDK takes the score before the leaderboard id, the reverse of this method's
		// parameter order. No callback is registered, so UE4 gets no confirmation.
		JoypleGooglePlayGame.getInstance().submitScore(JoypleConfig.UEGameActivity,score, leaderBoardId);
	}

	/**
	 * ShowAchievementsByUI
	 * @param callbackID
	 */
	public void ShowAchievementsByUI(final String callbackID) {
		JoypleLogger.v(TAG + "ShowAchievementsByUI ( callbackId : %s )", callbackID);

		JoypleGooglePlayGame.getInstance().showAchievements(JoypleConfig.UEGameActivity, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {
				// The reply is labelled "ShowAchievementsUI(callbackID)", without the ByUI suffix
				// of the Java method.
				SendMessage(callbackID, "ShowAchievementsUI(callbackID)", result);
			}
		});
	}

	/**
	 * ShowLeaderboardByUI
	 * @param leaderboardId
	 * @param callbackID
	 */
	public void ShowLeaderboardByUI(String leaderboardId, final String callbackID) {
		JoypleLogger.v(TAG + "ShowLeaderboardByUI ( leaderboardId : %s, callbackId : %s)", leaderboardId, callbackID);

		JoypleGooglePlayGame.getInstance().showLeaderBoardById(JoypleConfig.UEGameActivity,leaderboardId, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {
				// The reply is labelled "ShowLeaderboardUI(leaderboardId, callbackID)", again
				// without the ByUI suffix.
				SendMessage(callbackID, "ShowLeaderboardUI(leaderboardId, callbackID)", result);
			}
		});
	}

	/**
	 * SignIn
	 * @param callbackID
	 */
	public void SignIn(final String callbackID) {
		JoypleLogger.v(TAG + "SignIn ( callbackId : %s )", callbackID);

		// Sign-in and sign-out each reply once their SDK callback fires, with no account data
		// attached.
		JoypleGooglePlayGame.getInstance().logIn(JoypleConfig.UEGameActivity,new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {
				SendMessage(callbackID, "SignIn(callbackID)", result);
			}
		});
	}

	/**
	 * SignOut
	 * @param callbackID
	 */
	public void SignOut(final String callbackID) {
		JoypleLogger.v(TAG + "SignOut ( callbackId : %s )", callbackID);

		JoypleGooglePlayGame.getInstance().logOut(JoypleConfig.UEGameActivity, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {
				SendMessage(callbackID, "SignOut(callbackID)", result);
			}
		});
	}

	/**
	 * VideoRecording
	 * @param callbackID
	 */
	public void VideoRecording(final String callbackID) {
		JoypleLogger.v(TAG + "VideoRecording ( callbackId : %s )", callbackID);

		JoypleGooglePlayGame.getInstance().videoRecording(JoypleConfig.UEGameActivity, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {
				SendMessage(callbackID, "VideoRecording(callbackID)", result);
			}
		});
	}
}
