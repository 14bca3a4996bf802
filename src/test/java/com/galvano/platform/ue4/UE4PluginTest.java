/*
 * Runs the Unreal plugin classes the way the game calls them, and checks the JSON replies they
 * send back. The Robolectric shadow UnrealSide replaces UE4SendObject's native call, so every
 * reply is parsed and collected in one static list. Each plugin call carries a callback id.
 * reply() waits for the reply tagged with that id and insists there is exactly one. Before each
 * test the game activity is set and the list is emptied. Screens that a plugin starts for a result
 * are answered through UE4JoypleActivityLifeCycle, in the same way the game forwards activity
 * results.
 */
package com.galvano.platform.ue4;

import android.Manifest;
import android.app.Activity;

import com.android.billingclient.api.d;
import com.galvano.platform.Galvano;
import com.galvano.platform.Joyple;
import com.galvano.platform.account.AuthTestBase;
import com.galvano.platform.common.GalvanoEvent;
import com.galvano.platform.common.GalvanoEventReceiver;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.log.LogLevel;
import com.galvano.platform.message.model.PushStatus;
import com.galvano.platform.common.idp.JoypleFacebookAuthInfo;
import com.galvano.platform.ue4.plugin.AuthPlugin;
import com.galvano.platform.ue4.plugin.BillingPlugin;
import com.galvano.platform.ue4.plugin.FacebookPlugin;
import com.galvano.platform.ue4.plugin.MessagePlugin;
import com.galvano.platform.ue4.plugin.PermissionPlugin;
import com.galvano.platform.ue4.plugin.PlayGamePlugin;
import com.galvano.platform.ue4.plugin.UserPlugin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ue4 plugins called as the Unreal game calls them; the Unreal side keeps each reply. */
@Config(instrumentedPackages = "com.galvano.platform.ue4", shadows = UE4PluginTest.UnrealSide.class)
public class UE4PluginTest extends AuthTestBase {
    /**
     * Listing the ue4 package in instrumentedPackages lets Robolectric instrument UE4SendObject,
     * so this shadow's method runs in place of the native one.
     */
    @Implements(UE4SendObject.class)
    public static class UnrealSide {
        /**
         * Replies can be added from other threads while the test thread streams over the list. A
         * copy-on-write list lets that iteration run without a ConcurrentModificationException.
         */
        static final List<JSONObject> REPLIES = new CopyOnWriteArrayList<>();

        @Implementation
        public void nativeRequestJoypleResult(String objectString) throws Exception {
            // A reply string that is not valid JSON throws here, inside the plugin's own send
            // call.
            REPLIES.add(new JSONObject(objectString));
        }
    }

    @Before
    public void unrealGame() {
        // The plugins reach the game activity through this static, so it must be set before any
        // plugin method runs.
        JoypleConfig.UEGameActivity = activity;
        // Several tests reuse the same callback ids, such as "login" and "early". Without this
        // clear, a reply left over from an earlier test would match.
        UnrealSide.REPLIES.clear();
    }

    /** The one reply sent under the callback id; a second one fails the test. */
    private static JSONObject reply(String callbackId) {
        // Only waits for a first matching reply. A duplicate posted later would not have arrived
        // yet.
        waitUntil(() -> UnrealSide.REPLIES.stream().anyMatch(r -> callbackId.equals(r.optString("callback_id"))));
        // Draining the main looper 20 times lets any further reply that was posted for this id
        // land before the count. A second "login" reply would make the count 2 and fail.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, UnrealSide.REPLIES.stream().filter(r -> callbackId.equals(r.optString("callback_id"))).count());
        return UnrealSide.REPLIES.stream().filter(r -> callbackId.equals(r.optString("callback_id"))).findFirst().get();
    }

    /** Answers the screen the game activity last started, as the game forwards activity results. */
    private void answerScreen(int resultCode) {
        ShadowActivity.IntentForResult screen = waitForStartedActivity();
        // Takes the started intent off the shadow activity's queue, so the same screen is not
        // answered a second time.
        shadowOf(activity).getNextStartedActivityForResult();
        // Passes the original request code and intent back with the chosen result code. This is
        // how the plugin learns the screen's outcome.
        UE4JoypleActivityLifeCycle.GetInstance().onActivityResult(screen.requestCode, resultCode, screen.intent);
    }

