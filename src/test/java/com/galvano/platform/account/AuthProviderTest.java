package com.galvano.platform.account;

import android.app.Activity;

import com.galvano.platform.Joyple;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleActivityHelper;
import com.galvano.platform.common.idp.JoypleFacebookAuthInfo;
import com.galvano.platform.common.idp.JoypleGoogleAuthInfo;
import com.galvano.platform.common.idp.JoypleVTCAuthInfo;
import com.galvano.platform.common.idp.google.JoypleGoogleService;
import com.galvano.platform.facebook.JoypleFacebookImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Logins through the sign-in stand-ins of the providers the game registers with SetAuthProviders. */
public class AuthProviderTest extends AuthTestBase {
    /**
     * The current user's account map from the server, keyed by auth type number.
     */
    private JSONObject accounts() throws Exception {
        return serverUser().getJSONObject("accounts");
    }

    /** Runs the call while Google's sign-in screen picks a new account, and answers it. */
    private Pending<Void> signInWithGoogle(Consumer<IJoypleResultCallback<Void>> call) {
        // Google sign-in looks for Play services, so the package is installed on the device first.
        installPlayServices();
        Joyple.Common.SetAuthProviders(new JoypleGoogleAuthInfo("web-client"));
        // A fresh account name per call keeps Google users distinct on the shared server.
        System.setProperty("gms.account", "player" + System.nanoTime() + "@gmail.example");
        Pending<Void> pending = new Pending<>();
        // The call starts first so that the sign-in screen exists, then signInWithGoogle(activity)
        // answers it; the Pending is returned unawaited for the caller to get.
        call.accept(pending);
        signInWithGoogle(activity);
        return pending;
    }

    @Test
    public void googleLoginThroughTheSignInScreen() throws Exception {
        assertSuccess(signInWithGoogle(cb -> Joyple.Auth.LoginWithType(activity, AuthType.GOOGLE, cb)).get());
        // The user id Google sign-in reports must be the account stored under key 5.
        assertEquals(JoypleGoogleService.getInstance().getUserId(), accounts().getString("5"));
        assertEquals(AuthType.GOOGLE, Joyple.Auth.GetCurrentAuthType());
    }

    @Test
    public void linkGoogleThroughTheSignInScreen() throws Exception {
        loginGuest();
        assertSuccess(signInWithGoogle(cb -> Joyple.Auth.LinkServiceWithAuthType(activity, AuthType.GOOGLE, cb)).get());
        assertEquals(JoypleGoogleService.getInstance().getUserId(), accounts().getString("5"));
        // Linking adds Google after the guest service, giving the list guest 1 then Google 5.
        assertEquals("[1,5]", serverUser().getJSONArray("services").toString());
    }

    @Test
    public void facebookLoginThroughTheLoginScreen() throws Exception {
        Joyple.Common.SetAuthProviders(new JoypleFacebookAuthInfo("fb-app"));
        System.setProperty("facebook.account", "fan" + System.nanoTime() + "@mail.example");
        // expires() is called before the login, so the JoypleFacebookImpl singleton does not carry
        // over a session from an earlier test.
        JoypleFacebookImpl.GetInstance().expires();
        Pending<Void> login = new Pending<>();
        Joyple.Auth.LoginWithType(activity, AuthType.FACEBOOK, login);
        // The screen's request code and intent are taken as they were started and are handed back
        // with RESULT_OK.
        ShadowActivity.IntentForResult screen = waitForStartedActivity();
        assertNotNull(screen);
        // The game hands its activity results to the SDK, which passes this one to the login's client.
        JoypleActivityHelper.getInstance().onActivityResult(activity, screen.requestCode, Activity.RESULT_OK, screen.intent);

        assertSuccess(login.get());
        assertEquals(JoypleFacebookImpl.GetInstance().getfacebookUserID(), accounts().getString("4"));
    }

    @Test
    public void facebookLoginWithTheGamesToken() throws Exception {
        JoypleFacebookImpl.GetInstance().expires();
        String token = "fb-token-" + System.nanoTime();
        succeeds(cb -> Joyple.Auth.LoginWithType(activity, AuthType.FACEBOOK, token, cb));
        // A token given by the game is stored as "token:" plus the token, the same as in the link
        // tests.
        assertEquals("token:" + token, accounts().getString("4"));
        assertEquals(AuthType.FACEBOOK, Joyple.Auth.GetCurrentAuthType());
    }

    @Test
    public void vtcLoginWithTheRegisteredProvider() throws Exception {
        Joyple.Common.SetAuthProviders(new JoypleVTCAuthInfo("vtc-client", "vtc-secret"));
        // The VTC login needs both the registered provider and the enabled flag; the flag outlives
        // the test, so finally turns it off again.
        Joyple.Common.SetVTCEnabled(true);
        System.setProperty("goplay.account", "vtc" + System.nanoTime());
        try {
            succeeds(cb -> Joyple.Auth.LoginWithType(activity, AuthType.VTC, cb));
            assertEquals(AuthType.VTC, Joyple.Auth.GetCurrentAuthType());
            // getString throws when key 32 is missing, so this fails the test if no VTC account
            // was stored.
            assertNotNull(accounts().getString("32"));
        } finally {
            Joyple.Common.SetVTCEnabled(false);
        }
    }
}
