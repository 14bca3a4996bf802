/*
 * Drives the SDK's email account flows against the shared test server and checks both what the SDK
 * reports and what the server's user record holds afterwards. Each test makes its own address with
 * newEmail, since the server starts once per JVM and keeps every user it has seen. manage wraps
 * ManagementEmailAccount in await, so each operation blocks until its callback answers and its
 * result is returned for the caller to check.
 */
package com.galvano.platform.account;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.EmailOperationType;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JoypleResult;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class AuthEmailTest extends AuthTestBase {
    /**
     * The result is returned unchecked, so a caller can assert either success or a specific error
     * code such as -114 for a wrong password.
     */
    private JoypleResult<Void> manage(EmailOperationType type, String email, String password) {
        return await(cb -> Joyple.Auth.ManagementEmailAccount(activity, type, email, password, cb));
    }

    @Test
    public void joinThenLoginWithEmail() {
        String email = newEmail("join");
        JSONObject user = join(email, "secret12");
        assertEquals(AuthType.EMAIL, Joyple.Auth.GetCurrentAuthType());
        succeeds(cb -> Joyple.Auth.Logout(activity, cb));
        succeeds(cb -> Joyple.Auth.LoginWithEmail(activity, email, "secret12", cb));
        assertEquals(user.optString("userkey"), Profile.getLoginUserKey());
    }

    @Test
    public void emailLoginTellsAnUnknownUserFromAWrongPassword() {
        String email = newEmail("errors");
        join(email, "secret12");
        // The wrong password on a joined address must give -101, while an address that never
        // joined gives -100, so the two failures are told apart by code.
        assertEquals(-101, errorCode(cb -> Joyple.Auth.LoginWithEmail(activity, email, "wrong123", cb)));
        assertEquals(-100, errorCode(cb -> Joyple.Auth.LoginWithEmail(activity, newEmail("nobody"), "secret12", cb)));
    }

    @Test
    public void managementEmailAccount() throws Exception {
        String email = newEmail("ops");
        JSONObject user = join(email, "secret12");
        assertEquals(-114, manage(EmailOperationType.EMAIL_CHECK_PASSWORD, email, "wrong123").getErrorCode());
        assertSuccess(manage(EmailOperationType.EMAIL_CHECK_PASSWORD, email, "secret12"));
        assertSuccess(manage(EmailOperationType.EMAIL_CHANGE_PASSWORD, email, "newpass12"));
        // This reads the password off the object join returned, so it holds only if that object is
        // the server's live record and not a copy taken at join time.
        assertEquals("newpass12", user.getString("password"));
        assertSuccess(manage(EmailOperationType.EMAIL_DUPLICATE, newEmail("free"), ""));
        assertSuccess(manage(EmailOperationType.EMAIL_FIND_PASSWD, email, ""));
        // After FIND_PASSWD the stored password must no longer be newpass12.
        assertNotEquals("a temporary password replaces it", "newpass12", user.getString("password"));

        // Registering an email needs a logged-in guest, so the email user logs out first and the
        // address then appears under key 3 of the guest's accounts.
        succeeds(cb -> Joyple.Auth.Logout(activity, cb));
        JSONObject guest = loginGuest();
        String guestEmail = newEmail("registered");
        assertSuccess(manage(EmailOperationType.EMAIL_REGISTER, guestEmail, "secret12"));
        assertEquals(guestEmail, guest.getJSONObject("accounts").getString("3"));
    }
}
