package com.galvano.platform.account;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;

import com.galvano.platform.Joyple;
import com.galvano.platform.SdkTestBase;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stub.server.AccountRoutes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A logged-out SDK with its account part initialised, on a device no one has logged in from, with
 * the policy step off unless a test turns it on.
 */
public abstract class AuthTestBase extends SdkTestBase {
    @Before
    public void startAuth() {
        JoypleSession.expires();
        JoypleData.getInstance().clear();
        Joyple.Common.SetIgnoreEura(true);
        newDevice();
    }

    @After
    public void stopAuth() {
        Joyple.Common.SetIgnoreEura(false);
        AccountRoutes.appleAccount = null;
    }

    /** Gives the device an Android id no login has used. */
    protected String newDevice() {
        String deviceId = "device-" + System.nanoTime();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        return deviceId;
    }

    protected static String newEmail(String name) {
        return name + System.nanoTime() + "@mail.example";
    }

    /** The server's record of the logged-in user. */
    protected JSONObject serverUser() {
        return server.users.get(Profile.getLoginUserKey());
    }

    /** Runs a call that answers no content and asserts that it succeeded. */
    protected static void succeeds(Consumer<IJoypleResultCallback<Void>> call) {
        assertSuccess(await(call));
    }

    /** The error code of a call that answers no content. */
    protected static int errorCode(Consumer<IJoypleResultCallback<Void>> call) {
        return await(call).getErrorCode();
    }

    protected JSONObject loginGuest() {
        succeeds(cb -> Joyple.Auth.LoginWithType(activity, AuthType.GUEST, cb));
        return serverUser();
    }

    protected JSONObject join(String email, String password) {
        succeeds(cb -> Joyple.Auth.LoginWithJoin(activity, email, password, cb));
        return serverUser();
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not within 10 s");
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** Waits until the game activity has started an activity for a result. */
    protected ShadowActivity.IntentForResult waitForStartedActivity() {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).peekNextStartedActivityForResult();
    }

    /** Plays Google's sign-in screen, which the SDK opens through its proxy from `from`; it picks the account. */
    protected static void signInWithGoogle(Activity from) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        JoypleProxyActivity proxy = Robolectric.buildActivity(JoypleProxyActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult signIn = shadowOf(proxy).getNextStartedActivityForResult();
        shadowOf(proxy).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        ShadowLooper.idleMainLooper();
    }

    /** Waits (10 s at most) until an SDK dialog with buttons shows, and returns it. */
    protected static Dialog waitForDialog() {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(JR.id("joyple_dialog_confirm_1_btn")) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog within 10 s");
    }

    protected static void assertSuccess(JoypleResult<?> result) {
        assertTrue(result.toString(), result.isSuccess());
    }
}
