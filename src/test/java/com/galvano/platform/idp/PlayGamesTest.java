/*
 * Tests Play Games through JoypleGooglePlayGame: sign-in and sign-out, auto login, achievements,
 * leaderboards, scores and the capture overlay. @Before installs Play services, clears the stored
 * allowed-Play-Games flag so autoLogin starts out refused, and sets system properties for the
 * account and the achievement list the games client reads. Screens are answered by onScreen
 * through JoypleActivityHelper. Achievement steps, best scores and unlocks are read from static
 * maps in Games, keyed "playerId/id", through playersValue and isUnlocked.
 */
package com.galvano.platform.idp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.galvano.platform.SdkTestBase;
import com.galvano.platform.account.core.JoypleGooglePlayGame;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleActivityHelper;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.idp.google.JoypleGoogleService;
import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Play Games through JoypleGooglePlayGame, the reflection-loaded GoogleImpl and the Play services stand-in. */
public class PlayGamesTest extends SdkTestBase {
    /**
     * Process-wide singleton shared by every test; its login state carries over unless a test logs
     * out.
     */
    private final JoypleGooglePlayGame games = JoypleGooglePlayGame.getInstance();
    /**
     * Intent of the last screen onScreen answered, so tests can check its action or extras.
     */
    private Intent lastScreen;

    @Before
    public void playServicesDevice() {
        installPlayServices();
        // the SDK keeps its preferences object for the process: start as a fresh install
        JoypleSharedPreferenceManager.setAllowedPlayGames(activity, false);
        System.setProperty("gms.account", "player@example.com");
        // Each entry is id=total steps, with 0 for an achievement that has no steps.
        // reportProgress turns a percentage into steps: 50% of 200 gives 100, and 99.8% of 200
        // gives 199.6, stored as 199.
        System.setProperty("gms.games.achievements", "steps_ach=200,plain_ach=0,steps_rule=200,plain_rule=0");
    }

    /** Runs the call, then answers the Play Games screen it opened (if any) with the result code. */
    private <T> JoypleResult<T> onScreen(int resultCode, Consumer<IJoypleResultCallback<T>> call) {
        return await(cb -> {
            call.accept(cb);
            // Runs posted work so that the screen has been started before it is looked up.
            ShadowLooper.idleMainLooper();
            ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
            if (screen != null) {
                lastScreen = screen.intent;
                // Unlike in the Facebook test, the answer goes to JoypleActivityHelper, which
                // routes it by request code.
                JoypleActivityHelper.getInstance().onActivityResult(activity, screen.requestCode, resultCode, screen.intent);
            }
        });
    }

    /**
     * Void-only wrapper around await so that lambdas infer their type without an explicit type
     * argument.
     */
    private static JoypleResult<Void> answer(Consumer<IJoypleResultCallback<Void>> call) {
        return await(call);
    }

    private void logIn() {
        JoypleResult<Void> login = onScreen(Activity.RESULT_OK, cb -> games.logIn(activity, cb));
        assertTrue(login.toString(), login.isSuccess());
    }

    @Test
    public void aCallDuringAPendingInitWaitsForItsOwn() throws Exception {
        // a new process (the helper is kept for the process) on a device whose Play services
        // need the user: each init waits on its dialog
        Field helper = JoypleGoogleService.class.getDeclaredField("mGoogleHelper");
        // Clearing mGoogleHelper makes the next call initialise again, as in a new process.
        helper.setAccessible(true);
        helper.set(JoypleGoogleService.getInstance(), null);
        // With updates not ignored, the Play services availability check runs and its dialog can
        // appear.
        JoypleGoogleService.getInstance().setIgnoreGoogleUpdate(false);
        // Without the gms package the availability check fails, so each init waits on a dialog for
        // the user.
        shadowOf(activity.getPackageManager()).removePackage("com.google.android.gms");

        Pending<Void> first = new Pending<>();
        Pending<Void> second = new Pending<>();
        // Both logIns start while the first init is still pending.
        games.logIn(activity, first);
        games.logIn(activity, second);
        // The second caller is not answered early and not merged into the first; it waits for its
        // own init.
        assertFalse(second.answered());
        // Dismissing each shown dialog ends each pending init, and both callers then get -500.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        assertEquals(-500, first.get().getErrorCode());
        assertEquals(-500, second.get().getErrorCode());
    }

    @Test
    public void logInStateAndLogOut() {
        logIn();
        assertTrue(games.isPlayGameLoginIn());

        JoypleResult<Void> logout = answer(cb -> games.logOut(activity, cb));
        assertTrue(logout.isSuccess());
        // After logOut the local login state is cleared as well as the remote one.
        assertFalse(games.isPlayGameLoginIn());
    }

    @Test
    public void autoLoginAfterAnEarlierLogin() {
        logIn();
        // This autoLogin is allowed because the manual login before it set the stored flag.
        JoypleResult<Void> auto = answer(cb -> games.autoLogin(activity, cb));
        assertTrue(auto.toString(), auto.isSuccess());
        assertTrue(games.isPlayGameLoginIn());
    }

