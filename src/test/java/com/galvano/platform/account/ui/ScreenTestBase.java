package com.galvano.platform.account.ui;

import com.galvano.platform.Joyple;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvano.platform.account.AuthTestBase;
import com.galvano.platform.account.JoypleAuthImpl;
import com.galvano.platform.account.core.JProfileUIState;
import com.galvano.platform.account.core.JoypleUIType;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleProxyActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the account screens as a person would: opens them through JoypleAuthImpl, finds views by
 * their resource names, clicks, types, and hands each finished screen's result back to the
 * activity that started it.
 */
public abstract class ScreenTestBase extends AuthTestBase {
    protected static final String PASSWORD = "secret12";

    /** The proxy that loginByUI starts, and the login screen it started for a result. */
    protected JoypleProxyActivity proxy;

    /** A screen that a test left open is gone with its test. */
    @Before
    public void noScreenOpen() {
        JoypleAuthImpl.GetInstance().setAsyncJoypleUI(false);
    }

    /** Registers a fresh email user and logs it in; answers the address. */
    protected String joinWithEmail() {
        String email = newEmail("screen");
        join(email, PASSWORD);
        return email;
    }

    protected JoypleMainActivity openLoginUI(Pending<Void> callback) {
        Joyple.Auth.LoginByUI(activity, JoypleUIType.LOGIN_UI, callback);
        proxy = Robolectric.buildActivity(JoypleProxyActivity.class, nextIntent(activity, false, component(JoypleProxyActivity.class))).setup().get();
        return started(proxy, JoypleMainActivity.class);
    }

    /** Opens the account settings screen for the logged-in user. */
    protected JoypleMainActivity openAccountSettings(Pending<JProfileUIState> callback) {
        Joyple.Auth.ShowProfileByUI(activity, callback);
        return started(activity, JoypleMainActivity.class);
    }

    /** The intents that started the screens, kept to hand each screen's result back. */
    private static final Map<Activity, Intent> startIntents = new HashMap<>();

    /** Starts, as Android would, the activity that `from` started for a result. */
    protected static <A extends Activity> A started(Activity from, Class<A> type) {
        Intent intent = nextIntent(from, true, component(type));
        A started = Robolectric.buildActivity(type, intent).setup().get();
        startIntents.put(started, intent);
        idle();
        return started;
    }

    /**
     * The next intent that `from` started (for a result, or not) and the test looks for; the
     * intents before it are passed over.
     */
    protected static Intent nextIntent(Activity from, boolean forResult, Predicate<Intent> wanted) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            while (found[0] == null) {
                ShadowActivity.IntentForResult started = forResult ? shadowOf(from).getNextStartedActivityForResult() : null;
                Intent next = forResult ? (started == null ? null : started.intent) : shadowOf(from).getNextStartedActivity();
                if (next == null) {
                    return false;
                }
                found[0] = wanted.test(next) ? next : null;
            }
            return true;
        });
        return found[0];
    }

    protected static Predicate<Intent> component(Class<?> type) {
        return intent -> intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName());
    }

    /** Hands the finished activity's result back to `to`, which started it. */
    protected static void deliver(Activity to, Activity finished) {
        shadowOf(to).receiveResult(startIntents.remove(finished), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(Activity screen, String name) {
        return (V) screen.findViewById(JR.id(name));
    }

    protected static String text(Activity screen, String name) {
        return ((TextView) view(screen, name)).getText().toString();
    }

    protected static void type(Activity screen, String name, String value) {
        ((EditText) view(screen, name)).setText(value);
    }

    protected static void click(Activity screen, String name) {
        View button = view(screen, name);
        button.performClick();
        idle();
    }

    /** Waits for the shown dialog that has the named view, and clicks it. */
    protected static void clickDialog(String name) {
        waitFor(() -> dialogView(name) != null);
        dialogView(name).performClick();
        idle();
    }

    private static View dialogView(String name) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.isShowing() ? dialog.findViewById(JR.id(name)) : null;
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** Idles the main looper until the condition holds, while the SDK's requests run (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
