/*
 * Wraps the Google Play Games sign-in client and the games, players, achievements, leaderboards
 * and videos clients behind callback-style methods. init builds the sign-in client with the
 * default games options and must run before logIn or autoLogin. Both sign-in paths end in
 * handleGoogleSignInAccount, which stores the account that every other public method requires. A
 * shared-preference flag records whether a sign-in has succeeded: it is set on success, cleared by
 * logOut, and autoLogin tries a silent sign-in only while it is set. UI screens are launched
 * through ActivityResultHelper, and their result codes are mapped to -500, -501 or -520 failures.
 */
package com.galvano.platform.idp.google;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.HashMap;
import java.util.Map;

public class GooglePlayGameService
{

    private static String TAG = JoypleUtil.GetClassTagName(GooglePlayGameService.class);
    /**
     * Each screen launched through ActivityResultHelper uses its own request code.
     */
    private static final int REQUEST_CODE_GOOGLE_PLAYGAME_ID_TOKEN = 9002;
    private static final int REQUEST_CODE_GOOGLE_PLAYGAME_ACHIEVEMENT = 9003;
    private static final int REQUEST_CODE_GOOGLE_PLAYGAME_LEADERBOARD = 9004;
    private static final int REQUEST_CODE_GOOGLE_PLAYGAME_RECORDING = 9005;

    /**
     * Set only by a successful sign-in and cleared by init and logOut; isSignedIn tests nothing
     * but this field.
     */
    private GoogleSignInAccount mGoogleAccount;
    private GoogleSignInClient mPlayGameSignInClient;
    /**
     * Set asynchronously after sign-in, so it can still be null after the sign-in callback has
     * already reported success; init clears it, logOut does not.
     */
    private Player mPlayer;

