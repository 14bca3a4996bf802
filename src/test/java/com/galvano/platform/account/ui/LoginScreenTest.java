/*
 * Drives the login screen as a user would, through the ScreenTestBase helpers. Each test calls
 * LoginByUI, builds the proxy activity from the intent it started, and finds views by resource
 * name to click and type. Once the screen finishes, the test hands its result back to the proxy,
 * which lets the proxy answer the Pending callback the test then checks. Some tests change shared
 * state and put it back at the end: the VTC flag, CommonRoutes.policies and the EULA flag. The
 * state they change also includes the system properties that set provider accounts and
 * AccountRoutes.appleAccount.
 */
package com.galvano.platform.account.ui;

import com.galvano.platform.Joyple;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.account.core.JoypleUIType;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.idp.JoypleAppleAuthInfo;
import com.galvano.platform.common.idp.JoypleFacebookAuthInfo;
import com.galvano.platform.common.idp.JoypleGoogleAuthInfo;
import com.galvano.platform.common.idp.JoypleVTCAuthInfo;
import com.galvano.platform.facebook.JoypleFacebookImpl;
import com.galvano.platform.common.policy.ui.JoyplePolicyActivity;
import com.galvano.platform.common.webview.JoypleWebViewActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.goplay.gamesdk.core.GoPlaySDK;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import stub.server.AccountRoutes;
import stub.server.CommonRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gets the activity, the server and the helpers for opening, driving and finishing screens from
 * ScreenTestBase.
 */
public class LoginScreenTest extends ScreenTestBase {
    @Test
    public void eachProviderButtonLogsIn() throws Exception {
        // Registers Google, Facebook, Apple and VTC auth info so that, with guest, all five
        // provider layouts checked in the loop can appear on one login screen.
        Joyple.Common.SetAuthProviders(new JoypleGoogleAuthInfo("google-client"), new JoypleFacebookAuthInfo("facebook-app"),
                new JoypleAppleAuthInfo(), new JoypleVTCAuthInfo("vtc-client", "vtc-secret"));
        // VTC is switched on separately from its auth info, and switched back off after the loop.
        Joyple.Common.SetVTCEnabled(true);
        installPlayServices();
        JoypleFacebookImpl.GetInstance().expires();
        // The nanoTime suffix gives each run its own account names, so these logins do not land on
        // accounts another test left on the shared server.
        String account = "player" + System.nanoTime();
        // Sets the account each provider's sign-in answers with; the different suffixes keep the
        // Google and Facebook addresses apart.
        System.setProperty(GoogleSignIn.ACCOUNT_PROPERTY, account + "@gmail.example");
        System.setProperty(LoginManager.ACCOUNT_PROPERTY, account + "@facebook.example");
        System.setProperty(GoPlaySDK.ACCOUNT_PROPERTY, account);
        // Apple's account is set on the server routes instead, because Apple sign-in is played
        // through a message fetched from the server (see applePageMessage).
        AccountRoutes.appleAccount = account + ".apple";

        // Each provider string must match an AuthType constant once upper-cased, for example "vtc"
        // becomes VTC; otherwise valueOf throws IllegalArgumentException. Each iteration opens a
        // fresh login screen on top of the previous login.
        for (String provider : new String[] {"guest", "google", "facebook", "apple", "vtc"}) {
            // A fresh Pending per iteration, so each provider's result is checked on its own.
            Pending<Void> login = new Pending<>();
            JoypleMainActivity screen = openLoginUI(login);
            // The provider name is the assertion message, so a failure names the iteration it came
            // from.
            assertEquals(provider, View.VISIBLE, view(screen, "joyple_login_" + provider + "_layout").getVisibility());
            click(screen, "joyple_login_" + provider + "_btn");
            signIn(screen, provider);
            // The screen finishes itself after sign-in; its result is then handed to the proxy
            // that started it for a result, which answers the callback.
            waitFor(screen::isFinishing);
            deliver(proxy, screen);
            assertTrue(provider + " " + login.get(), login.get().isSuccess());
            // The current auth type must have switched to this provider, which shows the login
            // reached the SDK and not just the callback.
            assertEquals(AuthType.valueOf(provider.toUpperCase()), Joyple.Auth.GetCurrentAuthType());
        }
        Joyple.Common.SetVTCEnabled(false);
    }

