/*
 * A stateless singleton that forwards each game-service call to the JoypleGoogleService singleton,
 * passing arguments and callbacks through unchanged. These calls cover sign-in, sign-out,
 * achievements, leaderboards, score submission and recording. Only autoLogin adds a step of its
 * own before forwarding.
 */
package com.galvano.platform.account.core;

import android.app.Activity;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.idp.google.JoypleGoogleService;

public class JoypleGooglePlayGame {
	private static final class JoypleGooglePlayGameHolder {
		public static final JoypleGooglePlayGame instance = new JoypleGooglePlayGame();
	}

	public static JoypleGooglePlayGame getInstance() {
		return JoypleGooglePlayGameHolder.instance;
	}

	/**
	 * The private constructor keeps the holder's instance the only one.
	 */
	private JoypleGooglePlayGame() {
	}
	
	public void autoLogin(Activity activity, IJoypleResultCallback<Void> callback) {
		// Sets the ignore-update flag on the shared service before the automatic sign-in; this
		// class never clears it again, so it stays in effect for later calls through that service.
		JoypleGoogleService.getInstance().setIgnoreGoogleUpdate(true);
		JoypleGoogleService.getInstance().playGameAutoLogin(activity, callback);
	}

	public boolean isPlayGameLoginIn() {
		return JoypleGoogleService.getInstance().isPlayGameLoginIn();
	}
	
	public void logIn(Activity activity, IJoypleResultCallback<Void> callback) {
		JoypleGoogleService.getInstance().playGameLogIn(activity, callback);
	}
	
	public void logOut(Activity activity, IJoypleResultCallback<Void> callback) {
		JoypleGoogleService.getInstance().playGameLogOut(activity, callback);
	}
	
	public void reportProgress(Activity activity, String achievementId, double progressPercent, IJoypleResultCallback<Void> callback) {
		JoypleGoogleService.getInstance().reportProgress(activity, achievementId, progressPercent, callback);
	}
	
	public void showAchievements(Activity activity, IJoypleResultCallback<Void> callback) {
		JoypleGoogleService.getInstance().showAchievements(activity, callback);
	}
	
	public void showLeaderBoardById(final Activity activity, String leaderboardId, final IJoypleResultCallback<Void> callback) {
		JoypleGoogleService.getInstance().showLeaderBoardById(activity, leaderboardId, callback);
	}
	
	/**
	 * Takes no callback, so the outcome of the submission is not reported back to the caller.
	 */
	public void submitScore(Activity activity, long score, String leaderboardId) {
		JoypleGoogleService.getInstance().submitScore(activity, score, leaderboardId);
	}
	
	public void videoRecording(Activity activity, IJoypleResultCallback<Void> callback) {
		JoypleGoogleService.getInstance().videoRecording(activity, callback);
	}
}
