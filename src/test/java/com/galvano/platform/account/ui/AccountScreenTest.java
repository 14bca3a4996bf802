/*
 * Tests the account settings screen and the flows it starts: showing and copying the user key,
 * linking Google (including an account that another user owns), adding an email, changing the
 * password, deleting the account, the side menu pages and the guest link screen. Each test builds
 * the SDK's main activity from the intent the SDK started, clicks views by their resource names,
 * and waits for the screen to change. deliver then passes the screen's result back to the game
 * activity so the caller's Pending completes. Every test starts with email and Google sign-in
 * offered and a Google account no earlier run has used.
 */
package com.galvano.platform.account.ui;

import com.galvano.platform.Joyple;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.JProfileUIState;
import com.galvano.platform.common.idp.JoypleEmailAuthInfo;
import com.galvano.platform.common.idp.JoypleGoogleAuthInfo;
import com.galvano.platform.common.webview.JoypleWebViewActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountScreenTest extends ScreenTestBase {
    /**
     * The Google account this test's sign-in yields, set fresh in the setup method.
     */
    private String googleAccount;

    @Before
    public void googleOnTheDevice() {
        // With both email and Google offered, the settings screen shows an add button for each.
        // Tests below click both.
        Joyple.Common.SetAuthProviders(new JoypleEmailAuthInfo(), new JoypleGoogleAuthInfo("google-client"));
        installPlayServices();
        googleAccount = "linked" + System.nanoTime() + "@gmail.example";
        // The nanoTime suffix keeps the linked account unused, so linking it for the first user
        // does not hit an existing owner.
        System.setProperty(GoogleSignIn.ACCOUNT_PROPERTY, googleAccount);
    }

    @Test
    public void userKeyIsShownAndCopied() {
        String email = joinWithEmail();
        String userKey = Profile.getLocalUser().getUserKey();
        Pending<JProfileUIState> profile = new Pending<>();
        JoypleMainActivity screen = openAccountSettings(profile);
        assertEquals("Account settings", text(screen, "joyple_main_title_text"));
        assertEquals(userKey, text(screen, "joyple_account_setting_userkey"));
        assertEquals(email, text(screen, "joyple_account_connect_email_account"));

        click(screen, "joyple_account_setting_userkey_copy_btn");
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the user key on the clipboard as the first item and shows a "Copy"
        // toast.
        assertEquals(userKey, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copy", ShadowToast.getTextOfLatestToast());

        click(screen, "joyple_main_close_btn");
        // Closing sets the screen's result, and deliver hands it to the game activity, where it
        // arrives as a CLOSED state.
        deliver(activity, screen);
        assertEquals(JProfileUIState.UIStateType.CLOSED, profile.get().getContent().getUiStateType());
    }

    @Test
    public void linkingAProviderShowsItAndADuplicateGoesToTheCaller() throws Exception {
        loginGuest();
        JoypleMainActivity screen = openAccountSettings(new Pending<JProfileUIState>());
        assertEquals(View.VISIBLE, view(screen, "joyple_account_add_google_layout").getVisibility());
        click(screen, "joyple_account_add_google_btn");
        signInWithGoogle(screen);
        waitFor(() -> view(screen, "joyple_account_connect_google_layout").getVisibility() == View.VISIBLE);
        // The account shown on screen must equal the one the server recorded under key "5" of this
        // user's accounts.
        assertEquals(serverUser().getJSONObject("accounts").getString("5"), text(screen, "joyple_account_connect_google_account"));
        assertEquals(View.GONE, view(screen, "joyple_account_add_google_layout").getVisibility());
        // The first user's key is kept so the duplicate report later can be checked to name it.
        String owner = Profile.getLocalUser().getUserKey();

        newDevice();
        loginGuest();
        assertNotEquals(owner, Profile.getLocalUser().getUserKey());
        Pending<JProfileUIState> profile = new Pending<>();
        JoypleMainActivity second = openAccountSettings(profile);
        click(second, "joyple_account_add_google_btn");
        signInWithGoogle(second);
        // Linking the same Google account from a second user brings up a dialog. Its second button
        // ends the screen with result code 15009.
        clickDialog("joyple_dialog_confirm_2_btn");
        assertEquals(15009, shadowOf(second).getResultCode());
        deliver(activity, second);
        JProfileUIState state = profile.get().getContent();
        assertEquals(JProfileUIState.UIStateType.DUPLICATE_ACCOUNT, state.getUiStateType());
        // The state data names the user who already owns the Google account; the message printed
        // on failure is the data itself.
        assertTrue(state.getUiStateData(), state.getUiStateData().contains(owner));
    }

    @Test
    public void enrollingAnEmailReturnsToTheSettings() throws Exception {
        loginGuest();
        JoypleMainActivity screen = openAccountSettings(new Pending<JProfileUIState>());
        click(screen, "joyple_account_add_email_btn");
        // The register form opens inside the same activity, so only the title text changes.
        assertEquals("Register", text(screen, "joyple_main_title_text"));
        String email = newEmail("screen");
        type(screen, "joyple_register_email_edit", email);
        type(screen, "joyple_register_password_edit", PASSWORD);
        type(screen, "joyple_register_confirm_password_edit", PASSWORD);
        click(screen, "joyple_register_try_btn");

        // The email row is looked up until it exists, because after registering the settings page
        // is shown again and its views may not be there yet.
        waitFor(() -> "Account settings".equals(text(screen, "joyple_main_title_text")) && view(screen, "joyple_account_connect_email_layout") != null);
        assertEquals(email, text(screen, "joyple_account_connect_email_account"));
        // The back button is hidden once the flow is back on the top settings page.
        assertEquals(View.INVISIBLE, view(screen, "joyple_main_pre_btn").getVisibility());
        assertEquals(email, serverUser().getString("email"));
    }

    @Test
    public void changingThePasswordLogsInAgainWithTheNewOne() throws Exception {
        String email = joinWithEmail();
        String userKey = Profile.getLocalUser().getUserKey();
        JoypleMainActivity screen = openAccountSettings(new Pending<JProfileUIState>());
        click(screen, "joyple_account_connect_email_change_pwd");
        assertEquals("Change password", text(screen, "joyple_main_title_text"));
        assertEquals(email, text(screen, "joyple_change_email_n_pwd_edit"));
        type(screen, "joyple_change_password_edit", PASSWORD);
        click(screen, "joyple_change_password_next_try_btn");

        // The first press checks the current password; the same field is then relabelled to ask
        // for the new one.
        waitFor(() -> "New password".equals(text(screen, "joyple_change_email_n_pwd_text")));
        String newPassword = "changed34";
        type(screen, "joyple_change_email_n_pwd_edit", newPassword);
        type(screen, "joyple_change_password_edit", newPassword);
        click(screen, "joyple_change_password_next_try_btn");

        // The wait ends only when the server holds the new password and the form shows its "Email"
        // label again. The session is then still open for the same user, logged in with the new
        // password.
        waitFor(() -> newPassword.equals(server.users.get(userKey).optString("password")) && "Email".equals(text(screen, "joyple_change_email_n_pwd_text")));
        assertTrue(Joyple.Auth.IsLoggedIn());
        assertEquals(userKey, Profile.getLocalUser().getUserKey());
    }

    @Test
    public void deletingTheAccountFromTheMenuWithdraws() {
        joinWithEmail();
        String userKey = Profile.getLocalUser().getUserKey();
        Pending<JProfileUIState> profile = new Pending<>();
        JoypleMainActivity screen = openAccountSettings(profile);
        click(screen, "joyple_menu_btn");
        click(screen, "joyple_menu_delete_btn");
        assertEquals("Delete account", text(screen, "joyple_main_title_text"));
        assertEquals(userKey, text(screen, "joyple_delete_account_userkey_text"));
        click(screen, "joyple_delete_account_delete_btn");

        // Deleting the account finishes the screen. Its result arrives as WITHDRAW and the user is
        // gone from the server.
        waitFor(screen::isFinishing);
        deliver(activity, screen);
        assertEquals(JProfileUIState.UIStateType.WITHDRAW, profile.get().getContent().getUiStateType());
        assertNull(server.users.get(userKey));
    }

    @Test
    public void aDeleteScreenRecreatedWhileTheWithdrawRunsStillCloses() {
        joinWithEmail();
        Joyple.Auth.ShowProfileByUI(activity, new Pending<JProfileUIState>());
        // The screen is built through a controller, not started, so the test can recreate it.
        ActivityController<JoypleMainActivity> controller = Robolectric.buildActivity(JoypleMainActivity.class,
                nextIntent(activity, true, component(JoypleMainActivity.class))).setup();
        JoypleMainActivity screen = controller.get();
        click(screen, "joyple_menu_btn");
        click(screen, "joyple_menu_delete_btn");
        // The delete is clicked through performClick and the activity is recreated right after, so
        // the rebuild happens while the withdraw that the click started is still running.
        view(screen, "joyple_delete_account_delete_btn").performClick();
        controller.recreate();

        // The first screen instance must still finish, and the session ends, even though the
        // activity was rebuilt.
        waitFor(screen::isFinishing);
        assertFalse(Joyple.Auth.IsLoggedIn());
    }

    @Test
    public void sideMenuEntriesOpenTheirPages() throws Exception {
        joinWithEmail();
        // With the new policy UI off, the clauses entry opens the mobile policy web page checked
        // below.
        Joyple.Common.SetNewPolicyUi(false);
        // This customer-service info reaches the help page's query string checked at the end of
        // the test.
        Joyple.Auth.SetCustomerServiceInfo("Hero", "server-7", "{\"guild\":\"blue\"}");
        JoypleMainActivity screen = openAccountSettings(new Pending<JProfileUIState>());
        click(screen, "joyple_menu_btn");
        assertEquals("Community", text(screen, "joyple_menu_community_text"));

        click(screen, "joyple_menu_community_btn");
        // The community entry opens a web page whose path ends with the game code.
        assertTrue(nextWebPage(screen).startsWith(server.baseUrl() + "/community/" + GAME_CODE));
        click(screen, "joyple_menu_clauses_btn");
        assertTrue(nextWebPage(screen).startsWith(server.baseUrl() + "/policy/mobile"));

        click(screen, "joyple_menu_help_btn");
        JoypleCustomerServiceActivity help = started(screen, JoypleCustomerServiceActivity.class);
        String page = shadowOf((android.webkit.WebView) view(help, "joyple_customer_service_webview")).getLastLoadedUrl();
        // The query holds the nickname, the server name and the user fields URL-encoded; %7B...%7D
        // is the JSON given above.
        assertTrue(page, page.contains("nickname=Hero&server=server-7&user_fields=%7B%22guild%22%3A%22blue%22%7D"));
        // The uid must not be empty, so the logged-in user's key reached the page.
        assertFalse(page, page.contains("uid=&"));
    }

    /** The page that `screen` opened last in the SDK's web view. */
    private static String nextWebPage(JoypleMainActivity screen) {
        // The URL is read from the extra of the intent that started the SDK's web view activity.
        return nextIntent(screen, true, component(JoypleWebViewActivity.class)).getStringExtra("joyple_webview_url");
    }

    @Test
    public void guestLinkScreenLinksAndReturns() throws Exception {
        loginGuest();
        Pending<Void> link = new Pending<>();
        Joyple.Auth.LinkServiceWithGuestByUI(activity, link);
        JoypleMainActivity screen = started(activity, JoypleMainActivity.class);
        assertEquals("Link account", text(screen, "joyple_main_title_text"));
        // The link screen hides the delete entry, which the settings screen offers.
        assertEquals(View.GONE, view(screen, "joyple_menu_delete_btn").getVisibility());

        click(screen, "joyple_account_add_google_btn");
        signInWithGoogle(screen);
        // After the Google sign-in the link screen closes by itself. Its result succeeds and the
        // server records the account under key "5".
        waitFor(screen::isFinishing);
        deliver(activity, screen);
        assertTrue(link.get().toString(), link.get().isSuccess());
        assertTrue(serverUser().getJSONObject("accounts").has("5"));
    }
}
