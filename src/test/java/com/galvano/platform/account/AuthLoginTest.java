/*
 * Covers the SDK's login paths against the test server: guest login with and without the terms
 * step, token reissue on auto-login, advertising id upload, Kakao and Apple logins, and the
 * maintenance and dormant-account interruptions. Tests that need a screen start the login with a
 * Pending callback, wait for the SDK to open an activity or dialog, press its buttons or feed its
 * script bridge, then hand the result back before reading the callback. Server settings in
 * CommonRoutes and AccountRoutes are static and shared, so each test that changes them restores
 * them in a finally block.
 */
package com.galvano.platform.account;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.policy.ui.JoyplePolicyActivity;
import com.galvano.platform.common.webview.JoypleWebViewActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;

import stub.server.AccountRoutes;
import stub.server.CommonRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AuthLoginTest extends AuthTestBase {
    /**
     * One required SERVICE policy, enough for the server to ask for the terms screen before login.
     */
    private static JSONObject requiredPolicy() throws Exception {
        return new JSONObject().put("ordering", 1).put("type", "SERVICE").put("required", "Y").put("url", "http://127.0.0.1/terms");
    }

    @Test
    public void guestLoginWithThePolicyStep() throws Exception {
        // policies is shared by every test on the server, so the entry added here is removed again
        // in finally.
        CommonRoutes.policies.put(requiredPolicy());
        // EULA handling has to be turned on for the SDK to show the policy activity;
        // ignoredEulaSkipsThePolicyStep shows that without it no activity is started.
        Joyple.Common.SetIgnoreEura(false);
        try {
            // The callback is held in a Pending and not awaited, because it cannot fire until the
            // policy activity has finished.
            Pending<Void> login = new Pending<>();
            Joyple.Auth.LoginWithType(activity, AuthType.GUEST, login);
            waitForStartedActivity();
            JoyplePolicyActivity policy = startedActivity(JoyplePolicyActivity.class);
            policy.findViewById(JR.id("joyple_policy_all_agree_btn")).performClick();
            // Advancing the main looper by one second runs work the click posted with a delay, so
            // the policy activity has its result set before deliverResult reads it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            deliverResult(policy);

            assertSuccess(login.get());
            JSONObject user = serverUser();
            assertEquals("[1]", user.getJSONArray("services").toString());
            // A guest's account entry under key 1 is the user's jdid.
            assertEquals(user.getJSONObject("accounts").getString("1"), user.getString("jdid"));
            assertEquals(AuthType.GUEST, Joyple.Auth.GetCurrentAuthType());
        } finally {
            CommonRoutes.policies.remove(0);
        }
    }

    @Test
    public void ignoredEulaSkipsThePolicyStep() throws Exception {
        CommonRoutes.policies.put(requiredPolicy());
        try {
            loginGuest();
            // No activity was started for a result, so the policy step was skipped even though a
            // required policy exists.
            assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        } finally {
            CommonRoutes.policies.remove(0);
        }
    }

    @Test
    public void autoLoginReissuesTheStoredTokens() {
        JSONObject user = loginGuest();
        String firstToken = Joyple.Auth.GetAccessToken();
        succeeds(cb -> Joyple.Auth.Login(activity, cb));
        String secondToken = Joyple.Auth.GetAccessToken();
        // Each login, whether explicit or AUTO_LOGIN, must issue a new access token while keeping
        // the same user and auth type.
        assertNotEquals(firstToken, secondToken);
        succeeds(cb -> Joyple.Auth.LoginWithType(activity, AuthType.AUTO_LOGIN, cb));
        assertNotEquals(secondToken, Joyple.Auth.GetAccessToken());
        assertEquals(user.optString("userkey"), Profile.getLoginUserKey());
        assertEquals(AuthType.GUEST, Joyple.Auth.GetCurrentAuthType());
    }

    @Test
    public void autoLoginNeedsStoredTokens() {
        JoypleResult<Void> result = await(cb -> Joyple.Auth.LoginWithType(activity, AuthType.AUTO_LOGIN, cb));
        // No login has happened in this test, so AUTO_LOGIN finds no stored tokens and fails with
        // -514.
        assertEquals(-514, result.getErrorCode());
    }

    @Test
    public void loginCollectsTheAdvertisingId() throws Exception {
        String deviceId = newDevice();
        JSONObject user = loginGuest();
        // The adid reaches the server only some time after the login callback, hence waitUntil;
        // the expected value is the name-based UUID of the device id's UTF-8 bytes.
        waitUntil(() -> user.has("adid"));
        assertEquals(deviceId, user.getString("udid"));
        assertEquals(UUID.nameUUIDFromBytes(deviceId.getBytes(StandardCharsets.UTF_8)).toString(), user.getString("adid"));
    }

    @Test
    public void kakaoLoginWithTokenAndPlayerId() throws Exception {
        String playerId = "kakao-" + System.nanoTime();
        succeeds(cb -> Joyple.Auth.LoginWithKakao(activity, "kakao-token", playerId, cb));
        // The player id sent with the Kakao token is kept by JoypleGameInfoManager and also stored
        // on the server under key 28.
        assertEquals(playerId, JoypleGameInfoManager.GetInstance().getKakaoPlayerId());
        assertEquals(playerId, serverUser().getJSONObject("accounts").getString("28"));
        assertEquals(AuthType.KAKAO, Joyple.Auth.GetCurrentAuthType());
    }

    @Test
    public void appleLoginThroughTheSignInPage() throws Exception {
        // "~~~" makes the token's payload contain '-' in base64url, as real payloads often do.
        AccountRoutes.appleAccount = "apple~~~" + System.nanoTime();
        Pending<Void> login = new Pending<>();
        Joyple.Auth.LoginWithType(activity, AuthType.APPLE, login);
        waitForStartedActivity();
        JoypleWebViewActivity page = startedActivity(JoypleWebViewActivity.class);

        // The sign-in page's script hands the app "token:key", as the page's answer gives it.
        Object bridge = shadowOf(webView(page.getWindow().getDecorView())).getJavascriptInterface("Signinwithapple");
        // setMessage is found on the bridge's runtime class, and setAccessible lets the call go
        // through even if that class is not public.
        Method setMessage = bridge.getClass().getMethod("setMessage", String.class);
        setMessage.setAccessible(true);
        // The message comes from a real post to the sign-in route, so the app parses exactly what
        // the server produces.
        setMessage.invoke(bridge, signInPage().getJSONObject("result").getString("message"));
        // Idling runs the work the bridge posted to the main thread, so the page has set its
        // result before deliverResult hands it back.
        shadowOf(Looper.getMainLooper()).idle();
        deliverResult(page);

        assertSuccess(login.get());
        // The Apple account set in AccountRoutes must end up under key 31, the same login_type the
        // page post sends.
        assertEquals(AccountRoutes.appleAccount, serverUser().getJSONObject("accounts").getString("31"));
        assertEquals(AuthType.APPLE, Joyple.Auth.GetCurrentAuthType());
    }

    /**
     * Depth-first search for the first WebView in the tree, or null if there is none; the loop
     * condition also guards the cast, so a view that is not a group ends the search at once.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** What the web view's post to the sign-in page answers. */
    private static JSONObject signInPage() throws Exception {
        // Posts the form fields login_type 31 and the client secret to the account route on the
        // test server.
        HttpURLConnection page = (HttpURLConnection) new URL(server.baseUrl() + "/account" + JoypleAccountAPI.APPLE_LOGIN_URI).openConnection();
        page.setDoOutput(true);
        try (OutputStream out = page.getOutputStream()) {
            out.write(("login_type=31&client_secret=" + CLIENT_SECRET).getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = page.getInputStream()) {
            in.transferTo(answer);
        }
        // The whole body is read before parsing and decoded as UTF-8.
        return new JSONObject(answer.toString("UTF-8"));
    }

    @Test
    public void loginStopsDuringPlatformMaintenance() throws Exception {
        // Setting maintenance makes the server report platform maintenance; the field is static,
        // so finally resets it to null.
        CommonRoutes.maintenance = new JSONObject()
                .put("joyple_check", new JSONObject().put("flag", 1).put("bypass_userkey", ""))
                .put("info", new JSONObject().put("idx", 1).put("title", "Maintenance").put("content", "Back soon")
                        .put("url", "").put("platform", 0).put("gserver", "").put("start_date", 1000).put("end_date", 2000));
        try {
            Pending<Void> login = new Pending<>();
            Joyple.Auth.LoginWithType(activity, AuthType.GUEST, login);
            // The SDK shows a notice dialog; confirming it must end the login with -517 and leave
            // no session.
            waitForDialog().findViewById(JR.id("joyple_dialog_confirm_1_btn")).performClick();
            assertEquals(-517, login.get().getErrorCode());
            assertFalse(Joyple.Auth.IsLoggedIn());
        } finally {
            CommonRoutes.maintenance = null;
        }
    }

    @Test
    public void dormantAccountLogsInOnceTheUserAgrees() throws Exception {
        JSONObject user = loginGuest();
        succeeds(cb -> Joyple.Auth.Logout(activity, cb));
        // Marking the server record dormant after the logout makes the next login meet the dormant
        // check.
        user.put("dormant", true);

        Pending<Void> login = new Pending<>();
        Joyple.Auth.LoginWithType(activity, AuthType.GUEST, login);
        Dialog dormant = waitForDialog();
        // Back is pressed first to show the dialog can't be dismissed that way; only the second
        // confirm button lets the login go on.
        dormant.onBackPressed();
        assertTrue("the dialog is not cancelable", dormant.isShowing());
        dormant.findViewById(JR.id("joyple_dialog_confirm_2_btn")).performClick();

        assertSuccess(login.get());
        assertEquals(user.getString("userkey"), Profile.getLoginUserKey());
        // Agreeing clears the dormant flag from the server record.
        assertFalse(user.has("dormant"));
    }
}