    @Test
    public void authAndUserPlugins() throws Exception {
        AuthPlugin auth = new AuthPlugin();
        auth.Login(AuthType.GUEST.getLoginType(), "login");
        // Status 1 marks success in every plugin reply checked here; 0 marks failure.
        assertEquals(1, reply("login").getInt("status"));
        assertTrue(auth.IsLoggedIn());
        // The local user comes back as a string, so the check is only that it contains the
        // server's user key.
        assertTrue(new UserPlugin().GetJoypleLocalUser().contains(serverUser().getString("userkey")));
        new UserPlugin().RequestProfile("profile");
        assertEquals(1, reply("profile").getInt("status"));

        // An argument that is not JSON must still produce a reply, with status 0, rather than
        // throw.
        auth.ManagementEmailAccount("not json", "email");
        assertEquals(0, reply("email").getInt("status"));
        // At Verbose level, any log line the plugin writes with its argument would appear in
        // ShadowLog. The finally block restores DEBUG so later tests keep their usual level.
        JoypleLogger.setLogLevel(LogLevel.Verbose);
        try {
            auth.ManagementEmailAccount("{\"operationType\":\"EMAIL_CHECK_PASSWORD\",\"email\":\"a@mail.example\",\"password\":\"pw-4711\"}", "check");
            // The result is not checked here; only what was logged while handling the call
            // matters.
            reply("check");
            assertFalse("the plugin logs no password", ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("ManagementEmailAccount") && log.msg.contains("pw-4711")));
        } finally {
            JoypleLogger.setLogLevel(LogLevel.DEBUG);
        }
    }

    @Test
    public void billingPluginNeedsALoggedInUser() throws Exception {
        BillingPlugin billing = new BillingPlugin();
        // Init before any login must reply with failure and the error code asserted below.
        billing.Init("early");
        JSONObject early = reply("early");
        assertEquals(0, early.getInt("status"));
        assertEquals(-3600, early.getJSONObject("result").getJSONObject("error").getInt("error_code"));

        // After a guest login the same Init succeeds, and querying the one registered product
        // reports a count of 1.
        loginGuest();
        d.addProduct("ue4_gem", "inapp", "Gem", 990000, "USD");
        billing.Init("init");
        assertEquals(1, reply("init").getInt("status"));
        billing.QueryInventoryItemInfo(false, "ue4_gem", "items");
        assertEquals(1, reply("items").getJSONObject("result").getJSONObject("data").getInt("count"));
        // Pause and resume run only after billing has been initialised. They are called for their
        // side effects; nothing is asserted after them.
        UE4JoypleActivityLifeCycle.GetInstance().onPause();
        UE4JoypleActivityLifeCycle.GetInstance().onResume(activity);
    }

    @Test
    public void permissionPlugin() throws Exception {
        // The permission is granted up front, so the request below must reply USER_ALLOWED.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(PermissionPlugin.IsPermissionGranted(Manifest.permission.READ_PHONE_STATE));
        PermissionPlugin.RequestPermission(Manifest.permission.READ_PHONE_STATE, false, "granted");
        JSONObject granted = reply("granted");
        assertEquals(1, granted.getInt("status"));
        assertEquals("USER_ALLOWED", granted.getJSONObject("result").getJSONObject("data").getString("permisison_status"));

        // An empty permission name replies with status 0.
        PermissionPlugin.RequestPermission("", false, "blank");
        assertEquals(0, reply("blank").getInt("status"));
    }


    @Test
    public void playGamePluginSignsInThroughTheGamesScreen() throws Exception {
        installPlayServices();
        System.setProperty("gms.account", "ue4player@example.com");
        PlayGamePlugin games = new PlayGamePlugin();

        // Signing out first means a call that needs a signed-in player fails with status 0.
        games.SignOut("out");
        reply("out");
        games.ShowAchievementsByUI("early");
        assertEquals(0, reply("early").getInt("status"));

        games.SignIn("in");
        // SignIn starts a screen for a result, and the reply only comes once that screen is
        // answered with RESULT_OK.
        answerScreen(Activity.RESULT_OK);
        assertEquals(1, reply("in").getInt("status"));
        assertTrue(games.IsAuthenticated());
    }

    @Test
    public void facebookPluginAfterAFacebookLogin() throws Exception {
        Joyple.Common.SetAuthProviders(new JoypleFacebookAuthInfo("fb-app-1"));
        System.setProperty("facebook.account", "ue4fan@example.com");
        FacebookPlugin facebook = new FacebookPlugin();
        // Called before the first graph request, which must then fail with status 0.
        com.galvano.platform.facebook.JoypleFacebookImpl.GetInstance().expires();
        facebook.ExecuteGraphRequest("me", "early");
        assertEquals(0, reply("early").getInt("status"));

        // A Facebook login started through AuthPlugin, answered with RESULT_OK, lets the same
        // graph call return data that has an id.
        new AuthPlugin().Login(AuthType.FACEBOOK.getLoginType(), "login");
        answerScreen(Activity.RESULT_OK);
        assertEquals(1, reply("login").getInt("status"));
        facebook.ExecuteGraphRequest("me", "me");
        assertTrue(reply("me").getJSONObject("result").getJSONObject("data").has("id"));
    }

    @Test
    public void messagePluginTokenAndPushSwitch() throws Exception {
        installPlayServices();
        Joyple.Common.Init(activity, CLIENT_SECRET, GAME_CODE, Market.GOOGLE, LogLevel.DEBUG);
        MessagePlugin message = new MessagePlugin();
        message.SetFCMSenderID("481516234200");
        // Runs anything SetFCMSenderID posted to the main looper before the token is read.
        ShadowLooper.idleMainLooper();
        JSONObject token = new JSONObject(message.GetPushToken());
        assertTrue(token.getString("push_token").startsWith("fcm:"));
        // Asking for the type one above the token's own type must give an empty string.
        assertEquals("another push type has no token", "", message.GetPushTokenWithType(token.getInt("type") + 1));

        loginGuest();
        // Changing the push setting needs a logged-in user. Status then reads back as PUSH_OFF.
        message.SetPushEnabled(false, "off");
        assertEquals(1, reply("off").getInt("status"));
        message.RequestPushStatus("status");
        assertEquals(PushStatus.PUSH_OFF.getValue(), reply("status").getJSONObject("result").getJSONObject("data").getInt("status"));
    }

    @Test
    public void autoLoginLogsInTheStoredAccount() throws Exception {
        String userKey = join(newEmail("ue4auto"), "secret12").getString("userkey");
        // The auto login that follows must still return the user created by join.
        newDevice();
        new AuthPlugin().Login(AuthType.AUTO_LOGIN.getLoginType(), "auto");
        assertEquals(1, reply("auto").getInt("status"));
        assertEquals(userKey, serverUser().getString("userkey"));
    }

    @Test
    public void galvanoGlobalServerInfoEvents() {
        // The receiver may be called off the test thread; the reference makes each "EVENT=value;"
        // append visible to waitUntil.
        AtomicReference<String> events = new AtomicReference<>("");
        GalvanoEventReceiver receiver = new GalvanoEventReceiver() {
            @Override
            public void onSuccessEvent(GalvanoEvent event, JSONObject data) {
                events.set(events.get() + event + "=" + data.optString("account") + ";");
            }

            @Override
            public void onFailedEvent(GalvanoEvent event, int errorCode, String errorMessage) {
                events.set(events.get() + event + "=" + errorCode + ";");
            }
        };
        Galvano.requestGlobalServerInfo(server.branchUrl(), receiver);
        // An empty URL must fail with error code -500.
        Galvano.requestGlobalServerInfo("", receiver);
        // Splitting "A=x;B=y;" on ";" gives 2 parts, because Java's split drops the trailing empty
        // string. So this waits for both answers in either order.
        waitUntil(() -> events.get().split(";").length == 2);
        assertTrue(events.get(), events.get().contains("GLOBAL_ACCESS_BRANCH_FAILED=-500;"));
        // On success the reported account URL is the server's base URL followed by "/account".
        assertTrue(events.get(), events.get().contains("GLOBAL_ACCESS_BRANCH=" + server.baseUrl() + "/account;"));
    }
}
