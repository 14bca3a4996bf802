/*
 * Runs the SDK end to end in one Robolectric test: a local PlatformServer answers its requests,
 * the activity is built and handed to both UE4 config classes, and Common is set up before any
 * plugin call. Plugin calls that answer through UE4SendObject are each followed by a wait for
 * UnrealSide to record a reply under their callback id, and the tracker events are followed by a
 * wait on the server's QA log.
 */
package com.galvano.example;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.galvano.platform.Joyple;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.log.LogLevel;
import com.galvano.platform.ue4.JoypleConfig;
import com.galvano.platform.ue4.plugin.AuthPlugin;
import com.galvano.platform.ue4.plugin.BillingPlugin;
import com.galvano.platform.ue4.plugin.MessagePlugin;
import com.galvano.platform.ue4.plugin.UserPlugin;
import com.galvano.tracker.ue4.JoypleTrackerConfig;
import com.galvano.tracker.ue4.plugin.CommonPlugin;
import com.galvano.tracker.ue4.plugin.EventPlugin;
import com.galvano.tracker.ue4.plugin.FunnelPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stub.server.PlatformServer;
import stub.server.TrackerRoutes;

/**
 * The host's part, run under Robolectric: a game that starts the platform server stand-in, sets the
 * SDK up with the client id, game code and market it is given (-Dexample.clientId, .gameCode,
 * .market, on the device -Dexample.deviceId), then calls it as an Unreal game does and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.galvano.platform.ue4", shadows = UnrealSide.class)
public class ExampleGame {
    @Test
    public void run() throws Exception {
        // Integer.getInteger gives 0 when -Dexample.port is not set; every URL below is taken from
        // the server itself, not built from that number.
        PlatformServer server = new PlatformServer(Integer.getInteger("example.port", 0));
        server.start();
        // Points the country lookup and the QA tracker log at this server, whose
        // TrackerRoutes.logs is read under the QA key at the end.
        System.setProperty("joyple.country.url", server.baseUrl() + "/country");
        System.setProperty("joyple.tracker.log.QA", server.baseUrl() + "/tracker/QA");

        // setup() takes the activity through create, start and resume, so its lifecycle has
        // already been forwarded to UE4JoypleActivityLifeCycle before the SDK is set up.
        ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        Settings.Secure.putString(game.get().getContentResolver(), Settings.Secure.ANDROID_ID, System.getProperty("example.deviceId", "example-device"));
        // Registers a package named com.google.android.gms with the shadow package manager, so the
        // Robolectric device reports it as installed.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.applicationInfo = new ApplicationInfo();
        playServices.applicationInfo.packageName = playServices.packageName;
        Shadows.shadowOf(game.get().getPackageManager()).installPackage(playServices);
        // The plugins act on the activity kept in these two fields, so both are set before the
        // first plugin call.
        JoypleConfig.UEGameActivity = game.get();
        JoypleTrackerConfig.UEGameActivity = game.get();

        // Without properties this is client example-client, game code 1001 and market GOOGLE;
        // Market.valueOf throws IllegalArgumentException for a name that is not a Market constant.
        Joyple.Common.Init(game.get(), System.getProperty("example.clientId", "example-client"),
                Integer.getInteger("example.gameCode", 1001), Market.valueOf(System.getProperty("example.market", "GOOGLE")), LogLevel.RELEASE);
        System.out.println("game code: " + Joyple.Common.GetGameCode() + ", market: " + Joyple.Common.GetMarket());
        AtomicReference<JoypleResult<JSONObject>> urls = new AtomicReference<>();
        Joyple.Common.RequestJoypleServiceURL(server.branchUrl(), urls::set);
        waitUntil(() -> urls.get() != null);
        System.out.println("service URLs: " + urls.get().getContent());

        new MessagePlugin().SetFCMSenderID(System.getProperty("example.fcmSenderId", "100200300400"));
        waitUntil(() -> !new MessagePlugin().GetPushToken().isEmpty());
        System.out.println("push token: " + new MessagePlugin().GetPushToken());
        // The second argument is the callback id; reply waits until UnrealSide has stored an
        // answer whose callback_id equals it.
        new AuthPlugin().Login(AuthType.GUEST.getLoginType(), "login");
        reply("login");
        System.out.println("local user: " + new UserPlugin().GetJoypleLocalUser());
        new BillingPlugin().Init("billing");
        reply("billing");
        new MessagePlugin().RequestPushStatus("push");
        reply("push");

        new CommonPlugin().Initialize(1, 1, 1, Joyple.Common.GetGameCode(), "{\"provider\":[]}", 1, false);
        new EventPlugin().TrackerEventGamePlayStart();
        new FunnelPlugin().TrackerEventFunnelInstallGame();
        waitUntil(() -> TrackerRoutes.logs.containsKey("QA") && TrackerRoutes.logs.get("QA").size() >= 2);
        System.out.println("tracker logs: " + TrackerRoutes.logs.get("QA"));

        game.pause().stop().destroy();
        server.stop();
    }

    private static void reply(String callbackId) {
        waitUntil(() -> UnrealSide.REPLIES.containsKey(callbackId));
    }

    /**
     * Polls every 10 ms and runs the main looper's pending tasks between checks, so callbacks
     * posted to it can fire; it returns when the condition holds, after 15 s, or on interrupt, and
     * in each case it does not report which.
     */
    private static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
