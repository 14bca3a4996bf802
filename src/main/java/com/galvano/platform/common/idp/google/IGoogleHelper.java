/*
 * Every operation that reports back uses an IJoypleResultCallback<Void>, so its success carries no
 * payload. Only expires, submitScore and the three getters return without a callback.
 */
package com.galvano.platform.common.idp.google;

import android.app.Activity;

import com.galvano.platform.common.core.IJoypleResultCallback;

/**
 * Google sign-in and Play Games, implemented by the optional Google library that
 * JoypleGoogleService loads by name.
 */
public interface IGoogleHelper {
    void init(Activity activity, boolean allowIgnoreGoogleUpdate, IJoypleResultCallback<Void> callback);

    void googleLogIn(Activity activity, IJoypleResultCallback<Void> callback);

    void googleAutoLogin(Activity activity, IJoypleResultCallback<Void> callback);

    void expires();

    String getIdToken();

    String getUserId();

    void playGameLogIn(Activity activity, IJoypleResultCallback<Void> callback);

    void playGameAutoLogin(Activity activity, IJoypleResultCallback<Void> callback);

    void playGameLogOut(IJoypleResultCallback<Void> callback);

    boolean isPlayGameLoginIn();

    void reportProgress(Activity activity, String achievementId, double progress, IJoypleResultCallback<Void> callback);

    void showAchievements(Activity activity, IJoypleResultCallback<Void> callback);

    void videoRecording(Activity activity, IJoypleResultCallback<Void> callback);

    void submitScore(Activity activity, long score, String leaderBoardId);

    void showLeaderBoardById(Activity activity, String leaderBoardId, IJoypleResultCallback<Void> callback);
}
