/*
 * Robolectric tests of the SDK's Common API, run against a test server whose CommonRoutes hold
 * maintenance, notice and policy data as static state. Each test waits for callbacks through await
 * or Pending, drives dialogs and started activities through shadows, and checks both results and
 * cached state. startSdk seeds one required SERVICE policy, and clearServerState undoes it and the
 * maintenance notice after every test. Tests that add further routes must remove them themselves.
 */
package com.galvano.platform;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvano.platform.account.exception.JoypleRuntimeException;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.common.JoypleStatusManager;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.log.LogLevel;
import com.galvano.platform.common.notice.JoypleNoticeInfos;
import com.galvano.platform.common.notice.maintenance.MaintenanceInfo;
import com.galvano.platform.common.policy.JoypleCheckUserPolicyResult;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.policy.model.PolicyType;
import com.galvano.platform.common.policy.ui.JoyplePolicyActivity;
import com.galvano.platform.common.webview.JoypleWebViewActivity;
import com.galvano.platform.common.webview.JoypleWebViewInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stub.server.CommonRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class CommonTest extends SdkTestBase {
    @After
    public void clearServerState() {
        // Routes are static, so state left by one test would reach the next test's requests.
        CommonRoutes.maintenance = null;
        // Removes the SERVICE policy that startSdk appended. Tests that add a second policy remove
        // index 1 in their finally blocks, so index 0 is still the seeded one here.
        CommonRoutes.policies.remove(0);
        JoypleData.getInstance().clear();
    }

    @Override
    public void startSdk() throws Exception {
        super.startSdk();
        // Every test starts with one required policy: ordering 1, type SERVICE, required "Y".
        CommonRoutes.policies.put(policy(1, "SERVICE", "Y"));
    }

    /**
     * Builds one policy row as the routes serve it, with url and comment derived from type: for
     * example, type NIGHT_PUSH gives the comment "(NIGHT_PUSH) terms".
     */
    private static JSONObject policy(int order, String type, String required) throws Exception {
        return new JSONObject().put("ordering", order).put("type", type).put("required", required)
                .put("url", "http://127.0.0.1/" + type).put("comment", "(" + type + ") terms").put("company", "Studio");
    }

    @Test
    public void emptyClientSecretStopsInit() {
        try {
            // Init is expected to throw without replacing the configured client secret, so the
            // getter still returns the base's CLIENT_SECRET.
            Joyple.Common.Init(activity, "", GAME_CODE, Market.GOOGLE, LogLevel.DEBUG);
            fail("an empty client secret must stop Init");
        } catch (JoypleRuntimeException expected) {
            assertEquals(CLIENT_SECRET, Joyple.Common.GetClientSecret());
        }
    }

    @Test
    public void serviceUrlCountryAndGoogleUser() {
        JoypleResult<JSONObject> noBranch = await(cb -> Joyple.Common.RequestJoypleServiceURL("", cb));
        assertEquals(-500, noBranch.getErrorCode());
        assertEquals("BRANCH_URL_NULL", noBranch.getErrorMessage());
        JoypleResult<String> country = await(cb -> Joyple.Common.RequestCountryCode(cb));
        assertTrue(country.isSuccess());
        assertFalse(country.getContent().isEmpty());
        // With the server's default routes no Google user exists, so the call succeeds with false.
        JoypleResult<Boolean> google = await(cb -> Joyple.Common.CheckExistGoogleUser(cb));
        assertTrue(google.isSuccess());
        assertFalse(google.getContent());
    }

    @Test
    public void maintenanceInfoBypassAndDialog() throws Exception {
        JoypleResult<MaintenanceInfo> noContext = await(cb -> Joyple.Common.RequestMaintenanceInfo(null, cb));
        assertEquals(-500, noContext.getErrorCode());
        JoypleResult<MaintenanceInfo> none = await(cb -> Joyple.Common.RequestMaintenanceInfo(activity, cb));
        assertTrue("-700 means no maintenance", none.isSuccess());
        assertNull(none.getContent());

        // Flag 2 and the bypass keys "123,456" go under joyple_check, and the info block supplies
        // the title, the gserver list "s1,s2" and the time window.
        CommonRoutes.maintenance = new JSONObject()
                .put("joyple_check", new JSONObject().put("flag", 2).put("bypass_userkey", "123,456"))
                .put("info", new JSONObject().put("idx", 9).put("title", "Update").put("content", "Back soon")
                        .put("url", "").put("platform", 0).put("gserver", "s1,s2").put("start_date", 1000).put("end_date", 2000));
        JoypleResult<MaintenanceInfo> requested = await(cb -> Joyple.Common.RequestMaintenanceInfo(activity, cb));
        MaintenanceInfo info = requested.getContent();
        assertEquals("Update", info.getTitle());
        assertEquals(Arrays.asList("s1", "s2"), info.getGameServers());
        assertTrue(info.isBypassUser("456"));
        // isBypassUser matches whole comma-separated entries: "456" is one of them, while "12"
        // only begins "123".
        assertFalse("a part of a listed key is not that key", info.isBypassUser("12"));
        // The request also caches the info, and GetMaintenanceInfo returns an equal object.
        assertEquals(info, Joyple.Common.GetMaintenanceInfo());

        // The dialog is driven inside the await lambda because the callback fires only after the
        // confirm button closes it.
        JoypleResult<Void> closed = await(cb -> {
            Joyple.Common.ShowMaintenanceInfoByUi(activity, cb);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Update", ((TextView) dialog.findViewById(JR.id("joyple_dialog_title_txt"))).getText().toString());
            dialog.findViewById(JR.id("joyple_dialog_confirm_1_btn")).performClick();
        });
        assertTrue(closed.isSuccess());

        // Removing the route mid-test makes the next request answer "no maintenance", and the last
        // assertion checks that against the cache.
        CommonRoutes.maintenance = null;
        JoypleResult<MaintenanceInfo> cleared = await(cb -> Joyple.Common.RequestMaintenanceInfo(activity, cb));
        assertTrue(cleared.isSuccess());
        assertNull("-700 clears the cached notice", Joyple.Common.GetMaintenanceInfo());
    }

    @Test
    public void noticesWithAndWithoutUserData() throws Exception {
        // The notice carries min_lv 10, so it appears in the unfiltered list but is absent from
        // the user-data list below.
        CommonRoutes.notices.put(new JSONObject().put("title", "Event").put("min_lv", 10));
        try {
            JoypleResult<JoypleNoticeInfos> all = await(cb -> Joyple.Common.RequestNoticeInfos(activity, cb));
            assertTrue(all.getContent().toString().contains("Event"));
            // A local user is set first so the user-data request has a user key to send, which the
            // route confirms through uid_sent.
            JoypleData.getInstance().setLocalUser(new JoypleUser(new JSONObject().put("userkey", "u-notice")));
            JoypleResult<JoypleNoticeInfos> lowLevel = await(cb -> Joyple.Common.RequestNoticeInfosWithUserData(activity, 3, 1, cb));
            JSONObject low = new JSONObject(lowLevel.getContent().toString());
            assertEquals(0, low.getJSONArray("list").length());
            assertTrue("the user's key goes out encrypted", low.getBoolean("uid_sent"));
        } finally {
            // Removes the added notice even when an assertion fails, since routes outlive the
            // test.
            CommonRoutes.notices.remove(0);
        }
    }

    /** The policy screen that the game activity was asked to start, started as Android would. */
    private JoyplePolicyActivity policyScreen() {
        // The start request arrives asynchronously, so the main looper is idled repeatedly until
        // the shadow records a started activity.
        while (Shadows.shadowOf(activity).peekNextStartedActivityForResult() == null) {
            ShadowLooper.idleMainLooper();
        }
        return startedActivity(JoyplePolicyActivity.class);
    }

    @Test
    public void policyScreenClickWrapAndUserAgreement() throws Exception {
        // A second, optional NIGHT_PUSH policy at ordering 2 joins the seeded SERVICE one, which
        // is why two infos and two rows are expected.
        CommonRoutes.policies.put(policy(2, "NIGHT_PUSH", "N"));
        try {
            JoypleResult<List<JoyplePolicyInfo>> infos = await(cb -> Joyple.Common.RequestPolicyInfo(activity, cb));
            assertEquals(2, infos.getContent().size());
            JoypleResult<JSONObject> urls = await(cb -> Joyple.Common.RequestPolicyUrl(activity, "en", cb));
            assertTrue(urls.getContent().optString("url2").contains("lan=en"));

            // Resetting the stored agreement makes the click-wrap screen appear on the first call.
            JoypleSharedPreferenceManager.setAgreementStatus(activity, false);
            Pending<List<JoyplePolicyInfo>> clickWrap = new Pending<>();
            Joyple.Common.ShowClickWrapByUI(activity, clickWrap);
            JoyplePolicyActivity screen = policyScreen();
            LinearLayout rows = screen.findViewById(JR.id("joyple_policy_content"));
            assertEquals(2, rows.getChildCount());
            View agree = screen.findViewById(JR.id("joyple_policy_agree_btn"));
            // The agree button stays unclickable until row 0, the required SERVICE row, is ticked.
            assertFalse("agree waits for the required policy", agree.isClickable());
            rows.getChildAt(0).findViewById(JR.id("joyple_policy_checkBox")).performClick();
            assertTrue(agree.isClickable());
            agree.performClick();
            // The screen's result is delivered back before reading clickWrap, whose answer comes
            // from it.
            deliverResult(screen);
            List<JoyplePolicyInfo> agreed = clickWrap.get().getContent();
            assertTrue(agreed.get(0).isAgreePolicy());
            assertFalse(((CheckBox) rows.getChildAt(1).findViewById(JR.id("joyple_policy_checkBox"))).isChecked());
            // The agreement saved by the first click-wrap makes the second call return an empty
            // list without a screen.
            JoypleResult<List<JoyplePolicyInfo>> skipped = await(cb -> Joyple.Common.ShowClickWrapByUI(activity, cb));
            assertTrue("agreed once, the click-wrap is skipped", skipped.getContent().isEmpty());

            // The check runs for this new user key before any UpdateUserPolicy call, and it is
            // expected to fail.
            JoypleData.getInstance().setLocalUser(new JoypleUser(new JSONObject().put("userkey", "u-policy")));
            JoypleResult<JoypleCheckUserPolicyResult> unknownUser = await(cb -> Joyple.Common.CheckUserPolicy(activity, cb));
            assertFalse(unknownUser.isSuccess());
            assertNull("a required policy built locally has no comment", new JoyplePolicyInfo(PolicyType.SERVICE, true).getHtmlComment());
            // Agreeing to only the optional NIGHT_PUSH policy succeeds but leaves the required one
            // unagreed, as the next check shows.
            JoypleResult<Void> one = await(cb -> Joyple.Common.UpdateUserPolicy(activity, Collections.singletonList(new JoyplePolicyInfo(PolicyType.NIGHT_PUSH, true)), cb));
            assertTrue(one.isSuccess());
            JoypleResult<JoypleCheckUserPolicyResult> missingRequired = await(cb -> Joyple.Common.CheckUserPolicy(activity, cb));
            assertFalse(missingRequired.getContent().isAgreedRequirePolicy());
            // Sending the list from the click-wrap, with SERVICE agreed, satisfies the required
            // policy.
            JoypleResult<Void> many = await(cb -> Joyple.Common.UpdateUserPolicy(activity, agreed, cb));
            assertTrue(many.isSuccess());
            JoypleResult<JoypleCheckUserPolicyResult> allRequired = await(cb -> Joyple.Common.CheckUserPolicy(activity, cb));
            assertTrue(allRequired.getContent().isAgreedRequirePolicy());
        } finally {
            CommonRoutes.policies.remove(1);
        }
    }

    @Test
    public void policyScreenHandsBackTheTickedPolicies() {
        // Only the seeded SERVICE policy is served here, so row 0 is that required row.
        Pending<List<JoyplePolicyInfo>> shown = new Pending<>();
        Joyple.Common.ShowPolicyUI(activity, shown);
        JoyplePolicyActivity screen = policyScreen();
        LinearLayout rows = screen.findViewById(JR.id("joyple_policy_content"));
        rows.getChildAt(0).findViewById(JR.id("joyple_policy_checkBox")).performClick();
        screen.findViewById(JR.id("joyple_policy_agree_btn")).performClick();
        deliverResult(screen);
        assertTrue(shown.get().getContent().get(0).isAgreePolicy());
    }

    @Test
    public void webViewActionsReachTheCaller() throws Exception {
        Pending<JoypleWebViewInfo> closed = new Pending<>();
        // Opens the web view on the server's /page, then calls its JavaScript bridge directly
        // through reflection.
        Joyple.Common.ShowWebview(activity, false, server.baseUrl() + "/page", closed);
        JoypleWebViewActivity page = startedActivity(JoypleWebViewActivity.class);
        // The object registered on the WebView as "JoypleData" is read from its shadow, so that
        // joypleResponse can be called as page script would call it.
        Object bridge = Shadows.shadowOf((android.webkit.WebView) page.findViewById(JR.id("joyple_webview_content"))).getJavascriptInterface("JoypleData");
        java.lang.reflect.Method respond = bridge.getClass().getMethod("joypleResponse", String.class);
        respond.setAccessible(true);
        // A pg_fail action with error_code 7 must finish the page and put 7 in its result intent.
        respond.invoke(bridge, new JSONObject().put("joyple", new JSONObject().put("action", "pg_fail")
                .put("param", new JSONObject().put("error_code", 7).put("error_type", "DECLINED"))).toString());
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
        assertEquals(7, Shadows.shadowOf(page).getResultIntent().getIntExtra("error_code", 0));
        deliverResult(page);
        // The pg_fail action reaches the caller as a CLOSE_VIEW event.
        assertEquals(JoypleWebViewInfo.eWebViewEvent.CLOSE_VIEW, closed.get().getContent().getEvent());

        Pending<JoypleWebViewInfo> apple = new Pending<>();
        com.galvano.platform.common.webview.JoypleWebViewManager.GetInstance().showWebViewByAppleLogin(activity, server.baseUrl() + "/apple", apple);
        JoypleWebViewActivity applePage = startedActivity(JoypleWebViewActivity.class);
        // The Apple login page registers a separate "Signinwithapple" bridge, and the string
        // passed to its setMessage comes back unchanged as the event data.
        Object appleBridge = Shadows.shadowOf((android.webkit.WebView) applePage.findViewById(JR.id("joyple_webview_content"))).getJavascriptInterface("Signinwithapple");
        java.lang.reflect.Method message = appleBridge.getClass().getMethod("setMessage", String.class);
        message.setAccessible(true);
        message.invoke(appleBridge, "token:key");
        ShadowLooper.idleMainLooper();
        deliverResult(applePage);
        assertEquals(JoypleWebViewInfo.eWebViewEvent.APPLE_LOGIN, apple.get().getContent().getEvent());
        assertEquals("token:key", apple.get().getContent().getData());

        // Builds the market intent by hand with the extras the activity reads: the URL, the
        // is_web_market flag and an empty Bundle under "parmas".
        android.content.Intent market = new android.content.Intent(activity, JoypleWebViewActivity.class)
                .putExtra("joyple_webview_url", server.baseUrl() + "/billing/pg/market").putExtra("is_web_market", true)
                .putExtra("parmas", new android.os.Bundle());
        // setup drives the activity through create, start and resume, and it must not finish
        // itself.
        assertFalse("a market page with no parameters opens", Robolectric.buildActivity(JoypleWebViewActivity.class, market).setup().get().isFinishing());
    }

    @Test
    public void nativeStatusEventsReachTheLatestReceiver() {
        Pending<JoypleStatusManager.Status> first = new Pending<>();
        Pending<JoypleStatusManager.Status> second = new Pending<>();
        Joyple.Common.SetNativeEventReceiver(first);
        // Setting a second receiver replaces the first, so only the latest one gets the status.
        Joyple.Common.SetNativeEventReceiver(second);
        JoypleStatusManager.GetInstance().notifyStatus(JoypleStatusManager.Status.JOYPLE_AUTH_SHOW);
        assertEquals(JoypleStatusManager.Status.JOYPLE_AUTH_SHOW, second.get().getContent());
        assertFalse(first.answered());
    }
}