    /**
     * Shared completion step for interactive and silent sign-in. getResult either yields the
     * account or throws an ApiException, and the status code it carries selects the failure
     * reported to the callback.
     */
    private void handleGoogleSignInAccount(final Activity activity,
                                                     Task<GoogleSignInAccount> completedTask, IJoypleResultCallback<Void> callback) {
        try {
            JoypleLogger.d(TAG + "Google Play Game SignIn Success!!");
            // Throws here before any field changes when sign-in failed, so a previously stored
            // account is kept.
            mGoogleAccount = completedTask.getResult(ApiException.class);
            GamesClient gamesClient = Games.getGamesClient(activity, mGoogleAccount);

            // Anchors Play Games pop-ups to this activity's window decor view.
            gamesClient.setViewForPopups((activity.getWindow()).getDecorView());

            // The player lookup is not awaited: success is reported below before it completes, and
            // a failed lookup leaves mPlayer unchanged.
            Games.getPlayersClient(activity, mGoogleAccount)
                    .getCurrentPlayer()
                    .addOnSuccessListener(new OnSuccessListener<Player>() {
                        @Override
                        public void onSuccess(Player player) {
                            mPlayer = player;
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e){


                        }

                    });

            // Records that a sign-in succeeded, which is what later autoLogin calls require before
            // trying a silent sign-in.
            JoypleSharedPreferenceManager.setAllowedPlayGames(activity, true);

            // A null callback is accepted on the success path.
            if (null != callback)
                callback.onResult(JoypleResult.GetSuccessResult());

        } catch (ApiException e) {
            JoypleLogger.d(TAG + "Google Play Game SignInResult : failed code = " + e.getStatusCode());

            int errorCode = -500;
            String errorDesc = "Google Play Game Auth Error (" + e.getStatusCode() + ")";

            // A cancelled sign-in maps to -501; every other status maps to -500 with the status
            // code in the message.
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                errorCode = -501;
                errorDesc = "User canceled log in.";
            }

            callback.onResult(JoypleResult.GetFailResult(errorCode, errorDesc));
        }
    }

    /**
     * Converts a 0 to 100 percentage into a step count for incremental achievements, or an unlock
     * for standard ones, using the map that reportProgress loaded. It returns false when not
     * signed in, when the id is not in the map, when a standard achievement gets less than 100, or
     * when a client call throws.
     */
    private boolean setAchievementValue(Activity activity, String achId, double pValue, Map<String, Achievement> achievements) {

        JoypleLogger.d(TAG + "Achievement id = %s, progress = %.2f", achId, pValue);

        if (false == isSignedIn()) {
            JoypleLogger.e(TAG + "setAchievementValue() :  NOT SIGNED IN GOOGLE PLAY GAME SERVICE");
            return false;
        }

        boolean result = false;
        Achievement ach = achievements.get(achId);

        if (ach != null) {

            JoypleLogger.d(TAG + "Achievement state " + ach.getState());

            try {

                if (ach.getType() == Achievement.TYPE_INCREMENTAL) {

                    int curSteps = ach.getCurrentSteps();
                    int totalSteps = ach.getTotalSteps();
                    // Example: pValue 42.0 with 50 total steps gives round(21.0) = 21. pValue 99.9
                    // with 500 steps rounds up to 500, which the check below lowers to 499.
                    int value = (int) Math.round(pValue / 100.0 * totalSteps);

                    // keep the achievement locked until the progress really reaches 100
                    if (pValue < 100.0 && totalSteps == value) {
                        JoypleLogger.d(TAG + "Achievement progress = %.2f, totalSteps = %d, result = %d", pValue, totalSteps, value);
                        value = value - 1;
                    }

                    JoypleLogger.d(TAG + "Achievement curSteps = %d, totalSteps = %d, result = %d", curSteps, totalSteps, value);
                    // The setSteps task is not observed, so result becomes true once the request
                    // is issued, not when the server confirms it.
                    Games.getAchievementsClient(activity, mGoogleAccount).setSteps(achId, value);
                    result = true;
                } else {

                    // Standard achievements have no partial progress, so only a value of 100 or
                    // more unlocks; smaller values leave result false, and reportProgress then
                    // reports failure.
                    if (pValue >= 100.0) {
                        JoypleLogger.d(TAG + "progress " + pValue + "interpreted as UNLOCK");
                        Games.getAchievementsClient(activity, mGoogleAccount).unlock(achId);
                        result = true;
                    } else {
                        JoypleLogger.d(TAG + "Progress " + pValue + "not enough to unlock");
                    }
                }

                // exceptions are ignored; the result stays false
            } catch (Exception e) {

            }
        }

        return result;
    }


        // -----------------------------------------------------------------
        //  public API
        // -----------------------------------------------------------------

    public void init(Activity activity)
    {

        // The client is created once and reused. Calling init again only resets the account and
        // player fields, without signing anything out on Google's side.
        if (null == mPlayGameSignInClient) {
            GoogleSignInOptions gso =  GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
            mPlayGameSignInClient = GoogleSignIn.getClient(activity, gso);
        }

        mGoogleAccount = null;
        mPlayer = null;
    }


    /**
     * Launches the interactive sign-in screen and hands the returned intent to the same completion
     * step as a silent sign-in; init must have created the client first.
     */
    public void logIn(Activity activity, IJoypleResultCallback<Void> callback) {
        Intent googleSignInIntent = mPlayGameSignInClient.getSignInIntent();

        ActivityResultHelper.startActivityForResult(activity, REQUEST_CODE_GOOGLE_PLAYGAME_ID_TOKEN, googleSignInIntent,
                new ActivityResultHelper.ActivityResultListener() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {

                        // Runs whatever the resultCode is, since getSignedInAccountFromIntent
                        // yields a failed task carrying the error status, cancellation included.
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                        handleGoogleSignInAccount(activity, task, callback);
                    }
                });
    }

    public void autoLogin(final Activity activity, final IJoypleResultCallback<Void> callback) {

        // Silent sign-in is attempted only when an earlier sign-in succeeded and logOut has not
        // been called since, so a user who signed out is not signed back in automatically.
        if (false == JoypleSharedPreferenceManager.getAllowedPlayGames(activity)) {

            callback.onResult(JoypleResult.GetFailResult(-500
                    , "Google Play Game service does not allow automatic login! "));
            return;
        }

        // The completion listener fires for both outcomes; handleGoogleSignInAccount tells them
        // apart by whether getResult throws.
        mPlayGameSignInClient
                .silentSignIn()
                .addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {

                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        handleGoogleSignInAccount(activity, task, callback);
                    }
                });
    }

    public void logOut(IJoypleResultCallback<Void> callback) {

        // The flag is cleared through the main context because no activity is passed in; after
        // this, autoLogin fails until an interactive logIn succeeds.
        JoypleSharedPreferenceManager.setAllowedPlayGames(JoypleGameInfoManager.GetInstance().getMainContext(), false);

        if (mPlayGameSignInClient != null) {
            // The signOut task is not observed, so success is reported immediately.
            mPlayGameSignInClient.signOut();
        }
        mGoogleAccount = null;

        if (null != callback)
            callback.onResult(JoypleResult.GetSuccessResult());
    }

    public boolean isSignedIn() {
        return mGoogleAccount != null;
    }

    /**
     * Loads the achievement list (load(false) lets the client return cached data), indexes it by
     * id, then applies the percentage through setAchievementValue.
     */
    public void reportProgress(final Activity activity, final String achId, final double pValue, IJoypleResultCallback<Void> callback) {

        JoypleLogger.d(TAG + "reportProgress() achId = %s, pValue = %.2f", achId, pValue);

        if (false == isSignedIn()) {
            callback.onResult(JoypleResult.GetFailResult(-500
                    , "NOT_SIGNED_IN_GOOGLE_PLAY_GAME_SERVICE"));

            return;
        }

        Games.getAchievementsClient(activity, mGoogleAccount)
                .load(false)
                .addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
                    @Override
                    public void onSuccess(
                            AnnotatedData<AchievementBuffer> achievementBufferAnnotatedData) {

                        Map<String, Achievement> achievements = new HashMap<String, Achievement>();

                        AchievementBuffer buffer = achievementBufferAnnotatedData.get();

                        for (Achievement ach : buffer) {

                            achievements.put(ach.getAchievementId(), ach);
                        }


                        boolean result = setAchievementValue(activity, achId, pValue, achievements);
                        // Released only after setAchievementValue has finished with the
                        // Achievement objects taken from the buffer.
                        buffer.release();

                        // A single failure message covers an unknown id, too little progress for a
                        // standard achievement, and an exception inside setAchievementValue.
                        if (true == result)
                            callback.onResult(JoypleResult.GetSuccessResult());
                        else
                            callback.onResult(JoypleResult.GetFailResult(-500, "reportProgress error"));
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        JoypleLogger.d(TAG + " Failed : " + e.getMessage());
                        callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
                    }

                });

    }

    /**
     * Fetches the achievements screen intent and launches it; the callback fires when that screen
     * returns.
     */
    public void showAchievements(final Activity activity, IJoypleResultCallback<Void> callback) {

        JoypleLogger.d(TAG + "showAchievements()");

        if (false == isSignedIn()) {
            callback.onResult(JoypleResult.GetFailResult(-500
                    , "NOT_SIGNED_IN_GOOGLE_PLAY_GAME_SERVICE"));

            return;
        }

        // Only exceptions thrown synchronously while creating the client or registering listeners
        // reach this catch, and on that path the callback is not called.
        try {

            Games.getAchievementsClient(activity, mGoogleAccount)
                    .getAchievementsIntent()

                    .addOnSuccessListener(new OnSuccessListener<Intent>() {

                        @Override
                        public void onSuccess(Intent intent) {
                            ActivityResultHelper.startActivityForResult(activity, REQUEST_CODE_GOOGLE_PLAYGAME_ACHIEVEMENT, intent,
                                    new ActivityResultHelper.ActivityResultListener() {
                                        @Override
                                        public void onActivityResult(int resultCode, Intent data) {

                                            if (resultCode == Activity.RESULT_OK) {
                                                callback.onResult(JoypleResult.GetSuccessResult());
                                            } else {

                                                // RESULT_CANCELED becomes -501, and result code
                                                // 10001 becomes -520 and also signs out locally,
                                                // clearing the account and the auto-login flag; any
                                                // other code stays -500. Here the message keeps the
                                                // result code even on cancel.
                                                int errorCode = -500;
                                                String errorDesc = "Google Play Game showAchievements Error (" + resultCode + ")";

                                                if (resultCode == Activity.RESULT_CANCELED) {
                                                    errorCode = -501;
                                                }

                                                if (resultCode == 10001) {
                                                    errorCode = -520;
                                                    logOut(null);
                                                }

                                                callback.onResult(JoypleResult.GetFailResult(errorCode, errorDesc));
                                            }

                                        }
                                    });
                        }
                    })

                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                            JoypleLogger.d(TAG + "Failed : " + e.getMessage());
                            callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the Play Games capture overlay and maps its activity result the same way as
     * showAchievements, except that a cancel also sets the message to User canceled.
     */
    public void videoRecording(final Activity activity, IJoypleResultCallback<Void> callback) {

        JoypleLogger.d(TAG + "videoRecording()");

        if (false == isSignedIn()) {
            callback.onResult(JoypleResult.GetFailResult(-500
                    , "NOT_SIGNED_IN_GOOGLE_PLAY_GAME_SERVICE_SERVICE"));

            return;
        }

        Games.getVideosClient(activity, mGoogleAccount).getCaptureOverlayIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        ActivityResultHelper.startActivityForResult(activity, REQUEST_CODE_GOOGLE_PLAYGAME_RECORDING, intent,
                                new ActivityResultHelper.ActivityResultListener() {
                                    @Override
                                    public void onActivityResult(int resultCode, Intent data) {

                                        if (resultCode == Activity.RESULT_OK) {
                                            callback.onResult(JoypleResult.GetSuccessResult());
                                        } else {

                                            int errorCode = -500;
                                            String errorDesc = "Google Play Game videoRecording Error (" + resultCode + ")";

                                            if (resultCode == Activity.RESULT_CANCELED) {
                                                errorCode = -501;
                                                errorDesc = "User canceled";
                                            }

                                            if (resultCode == 10001) {
                                                errorCode = -520;
                                                logOut(null);
                                            }

                                            callback.onResult(JoypleResult.GetFailResult(errorCode, errorDesc));
                                        }

                                    }
                                });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        JoypleLogger.d(TAG + " Failed : " + e.getMessage());
                        callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
                    }
                });

    }

    /**
     * There is no callback and the submitScore task is not observed, so a failure or a signed-out
     * state shows up only in the log.
     */
    public void submitScore(Activity activity, long score, String leaderBoardId) {

        JoypleLogger.d(TAG + "submitScore()  score : %d, leaderBoardID : %s", score, leaderBoardId);

        if (false == isSignedIn()) {
            JoypleLogger.e(TAG + "submitScore() :  NOT SIGNED IN GOOGLE PLAY GAME SERVICE");
            return;
        }

        Games.getLeaderboardsClient(activity, mGoogleAccount)
                .submitScore(leaderBoardId, score);

        return;
    }

    public void showLeaderBoardById(final Activity activity, final String leaderBoardId, IJoypleResultCallback<Void> callback) {

        JoypleLogger.d(TAG + "showLeaderBoardById()  leaderboard ID : %s", leaderBoardId);

        if (false == isSignedIn()) {
            callback.onResult(JoypleResult.GetFailResult(-500
                    , "NOT_SIGNED_IN_GOOGLE_PLAY_GAME_SERVICE"));

            return;
        }

        Task<Intent> intentTask;

        // A null or empty id opens the list of all leaderboards; any other id opens that single
        // leaderboard.
        if (true == TextUtils.isEmpty(leaderBoardId)) {

            intentTask = Games.getLeaderboardsClient(activity, mGoogleAccount).getAllLeaderboardsIntent();
        } else {
            intentTask = Games.getLeaderboardsClient(activity, mGoogleAccount).getLeaderboardIntent(leaderBoardId);
        }

        intentTask.addOnSuccessListener(new OnSuccessListener<Intent>() {

            @Override
            public void onSuccess(Intent intent) {

                ActivityResultHelper.startActivityForResult(activity, REQUEST_CODE_GOOGLE_PLAYGAME_LEADERBOARD, intent,
                        new ActivityResultHelper.ActivityResultListener() {
                            @Override
                            public void onActivityResult(int resultCode, Intent data) {

                                if (resultCode == Activity.RESULT_OK) {
                                    callback.onResult(JoypleResult.GetSuccessResult());
                                } else {

                                    int errorCode = -500;
                                    String errorDesc = "Google Play Game showLeaderBoardById Error (" + resultCode + ")";

                                    if (resultCode == Activity.RESULT_CANCELED) {
                                        errorCode = -501;
                                        errorDesc = "User canceled";
                                    }

                                    // Same mapping as videoRecording: a cancel gives -501, and
                                    // 10001 gives -520 together with a local sign-out.
                                    if (resultCode == 10001) {
                                        errorCode = -520;
                                        logOut(null);
                                    }

                                    callback.onResult(JoypleResult.GetFailResult(errorCode, errorDesc));
                                }
                            }
                        });
            }

        })

                .addOnFailureListener(new OnFailureListener() {

                    // When the intent request fails, nothing is launched and -500 is reported with
                    // the exception message.
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        JoypleLogger.d(TAG + " Failed : " + e.getMessage());

                        callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
                    }
                })

        ;
    }
}
