package com.galvano.platform;

import android.app.Activity;

import com.galvano.platform.common.JoypleCommonImpl;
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

    @Before
    public void startSdk() throws Exception {
        synchronized (SdkTestBase.class) {
            if (server == null) {
                server = new PlatformServer(0);
                server.start();
            }
        }
        System.setProperty("joyple.country.url", server.baseUrl() + "/country");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        JoypleCommonImpl.GetInstance().initialize(activity, CLIENT_SECRET, GAME_CODE, Market.GOOGLE, LogLevel.DEBUG);
        JoypleResult<JSONObject> urls = await(cb -> JoypleCommonImpl.GetInstance().requestJoypleServiceUrl(server.branchUrl(), cb));
        assertTrue(urls.toString(), urls.isSuccess());
    }

    /** Runs the call and idles the main looper until its callback has answered (10 s at most). */
    protected static <T> JoypleResult<T> await(java.util.function.Consumer<IJoypleResultCallback<T>> call) {
        AtomicReference<JoypleResult<T>> answer = new AtomicReference<>();
        call.accept(answer::set);
        long end = System.currentTimeMillis() + 10000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (answer.get() == null) {
            throw new AssertionError("no answer within 10 s");
        }
        return answer.get();
    }
}
