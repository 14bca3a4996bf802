/*
 * Tests the session lifecycle: which logins count as guest, logout and withdraw, also on a session
 * restored from stored tokens, checking and resetting the guest, finding accounts by linked
 * providers, and reissuing an expired access token. SDK state after each call is compared with the
 * stub server's users map. newProcess clears the auth client by reflection, standing in for a
 * fresh process.
 */
package com.galvano.platform.account;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.common.core.AuthType;

import org.json.JSONObject;
import org.junit.Test;

import stub.server.AccountRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AuthSessionTest extends AuthTestBase {
    @Test
    public void onlyAGuestLoginIsAGuestUser() {
        loginGuest();
        assertTrue(Joyple.Auth.IsGuestUser(activity));

        succeeds(cb -> Joyple.Auth.Logout(activity, cb));
        join(newEmail("state"), "secret12");
        assertFalse(Joyple.Auth.IsGuestUser(activity));
    }

    @Test
    public void logoutThenWithdraw() {
        JSONObject user = loginGuest();
        succeeds(cb -> Joyple.Auth.Logout(activity, cb));
        assertFalse(Joyple.Auth.IsLoggedIn());
        assertNull(Profile.getLocalUser());
        // A second logout with no open session fails with -500.
        assertEquals("logout needs a login", -500, errorCode(cb -> Joyple.Auth.Logout(activity, cb)));

        // A session that this process opened from the stored tokens, with no login call of its own.
        loginGuest();
        // The process's auth client is cleared before the session is restored from stored tokens.
        // Logout must then work on a session that no login call in this process opened.
        newProcess();
        JoypleSession.restoreSessionByTokenInfo();
        succeeds(cb -> Joyple.Auth.Logout(activity, cb));
        assertFalse(Joyple.Auth.IsLoggedIn());

        loginGuest();
        newProcess();
        JoypleSession.restoreSessionByTokenInfo();
        // The restored session carries the same user key as the original guest login.
        assertEquals(user.optString("userkey"), Profile.getLoginUserKey());
        succeeds(cb -> Joyple.Auth.Withdraw(activity, cb));
        assertFalse(Joyple.Auth.IsLoggedIn());
        // A withdraw from a restored session also deletes the user from the server.
        assertFalse(server.users.containsKey(user.optString("userkey")));
    }

    /** Forgets the auth client of this process's last login, as a new process starts without one. */
    private static void newProcess() {
        try {
            // The private field is reached by its name, so renaming it in JoypleAuthImpl makes
            // every caller fail with the AssertionError below.
            java.lang.reflect.Field client = JoypleAuthImpl.class.getDeclaredField("mCurrentAuthClient");
            client.setAccessible(true);
            client.set(JoypleAuthImpl.GetInstance(), null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void checkAndResetGuest() {
        assertFalse(AuthTestBase.<Boolean>await(cb -> Joyple.Auth.CheckExistGuest(activity, cb)).getContent());
        JSONObject guest = loginGuest();
        assertTrue(AuthTestBase.<Boolean>await(cb -> Joyple.Auth.CheckExistGuest(activity, cb)).getContent());
        // Resetting the guest logs out and deletes the guest on the server. After that the device
        // reports no guest again.
        succeeds(cb -> Joyple.Auth.ResetGuest(activity, cb));
        assertFalse(Joyple.Auth.IsLoggedIn());
        assertFalse(server.users.containsKey(guest.optString("userkey")));
        assertFalse(AuthTestBase.<Boolean>await(cb -> Joyple.Auth.CheckExistGuest(activity, cb)).getContent());
    }

    @Test
    public void checkExistUserWithJdid() {
        // CheckExistUserWithJdid takes only a callback, so it fits await as a method reference.
        // Before any login, no provider has a user.
        assertFalse(AuthTestBase.<ExistUser>await(Joyple.Auth::CheckExistUserWithJdid).getContent().IsExistUserAll());
        loginGuest();
        // The nanoTime suffix gives each run a Facebook id that no earlier link has used.
        succeeds(cb -> Joyple.Auth.LinkServiceWithAuthType(activity, AuthType.FACEBOOK, "fb-" + System.nanoTime(), cb));
        ExistUser existUser = AuthTestBase.<ExistUser>await(Joyple.Auth::CheckExistUserWithJdid).getContent();
        assertTrue(existUser.IsExistUser(AuthType.GUEST));
        assertTrue(existUser.IsExistUser(AuthType.FACEBOOK));
        assertFalse(existUser.IsExistUser(AuthType.GOOGLE));
    }

    @Test
    public void expiredAccessTokenIsReissuedAndTheRequestRetried() {
        JSONObject user = loginGuest();
        String expired = Joyple.Auth.GetAccessToken();
        // Marking the current token as expired on the stub server makes the profile request be
        // refused once. The SDK then gets a new token and retries, so the call still succeeds with
        // a different token and the same user.
        AccountRoutes.expiredAccessTokens.add(expired);
        assertSuccess(AuthTestBase.<JoypleProfile>await(cb -> Joyple.User.RequestProfile(activity, cb)));
        assertNotEquals(expired, Joyple.Auth.GetAccessToken());
        assertEquals(user.optString("userkey"), Profile.getLoginUserKey());

        // When the reissue is refused too (the account is gone), the first refusal reaches the
        // caller and the session ends.
        AccountRoutes.expiredAccessTokens.add(Joyple.Auth.GetAccessToken());
        // With the user removed, the reissue is refused as well. The caller gets -103 and the
        // session is closed.
        server.users.remove(user.optString("userkey"));
        assertEquals(-103, AuthTestBase.<JoypleProfile>await(cb -> Joyple.User.RequestProfile(activity, cb)).getErrorCode());
        assertFalse(Joyple.Auth.IsLoggedIn());
    }
}
