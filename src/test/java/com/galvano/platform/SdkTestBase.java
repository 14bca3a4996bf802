package com.galvano.platform;

import android.app.Activity;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.log.LogLevel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import stub.server.PlatformServer;

import static org.junit.Assert.assertTrue;

/**
 * Starts the platform server stand-in once per test JVM (the SDK keeps its service URLs in
 * singletons), and before each test a game activity with the SDK initialised against it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String CLIENT_SECRET = "test-client-secret";
    protected static final int GAME_CODE = 7001;
    protected static PlatformServer server;

    protected Activity activity;

    /** The host's part: a game activity that hands its activity results to the SDK. */
    public static class GameActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            com.galvano.platform.common.core.JoypleActivityHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            com.galvano.platform.common.core.JoypleActivityHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    @Before
    public void startSdk() throws Exception {
        synchronized (SdkTestBase.class) {
            if (server == null) {
                server = new PlatformServer(0);
                server.start();
            }
        }
        System.setProperty("joyple.country.url", server.baseUrl() + "/country");
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Joyple.Common.Init(activity, CLIENT_SECRET, GAME_CODE, Market.GOOGLE, LogLevel.DEBUG);
        JoypleResult<JSONObject> urls = await(cb -> Joyple.Common.RequestJoypleServiceURL(server.branchUrl(), cb));
        assertTrue(urls.toString(), urls.isSuccess());
    }

    /** Gives the device Google Play services, which the Google sign-in, games and push stand-ins look for. */
    protected void installPlayServices() {
        android.content.pm.PackageInfo playServices = new android.content.pm.PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.applicationInfo = new android.content.pm.ApplicationInfo();
        playServices.applicationInfo.packageName = playServices.packageName;
        org.robolectric.Shadows.shadowOf(activity.getPackageManager()).installPackage(playServices);
    }

    /** Starts, as Android would, the activity that the game activity last started for a result. */
    protected <A extends Activity> A startedActivity(Class<A> type) {
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished activity's result back to the game activity that started it. */
    protected void deliverResult(Activity finished) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult();
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(finished);
        org.robolectric.Shadows.shadowOf(activity).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
    }

    /** A callback's answer, waited for by idling the main looper (10 s at most). */
    public static final class Pending<T> implements IJoypleResultCallback<T> {
        private final AtomicReference<JoypleResult<T>> mAnswer = new AtomicReference<>();

        @Override
        public void onResult(JoypleResult<T> result) {
            mAnswer.set(result);
        }

        public boolean answered() {
            ShadowLooper.idleMainLooper();
            return mAnswer.get() != null;
        }

        public JoypleResult<T> get() {
            long end = System.currentTimeMillis() + 10000;
            while (!answered() && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            if (mAnswer.get() == null) {
                throw new AssertionError("no answer within 10 s");
            }
            return mAnswer.get();
        }
    }

    /** Runs the call and waits for its callback's answer. */
    protected static <T> JoypleResult<T> await(java.util.function.Consumer<IJoypleResultCallback<T>> call) {
        Pending<T> pending = new Pending<>();
        call.accept(pending);
        return pending.get();
    }
}