    @Test
    public void reportProgressSetsStepsAndUnlocksAtHundred() {
        logIn();
        // 50% of the 200 steps gives 100 steps, asserted below.
        assertTrue(answer(cb -> games.reportProgress(activity, "steps_ach", 50, cb)).isSuccess());
        // An achievement without steps is unlocked by reporting 100.
        assertTrue(answer(cb -> games.reportProgress(activity, "plain_ach", 100, cb)).isSuccess());

        assertEquals(Integer.valueOf(100), playersValue(Games.achievementSteps, "steps_ach"));
        assertTrue(isUnlocked("plain_ach"));
    }

    @Test
    public void achievementsScreen() {
        logIn();
        JoypleResult<Void> shown = onScreen(Activity.RESULT_OK, cb -> games.showAchievements(activity, cb));
        assertTrue(shown.toString(), shown.isSuccess());
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", lastScreen.getAction());
    }

    @Test
    public void leaderboardScreenForOneBoardOrAll() {
        logIn();
        JoypleResult<Void> one = onScreen(Activity.RESULT_OK, cb -> games.showLeaderBoardById(activity, "board_one", cb));
        assertTrue(one.toString(), one.isSuccess());
        // A non-empty id opens that single board and passes it as the leaderboard extra.
        assertEquals("board_one", lastScreen.getStringExtra(Games.EXTRA_LEADERBOARD_ID));

        // An empty id opens the screen of all boards instead; answering it with RESULT_CANCELED
        // gives -501.
        JoypleResult<Void> all = onScreen(Activity.RESULT_CANCELED, cb -> games.showLeaderBoardById(activity, "", cb));
        assertEquals(-501, all.getErrorCode());
        assertEquals("com.google.android.gms.games.SHOW_ALL_LEADERBOARDS", lastScreen.getAction());
    }

    @Test
    public void submitScoreReachesTheBoard() {
        logIn();
        // submitScore takes no callback, so the board's best score is read straight from
        // Games.bestScores.
        games.submitScore(activity, 1200, "board_submit");
        assertEquals(Long.valueOf(1200), playersValue(Games.bestScores, "board_submit"));
    }

    @Test
    public void videoRecordingScreen() {
        logIn();
        JoypleResult<Void> recorded = onScreen(Activity.RESULT_OK, cb -> games.videoRecording(activity, cb));
        assertTrue(recorded.toString(), recorded.isSuccess());
        assertEquals("com.google.android.gms.games.SHOW_CAPTURE_OVERLAY", lastScreen.getAction());
    }

    // ---- rules ----

    @Test
    public void autoLoginIsSkippedWhenNotAllowedBefore() {
        // On a fresh install the flag is false, so autoLogin fails with -500 and this message,
        // without opening any screen.
        JoypleResult<Void> auto = answer(cb -> games.autoLogin(activity, cb));
        assertEquals(-500, auto.getErrorCode());
        assertTrue(auto.getErrorMessage(), auto.getErrorMessage().contains("does not allow automatic login"));
    }

    @Test
    public void signOutResultCodeLogsOutLocally() {
        logIn();
        // Answering the screen with result code 10001 gives -520 and drops the local login, and
        // the following autoLogin is then refused with -500.
        JoypleResult<Void> shown = onScreen(10001, cb -> games.showAchievements(activity, cb));
        assertEquals(-520, shown.getErrorCode());
        assertFalse(games.isPlayGameLoginIn());
        assertEquals(-500, answer(cb -> games.autoLogin(activity, cb)).getErrorCode());
    }

    @Test
    public void progressUnlocksOnlyAtHundredPercent() {
        logIn();
        // 99.8% of 200 gives 199.6, stored as 199, which is short of the total, so the achievement
        // stays locked.
        assertTrue(answer(cb -> games.reportProgress(activity, "steps_rule", 99.8, cb)).isSuccess());
        assertEquals(Integer.valueOf(199), playersValue(Games.achievementSteps, "steps_rule"));
        assertFalse(isUnlocked("steps_rule"));

        // For an achievement without steps, anything under 100 fails with -500 and unlocks
        // nothing.
        assertEquals(-500, answer(cb -> games.reportProgress(activity, "plain_rule", 99.8, cb)).getErrorCode());
        assertFalse(isUnlocked("plain_rule"));
    }

    /** The stand-in keeps progress by "playerId/id"; each id here is used by one test only. */
    private static <V> V playersValue(Map<String, V> byPlayer, String id) {
        // Matching on the "/" + id suffix avoids needing the player id; the first match wins, and
        // because each id is used by one test only, entries left by other tests in these static
        // maps cannot match.
        for (Map.Entry<String, V> entry : byPlayer.entrySet()) {
            if (entry.getKey().endsWith("/" + id)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static boolean isUnlocked(String id) {
        // Same suffix match over the static set of unlocked "playerId/id" keys.
        for (String key : Games.unlockedAchievements) {
            if (key.endsWith("/" + id)) {
                return true;
            }
        }
        return false;
    }
}
