/*
 * Drives the tracker's Unreal plugins and checks the JSON records that reach the test server. The
 * server keeps one list per log server in TrackerRoutes.logs. Before each test, one shared server
 * is started if needed, and each log server name is pointed at its own path through a system
 * property. An activity with a fixed ANDROID_ID is set as the game activity, and the tracker is
 * initialised. Each test notes a list's size before acting, and then waits for the record at that
 * index, which is the one its call produced.
 */
package com.galvano.tracker;

import android.app.Activity;
import android.provider.Settings;

import com.galvano.tracker.JoypleTrackerLib;
import com.galvano.tracker.ue4.JoypleTrackerConfig;
import com.galvano.tracker.ue4.plugin.CommonPlugin;
import com.galvano.tracker.ue4.plugin.EventPlugin;
import com.galvano.tracker.ue4.plugin.FunnelPlugin;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import stub.server.PlatformServer;
import stub.server.TrackerRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The tracker's ue4 plugins as the Unreal game calls them, against the log-server stand-in (the
 * QA server unless a test initialises with another).
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerPluginTest {
    private static final int GAME_ID = 3101;
    private static final int GAME_CODE = 7001;
    /**
     * Static so that the server is started once and shared. JUnit builds a new test instance for
     * every test.
     */
    private static PlatformServer server;

    private final CommonPlugin common = new CommonPlugin();
    private final EventPlugin event = new EventPlugin();
    private final FunnelPlugin funnel = new FunnelPlugin();

    @Before
    public void initTracker() throws Exception {
        // The lock keeps two threads from both seeing null and starting two servers.
        synchronized (TrackerPluginTest.class) {
            if (server == null) {
                server = new PlatformServer(0);
                server.start();
            }
        }
        for (JoypleTrackerLib.JOYPLE_TRACKER_LOG_SERVER logServer : JoypleTrackerLib.JOYPLE_TRACKER_LOG_SERVER.values()) {
            // Every log server name gets its own path, for example "/tracker/QA", so each record
            // lands in the list for the server it was sent to.
            System.setProperty("joyple.tracker.log." + logServer.name(), server.baseUrl() + "/tracker/" + logServer.name());
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fixed ANDROID_ID lets the test compare device_id with a known value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "tracker-device-1");
        JoypleTrackerConfig.UEGameActivity = activity;
        // The default setup sends to the QA list. A test that calls Initialize again replaces
        // these settings.
        common.Initialize(GAME_ID, 1, 1, GAME_CODE, "{\"provider\":[\"FIREBASE\"]}", 1, true);
    }

    @Test
    public void initialiseSettingsAndDeviceInfoReachTheChosenServer() throws Exception {
        // With these arguments, records go to the REVIEW list instead of QA, and market_id becomes
        // 5.
        common.Initialize(GAME_ID, 5, 2, GAME_CODE, "{\"provider\":[]}", 2, true);
        common.SetTrackerID("tracker-account-9");
        common.SetGameBulidVersion("1.4.2");
        // The size taken before the call is the index of the new record. If 3 records are already
        // there, the new one is at index 3.
        int before = TrackerRoutes.logs.get("REVIEW").size();

        funnel.TrackerEventFunnelInstallGame();

        JSONObject log = awaitLog("REVIEW", before);
        assertEquals(GAME_ID, log.getInt("game_id"));
        assertEquals(5, log.getInt("market_id"));
        assertEquals(GAME_CODE, log.getInt("joyple_game_code"));
        assertEquals("tracker-account-9", log.getString("tracker_account_id"));
        assertEquals("1.4.2", log.getString("game_build_version"));
        // device_id must equal both the plugin's UDID and the fixed ANDROID_ID.
        assertEquals(common.GetDeviceUDID(), log.getString("device_id"));
        assertEquals("tracker-device-1", log.getString("device_id"));
        assertEquals(common.GetDeviceModel(), log.getString("device_model"));
        assertEquals(common.GetDeviceOsVersion(), log.getString("os_version"));
        assertEquals(JoypleTrackerConfig.UEGameActivity.getPackageName(), log.getString("app_id"));
    }

    @Test
    public void funnelStepIsSentAsFunnelLog() throws Exception {
        int before = TrackerRoutes.logs.get("QA").size();

        funnel.TrackerEventFunnelKpi(501, "first_purchase");

        JSONObject log = awaitLog("QA", before);
        // Funnel records carry subid 1; the user-info record below carries subid 2.
        assertEquals(1, log.getInt("subid"));
        assertEquals(501, log.getInt("step_id"));
        assertEquals("first_purchase", log.getString("step_name"));
        assertEquals(1, log.getInt("os_id"));
        assertEquals("1.8.0", log.getString("log_sdk_version"));
    }

    @Test
    public void userInfoChangeIsSentAsAccessLogWithTheUser() throws Exception {
        int before = TrackerRoutes.logs.get("QA").size();

        event.TrackerEventChangeUserInfo(12, "asia-3", 40, "auth-77", "hero-77", "sub-77");

        JSONObject log = awaitLog("QA", before);
        assertEquals(2, log.getInt("subid"));
        assertEquals(12, log.getInt("world_id"));
        assertEquals("asia-3", log.getString("server_name"));
        assertEquals(40, log.getInt("game_user_level"));
        assertEquals("auth-77", log.getString("auth_account_name"));
        assertEquals("hero-77", log.getString("game_account_name"));
        assertEquals("sub-77", log.getString("game_sub_user_name"));
        assertEquals(1, log.getInt("auth_method_id"));
    }

    @Test
    public void playEndCarriesTheSecondsSincePlayStart() throws Exception {
        int before = TrackerRoutes.logs.get("QA").size();

        event.TrackerEventGamePlayStart();
        // Robolectric's clock is moved 42 seconds between start and end, so the end record carries
        // exactly 42.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(42));
        event.TrackerEventGamePlayEnd();

        JSONObject start = awaitLog("QA", before);
        JSONObject end = awaitLog("QA", before + 1);
        assertFalse(start.has("play_seconds"));
        assertEquals(42, end.getInt("play_seconds"));
        // The end record's access_type_id is one above the start record's.
        assertEquals(start.getInt("access_type_id") + 1, end.getInt("access_type_id"));
    }

    @Test
    public void eventWithMapGoesToFirebaseEvenWithPercentInItsValues() {
        // Reads events from the events list the FirebaseAnalytics instance keeps, after the size
        // noted just below.
        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(JoypleTrackerConfig.UEGameActivity).events;
        int before = events.size();

        // The JSON map becomes event parameters. 7 stays an int, and "50%" passes through
        // unchanged.
        event.TrackerEvent("stage_clear", "{\"stage\":7,\"bonus\":\"50%\"}");

        FirebaseAnalytics.Event logged = events.get(before);
        assertEquals("stage_clear", logged.name);
        assertEquals(7, logged.params.getInt("stage"));
        assertEquals("50%", logged.params.getString("bonus"));

        HashMap<String, Object> noValue = new HashMap<>();
        // A map value of null must not stop the event from being logged.
        noValue.put("reason", null);
        JoypleTrackerLib.getInstance().trackerEvent("stage_fail", noValue);
        assertEquals("stage_fail", events.get(before + 1).name);
    }

    /** Waits (5 s at most) for the record at index on the named log server. */
    private static JSONObject awaitLog(String serverName, int index) throws InterruptedException {
        List<JSONObject> received = TrackerRoutes.logs.get(serverName);
        // The deadline is 5000 ms of wall-clock time, checked every 10 ms.
        long end = System.currentTimeMillis() + 5000;
        // The same list object is read on each pass, so records appended by the server show up
        // while this loop waits.
        while (received.size() <= index && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // If the list is still too short at the deadline, the test fails with the server name
        // instead of an IndexOutOfBoundsException.
        if (received.size() <= index) {
            throw new AssertionError("no log reached " + serverName + " within 5 s");
        }
        return received.get(index);
    }
}