    /** Plays the provider's own sign-in screen, where it has one. */
    private void signIn(JoypleMainActivity screen, String provider) throws Exception {
        // Only google, facebook and apple take extra steps; for guest and vtc the button click
        // alone must carry the login, and only the final idle runs.
        if (provider.equals("google")) {
            signInWithGoogle(screen);
        } else if (provider.equals("facebook")) {
            // Waits for the Facebook login intent, skipping other intents the screen started, and
            // answers it with RESULT_OK, passing the same intent back as the result data.
            Intent logIn = nextIntent(screen, true, intent -> LoginManager.ACTION_LOGIN.equals(intent.getAction()));
            shadowOf(screen).receiveResult(logIn, Activity.RESULT_OK, logIn);
        } else if (provider.equals("apple")) {
            // Apple sign-in runs in a web view screen that the login screen starts for a result.
            JoypleWebViewActivity page = started(screen, JoypleWebViewActivity.class);
            String message = applePageMessage();
            // The page would post its message to the web view's JavaScript interface named
            // "Signinwithapple"; the test calls that interface directly instead of loading a page.
            Object bridge = shadowOf((android.webkit.WebView) page.findViewById(JR.id("joyple_webview_content"))).getJavascriptInterface("Signinwithapple");
            java.lang.reflect.Method setMessage = bridge.getClass().getMethod("setMessage", String.class);
            // Lets reflection invoke setMessage even if the bridge's class itself is not public.
            setMessage.setAccessible(true);
            setMessage.invoke(bridge, message);
            idle();
            // The web view screen's result goes back to the login screen, which started it, not to
            // the proxy.
            deliver(screen, page);
        }
        // Runs whatever the sign-in step queued on the main looper before the caller waits for the
        // screen to finish.
        idle();
    }

