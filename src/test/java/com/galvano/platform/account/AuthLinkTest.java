/*
 * Checks that linking a Facebook token or an email to a logged-in guest is recorded on the server,
 * and how the SDK handles a provider already owned by another user. The second test walks the
 * whole duplicate path: the link is refused, RequestVerifyAccount names the owner, and
 * RequestMergeAccount moves the link to the current user.
 */
package com.galvano.platform.account;

import com.galvano.platform.Joyple;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JoypleResult;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AuthLinkTest extends AuthTestBase {
    @Test
    public void linkProviderTokenAndEmail() throws Exception {
        JSONObject user = loginGuest();
        // nanoTime keeps the token unique, because the server keeps its users for the whole JVM.
        String token = "fb-" + System.nanoTime();
        succeeds(cb -> Joyple.Auth.LinkServiceWithAuthType(activity, AuthType.FACEBOOK, token, cb));
        assertEquals("token:" + token, user.getJSONObject("accounts").getString("4"));
        succeeds(cb -> Joyple.Auth.LinkServiceWithEmail(activity, newEmail("linked"), "secret12", cb));
        // Services are listed in link order: guest 1, then Facebook 4, then email 3.
        assertEquals("[1,4,3]", user.getJSONArray("services").toString());
        assertEquals("a second link of a type is refused", -122,
                errorCode(cb -> Joyple.Auth.LinkServiceWithAuthType(activity, AuthType.FACEBOOK, "fb-other", cb)));
    }

    @Test
    public void duplicateLinkIsVerifiedAndMerged() throws Exception {
        String token = "fb-dup-" + System.nanoTime();
        JSONObject owner = loginGuest();
        succeeds(cb -> Joyple.Auth.LinkServiceWithAuthType(activity, AuthType.FACEBOOK, token, cb));
        succeeds(cb -> Joyple.Auth.Logout(activity, cb));
        // A new device makes the next guest login yield a user other than owner, which the merge
        // assertions below depend on.
        newDevice();
        JSONObject user = loginGuest();

        // The token still belongs to owner, so the link fails with -121, unlike the -122 a user
        // gets for linking a type it already has.
        assertEquals(-121, errorCode(cb -> Joyple.Auth.LinkServiceWithAuthType(activity, AuthType.FACEBOOK, token, cb)));
        JoypleResult<JSONObject> verified = await(cb -> Joyple.Auth.RequestVerifyAccount(activity, cb));
        assertEquals(owner.getString("userkey"), verified.getContent().getString("userkey"));
        assertEquals(2, verified.getContent().getInt("dup_type"));

        String userKey = user.getString("userkey");
        // The merge keeps the current user: the token ends up under key 4 on user's record, owner
        // loses that key, and the session stays logged in.
        succeeds(cb -> Joyple.Auth.RequestMergeAccount(activity, userKey, cb));
        assertEquals("token:" + token, user.getJSONObject("accounts").getString("4"));
        assertFalse(owner.getJSONObject("accounts").has("4"));
        assertTrue(Joyple.Auth.IsLoggedIn());
    }
}
