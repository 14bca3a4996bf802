/*
 * Tests linking a guest account to a sign-in provider through Joyple.Auth.LinkServiceWithAuthType.
 * Each test logs in as a guest, goes through the provider's sign-in, and then checks the server
 * user's "accounts" object, where the Facebook link is stored under key "4" and the VTC link under
 * key "32". A rule test checks the error code a VTC login answers while VTC is turned off. Helpers
 * such as loginGuest, serverUser, succeeds, errorCode and waitForStartedActivity come from
 * AuthTestBase.
 */
package com.galvano.platform.idp;

import android.app.Activity;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.AuthTestBase;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JoypleActivityHelper;
import com.galvano.platform.common.idp.JoypleFacebookAuthInfo;
import com.galvano.platform.common.idp.JoypleVTCAuthInfo;
import com.galvano.platform.facebook.JoypleFacebookImpl;
import com.galvano.platform.idp.vtc.AuthClientVTC;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The provider legs of linking an account inside JoypleAuthImpl, each through its sign-in stand-in to the server. */
public class ProviderLinkTest extends AuthTestBase {
    /**
     * VTC is turned off after every test, so a test that turns it on does not change the tests
     * that follow.
     */
    @After
    public void vtcOff() {
        Joyple.Common.SetVTCEnabled(false);
    }

    /**
     * Linked provider ids from the server's copy of the current user, keyed by provider number.
     */
    private JSONObject linkedAccounts() throws Exception {
        return serverUser().getJSONObject("accounts");
    }

    @Test
    public void facebookLinkThroughTheLoginScreen() throws Exception {
        Joyple.Common.SetAuthProviders(new JoypleFacebookAuthInfo("fb-app"));
        // The nanoTime suffix gives each run a new Facebook account, so the link never meets an
        // account already linked on the server.
        System.setProperty("facebook.account", "linker" + System.nanoTime() + "@mail.example");
        // Dropping any earlier Facebook login makes the link go through the login screen.
        JoypleFacebookImpl.GetInstance().expires();
        // Linking needs a logged-in user, so a guest logs in first.
        loginGuest();

        // Pending is used instead of succeeds, because the link only answers after the login
        // screen is answered.
        Pending<Void> link = new Pending<>();
        Joyple.Auth.LinkServiceWithAuthType(activity, AuthType.FACEBOOK, link);
        ShadowActivity.IntentForResult screen = waitForStartedActivity();
        // Answers the Facebook login screen as the user accepting it.
        JoypleActivityHelper.getInstance().onActivityResult(activity, screen.requestCode, Activity.RESULT_OK, screen.intent);

        assertSuccess(link.get());
        // The server's key "4" now holds the same user id that the Facebook login stored.
        assertEquals(JoypleFacebookImpl.GetInstance().getfacebookUserID(), linkedAccounts().getString("4"));
    }

    @Test
    public void vtcLinkThroughTheGoPlayLogin() throws Exception {
        Joyple.Common.SetAuthProviders(new JoypleVTCAuthInfo("vtc-client", "vtc-secret"));
        // VTC must be on before the link, and @After turns it off again.
        Joyple.Common.SetVTCEnabled(true);
        // A unique GoPlay account per run, for the same reason as the Facebook account above.
        System.setProperty("goplay.account", "linker" + System.nanoTime());
        loginGuest();

        succeeds(cb -> Joyple.Auth.LinkServiceWithAuthType(activity, AuthType.VTC, cb));
        // The server stores the VTC link under key "32" as an all-digit id.
        assertTrue(linkedAccounts().getString("32").matches("\\d+"));
    }

    // ---- rules ----

    @Test
    public void vtcOffAnswersItsCode() throws Exception {
        // the VTC client is kept for the process: start as a fresh one
        Field initialised = AuthClientVTC.class.getDeclaredField("mbIsInit");
        // Clearing mbIsInit makes the VTC client initialise again, as in a new process.
        initialised.setAccessible(true);
        initialised.set(AuthClientVTC.getInstance(), false);
        Joyple.Common.SetAuthProviders(new JoypleVTCAuthInfo("vtc-client", "vtc-secret"));

        // VTC is never turned on in this test, and @After turns it off after the others, so the
        // login answers -699.
        assertEquals(-699, errorCode(cb -> Joyple.Auth.LoginWithType(activity, AuthType.VTC, cb)));
    }
}