    /** What Apple's sign-in page, posted the client secret, hands to the app. */
    private static String applePageMessage() throws Exception {
        // Calls the server's Apple login route directly with HttpURLConnection, outside the SDK,
        // to get the message the page would produce.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/account/auth/apple/login").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The form body is built by hand with no URL-encoding, so CLIENT_SECRET must not
            // contain & or = characters.
            out.write(("login_type=31&client_secret=" + CLIENT_SECRET).getBytes(StandardCharsets.UTF_8));
        }
        // The "\A" delimiter makes next() return the whole response as one token; next() throws
        // NoSuchElementException if the body is empty.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next()).getJSONObject("result").getString("message");
        }
    }

    @Test
    public void emailBoxLogsIn() {
        // joinWithEmail leaves the new user logged in, so the test logs out first; the user key is
        // kept to show that the later login reaches the same account.
        String email = joinWithEmail();
        String userKey = Profile.getLocalUser().getUserKey();
        JoypleResult<Void> loggedOut = await(cb -> Joyple.Auth.Logout(activity, cb));
        assertTrue(loggedOut.isSuccess());

        Pending<Void> login = new Pending<>();
        JoypleMainActivity screen = openLoginUI(login);
        // The email box stays hidden until the email button is clicked.
        assertEquals(View.GONE, view(screen, "joyple_email_contents_area").getVisibility());
        click(screen, "joyple_login_email_btn");
        assertEquals(View.VISIBLE, view(screen, "joyple_email_contents_area").getVisibility());
        assertEquals("Email", text(screen, "joyple_email_account_text"));
        // After logout the box is filled in with the address joined above, so only the password
        // has to be typed.
        assertEquals("the joined email fills the box", email, text(screen, "joyple_email_account_edit"));
        type(screen, "joyple_email_password_edit", PASSWORD);
        click(screen, "joyple_email_login_try_btn");
        waitFor(screen::isFinishing);
        deliver(proxy, screen);

        assertTrue(login.get().toString(), login.get().isSuccess());
        assertEquals(userKey, Profile.getLocalUser().getUserKey());
    }

    @Test
    public void registerScreenJoinsAfterThePolicyStep() throws Exception {
        // With the EULA no longer ignored, registration has to go through the policy screen first;
        // this test does not reset the flag.
        JoypleGameInfoManager.GetInstance().setIgnoreEula(false);
        // Adds one required SERVICE policy to agree to; the finally removes entry 0, which relies
        // on this being the first policy in the list.
        CommonRoutes.policies.put(new JSONObject().put("ordering", 1).put("type", "SERVICE").put("required", "Y").put("url", "http://127.0.0.1/terms"));
        try {
            Pending<Void> login = new Pending<>();
            JoypleMainActivity screen = openLoginUI(login);
            click(screen, "joyple_login_email_btn");
            click(screen, "joyple_email_register_btn");
            JoyplePolicyActivity policy = started(screen, JoyplePolicyActivity.class);
            click(policy, "joyple_policy_all_agree_btn");
            // Advances the main looper's clock by one second so any tasks the policy screen posted
            // with a delay run before its result is delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            deliver(screen, policy);
            // Once the policy result reaches it, the main screen has switched to the register form
            // and shows a back button.
            assertEquals("Register", text(screen, "joyple_main_title_text"));
            assertEquals(View.VISIBLE, view(screen, "joyple_main_pre_btn").getVisibility());

            String email = newEmail("screen");
            type(screen, "joyple_register_email_edit", email);
            type(screen, "joyple_register_password_edit", PASSWORD);
            type(screen, "joyple_register_confirm_password_edit", PASSWORD);
            click(screen, "joyple_register_try_btn");
            waitFor(screen::isFinishing);
            // The screen's result code is checked before delivery, while it is still readable from
            // the finished screen.
            assertEquals(15011, shadowOf(screen).getResultCode());
            deliver(proxy, screen);

            assertTrue(login.get().toString(), login.get().isSuccess());
            // The server's record for the logged-in user must carry the address typed into the
            // form.
            assertEquals(email, serverUser().optString("email"));
        } finally {
            CommonRoutes.policies.remove(0);
        }
    }

    @Test
    public void findPasswordScreenSendsATemporaryPassword() throws Exception {
        String email = joinWithEmail();
        String userKey = Profile.getLocalUser().getUserKey();

        // The callback is never checked, because this flow shows a message and does not finish the
        // screen.
        JoypleMainActivity screen = openLoginUI(new Pending<Void>());
        click(screen, "joyple_login_email_btn");
        click(screen, "joyple_email_forgot_password_btn");
        assertEquals("Find password", text(screen, "joyple_main_title_text"));
        type(screen, "joyple_find_password_email_edit", email);
        click(screen, "joyple_find_password_next_btn");
        // The reset goes through the server, so the test idles until the confirmation view
        // appears.
        waitFor(() -> view(screen, "joyple_find_send_finish").getVisibility() == View.VISIBLE);

        assertEquals("A temporary password has been sent to your email address.", text(screen, "joyple_find_send_finish_text"));
        // The server's stored password must differ from PASSWORD ("secret12") that the user joined
        // with.
        assertNotEquals(PASSWORD, server.users.get(userKey).getString("password"));
    }

    @Test
    public void fieldErrorsShowUnderTheirFields() {
        String email = joinWithEmail();
        JoypleMainActivity screen = openLoginUI(new Pending<Void>());
        click(screen, "joyple_login_email_btn");
        type(screen, "joyple_email_account_edit", "not-an-email");
        type(screen, "joyple_email_password_edit", PASSWORD);
        click(screen, "joyple_email_login_try_btn");
        // Checked straight after the click with no waitFor, so this error must come without a
        // server round trip; the box is also cleared.
        assertEquals("Please enter a valid email address.", text(screen, "joyple_email_account_error_text"));
        assertEquals("", text(screen, "joyple_email_account_edit"));

        type(screen, "joyple_email_account_edit", email);
        type(screen, "joyple_email_password_edit", "wrong-password");
        click(screen, "joyple_email_login_try_btn");
        // A wrong password is only known from the server's reply, hence the waitFor.
        waitFor(() -> view(screen, "joyple_email_password_error_text").getVisibility() == View.VISIBLE);
        assertEquals("The email address or password is wrong.", text(screen, "joyple_email_password_error_text"));

        // A Korean device: the register screen asks for the age check.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("45005");
        click(screen, "joyple_email_register_btn");
        assertEquals(View.VISIBLE, view(screen, "joyple_register_policy_layout").getVisibility());
        // Fields are left wrong one at a time. The email is still empty here, so the email error
        // is the one checked, even though "123" is also too short.
        type(screen, "joyple_register_password_edit", "123");
        click(screen, "joyple_register_try_btn");
        assertEquals("Please enter your email address.", text(screen, "joyple_register_email_error_text"));

        type(screen, "joyple_register_email_edit", newEmail("screen"));
        click(screen, "joyple_register_try_btn");
        // "123" has 3 characters, below the 6-character minimum in the message.
        assertEquals("The password must be 6 to 16 characters without spaces.", text(screen, "joyple_register_password_error_text"));

        type(screen, "joyple_register_password_edit", PASSWORD);
        // "secret12x" against "secret12" makes the confirmation differ by one character.
        type(screen, "joyple_register_confirm_password_edit", PASSWORD + "x");
        click(screen, "joyple_register_try_btn");
        assertEquals("The passwords do not match.", text(screen, "joyple_register_confirm_password_error_text"));

        type(screen, "joyple_register_confirm_password_edit", PASSWORD);
        click(screen, "joyple_register_try_btn");
        // All fields are now valid but the age check shown for this operator is left unticked. The
        // screen not finishing shows that no request went out.
        assertEquals(View.VISIBLE, view(screen, "joyple_register_policy_error_text").getVisibility());
        assertEquals("Please confirm that you are 14 years of age or older.", text(screen, "joyple_register_policy_error_text"));
        assertTrue("nothing was sent", !screen.isFinishing());
    }

    @Test
    public void aRecreatedProxyOpensTheLoginScreenOnce() {
        Joyple.Auth.LoginByUI(activity, JoypleUIType.LOGIN_UI, new Pending<Void>());
        // Builds the proxy by hand from the intent that LoginByUI started, so the test holds its
        // controller and can recreate it.
        ActivityController<JoypleProxyActivity> controller = Robolectric.buildActivity(JoypleProxyActivity.class,
                nextIntent(activity, false, component(JoypleProxyActivity.class))).setup();
        // Takes off the login screen the first proxy instance started, so that start is not
        // counted below.
        nextIntent(controller.get(), true, component(JoypleMainActivity.class));
        controller.recreate();
        // After recreate, controller.get() is the new proxy instance; the loop takes each intent
        // it started for a result until none is left, and none may open the login screen again.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(controller.get()).getNextStartedActivityForResult()) != null; ) {
            assertFalse(component(JoypleMainActivity.class).test(next.intent));
        }
    }

    @Test
    public void closeReachesTheCaller() {
        Pending<Void> closed = new Pending<>();
        JoypleMainActivity screen = openLoginUI(closed);
        click(screen, "joyple_main_close_btn");
        // Closing finishes the screen without a login; its result still has to reach the proxy for
        // the callback to receive -501.
        deliver(proxy, screen);
        assertEquals(-501, closed.get().getErrorCode());
    }
}
