/*
 * Tests the Facebook bridge, JoypleFacebookImpl and the Joyple.Facebook facade, under Robolectric:
 * login, permissions, graph requests, the friend-finder dialog, media upload and app-event
 * logging. Each test passes a callback to the API and blocks on await from SdkTestBase. The
 * helpers onFacebookScreen and upload act as the user: they take the activity the call started for
 * a result and feed a result code back in. The @Before method clears the singleton's login and its
 * cached helper through reflection and sets the app id again, so no test depends on what an
 * earlier one left behind.
 */
package com.galvano.platform.idp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.gamingservices.FriendFinderDialog;
import com.galvano.platform.Joyple;
import com.galvano.platform.SdkTestBase;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleActivityHelper;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.idp.JoypleFacebookAuthInfo;
import com.galvano.platform.facebook.JoypleFacebookImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Currency;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Joyple.Facebook's calls through JoypleFacebookImpl, the reflection-loaded FacebookImpl and the Facebook SDK stand-in. */
public class FacebookTest extends SdkTestBase {
    private final JoypleFacebookImpl facebook = JoypleFacebookImpl.GetInstance();
    /**
     * Intent of the most recent screen opened through onFacebookScreen or upload; tests read its
     * action or MIME type after the call has answered.
     */
    private Intent lastScreen;

    @Before
    public void facebookApp() throws Exception {
        // the helper and the login are kept for the process: start each test without them
        facebook.expires();
        // Setting mFacebookHelper to null makes the next call build the helper again from the auth
        // providers set below; the no-app-id test relies on this so the helper fails to load.
        Field helper = JoypleFacebookImpl.class.getDeclaredField("mFacebookHelper");
        helper.setAccessible(true);
        helper.set(facebook, null);
        Joyple.Common.SetAuthProviders(new JoypleFacebookAuthInfo("fb-app-1"));
        // The SDK's login reads the signed-in account's email from this property;
        // loginGivesTokenUserIdAndEmail expects to get the same value back from getFacebookEmail.
        System.setProperty("facebook.account", "fan@example.com");
    }

    @After
    public void keepTheAppId() {
        // Runs after every test, including the one that sets a null app id, so the next test or
        // test class never starts without an app id.
        Joyple.Common.SetAuthProviders(new JoypleFacebookAuthInfo("fb-app-1"));
    }

    /**
     * Typed wrapper around await; where the lambda alone does not fix T, callers write
     * FacebookTest.<Void>answer.
     */
    private static <T> JoypleResult<T> answer(Consumer<IJoypleResultCallback<T>> call) {
        return await(call);
    }

    /** Runs the call, then answers the Facebook screen it opened as the game forwards activity results. */
    private JoypleResult<Void> onFacebookScreen(int resultCode, Consumer<IJoypleResultCallback<Void>> call) {
        return answer(cb -> {
            call.accept(cb);
            // Idling the main looper runs the posted work that starts the login or dialog
            // activity; without it no screen would be found yet.
            ShadowLooper.idleMainLooper();
            ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
            // With no screen started (for example when the call failed early), nothing is
            // forwarded and the callback must already have answered.
            if (screen != null) {
                lastScreen = screen.intent;
                // Forwards the result the way a game forwards onActivityResult to the Facebook
                // bridge.
                facebook.onActivity(activity, screen.requestCode, resultCode, screen.intent);
            }
        });
    }

    private void logIn() {
        JoypleResult<Void> login = onFacebookScreen(Activity.RESULT_OK, cb -> facebook.login(activity, cb));
        assertTrue(login.toString(), login.isSuccess());
    }

    @Test
    public void loginGivesTokenUserIdAndEmail() {
        logIn();
        assertFalse(facebook.getFacebookAccessToken().isEmpty());
        assertFalse(facebook.getfacebookUserID().isEmpty());
        assertEquals("fan@example.com", facebook.getFacebookEmail());
        // autoLogin needs no screen here, because the login just made is still held by the
        // singleton.
        assertTrue(FacebookTest.<Void>answer(cb -> facebook.autoLogin(activity, cb)).isSuccess());
    }

    @Test
    public void addedPermissionsReachTheNextLogin() throws Exception {
        // Permissions added before the login are requested by it; the me/permissions graph call
        // below shows whether they were granted.
        Joyple.Facebook.AddPermissions(activity, Collections.singletonList("user_friends"));
        logIn();
        JoypleResult<JSONObject> granted = answer(cb -> Joyple.Facebook.ExecuteGraphRequest(activity, "me/permissions", cb));
        assertTrue(granted.toString(), granted.isSuccess());
        JSONArray data = granted.getContent().getJSONArray("data");
        // The quotes in the match make sure the whole permission name is listed, not just a longer
        // name that contains it.
        assertTrue(data.toString(), data.toString().contains("\"user_friends\""));
    }

    @Test
    public void graphRequestAnswersForTheLoggedInUser() throws Exception {
        logIn();
        JoypleResult<JSONObject> me = answer(cb -> Joyple.Facebook.ExecuteGraphRequest(activity, "/me", cb));
        // The graph answer for "/me" carries the same id that the login stored.
        assertEquals(facebook.getfacebookUserID(), me.getContent().getString("id"));

        JoypleResult<JSONObject> unknown = answer(cb -> Joyple.Facebook.ExecuteGraphRequest(activity, "me/unknown", cb));
        // An edge the graph does not know answers with error code 2500 instead of success.
        assertEquals(2500, unknown.getErrorCode());
    }

    @Test
    public void friendFinderDialog() {
        logIn();
        JoypleResult<Void> shown = onFacebookScreen(Activity.RESULT_OK, cb -> Joyple.Facebook.OpenFriendFinderDialog(activity, cb));
        assertTrue(shown.toString(), shown.isSuccess());
        // lastScreen shows that the dialog really opened the friend-finder activity.
        assertEquals(FriendFinderDialog.ACTION_FRIEND_FINDER, lastScreen.getAction());
    }

    /** Runs the upload, then picks the file in the picker it opened. */
    private JoypleResult<Void> upload(Uri picked, Consumer<IJoypleResultCallback<Void>> call) {
        return answer(cb -> {
            call.accept(cb);
            ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
            lastScreen = picker.intent;
            // A null pick answers RESULT_CANCELED with no data; otherwise RESULT_OK with an intent
            // whose data is the file's URI. The picker's result goes through JoypleActivityHelper,
            // not facebook.onActivity.
            JoypleActivityHelper.getInstance().onActivityResult(activity, picker.requestCode,
                    picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked == null ? null : new Intent().setData(picked));
        });
    }

    @Test
    public void uploadImageAndVideoToMediaLibrary() throws Exception {
        logIn();
        // The three bytes do not matter; the file only has to exist so its URI can be picked.
        File media = File.createTempFile("clip", ".bin");
        Files.write(media.toPath(), new byte[]{1, 2, 3});

        assertTrue(upload(Uri.fromFile(media), cb -> Joyple.Facebook.UploadImageToMediaLibrary(activity, cb)).isSuccess());
        // The picker's MIME type tells the image upload apart from the video upload.
        assertEquals("image/*", lastScreen.getType());
        assertTrue(upload(Uri.fromFile(media), cb -> Joyple.Facebook.UploadVideoToMediaLibrary(activity, cb)).isSuccess());
        assertEquals("video/*", lastScreen.getType());
        // Cancelling the picker gives -501, the same code as a cancelled login.
        assertEquals(-501, upload(null, cb -> Joyple.Facebook.UploadImageToMediaLibrary(activity, cb)).getErrorCode());
    }

    @Test
    public void appEventsPurchaseActivationAndDebugFlag() {
        // init must succeed before events are logged.
        assertTrue(FacebookTest.<Void>answer(cb -> facebook.init(activity, cb)).isSuccess());
        // loggedEvents is a static list that keeps earlier tests' events, so the test counts from
        // its current size.
        int before = AppEventsLogger.loggedEvents.size();
        Bundle level = new Bundle();
        level.putString("level", "7");

        // Four events are logged: the purchase at index before, cleared_stage at before+1,
        // opened_shop at before+2 and the activation at before+3; the debug flag logs nothing, so
        // the total grows by exactly 4.
        Joyple.Facebook.LogPurchaseWithType(activity, new BigDecimal("4.99"), Currency.getInstance("USD"), null);
        Joyple.Facebook.LogEventWithType(activity, "cleared_stage", 3.0, level);
        Joyple.Facebook.LogEventWithType(activity, "opened_shop", level);
        Joyple.Facebook.ActivateApp(activity, "fb-app-1");
        Joyple.Facebook.SetIsDebugEnabled(true);

        assertEquals(before + 4, AppEventsLogger.loggedEvents.size());
        // Index before+1 is cleared_stage, which shows its Bundle parameters reached the logged
        // event.
        assertEquals("7", AppEventsLogger.loggedEvents.get(before + 1).getString("level"));
        assertTrue(FacebookSdk.isDebugEnabled());
    }

    // ---- rules ----

    @Test
    public void withoutAnAppIdTheHelperFailsToLoadAndEventsAreDropped() {
        // With a null app id, and the helper already cleared by @Before, the helper fails to load
        // on its next use.
        Joyple.Common.SetAuthProviders(new JoypleFacebookAuthInfo(null));
        int before = AppEventsLogger.loggedEvents.size();
        // The Bundle cast selects the overload without a value argument.
        Joyple.Facebook.LogEventWithType(activity, "dropped", (Bundle) null);
        assertEquals(before, AppEventsLogger.loggedEvents.size());

        JoypleResult<JSONObject> graph = answer(cb -> Joyple.Facebook.ExecuteGraphRequest(activity, "me", cb));
        // A graph request without a helper answers -515, and the access token reads as an empty
        // string, not null.
        assertEquals(-515, graph.getErrorCode());
        assertEquals("", facebook.getFacebookAccessToken());
    }

    @Test
    public void cancelledLoginAnswersCancel() {
        JoypleResult<Void> login = onFacebookScreen(Activity.RESULT_CANCELED, cb -> facebook.login(activity, cb));
        // A cancelled login answers -501, and nothing is stored, so the following autoLogin
        // answers -500.
        assertEquals(-501, login.getErrorCode());
        assertEquals(-500, FacebookTest.<Void>answer(cb -> facebook.autoLogin(activity, cb)).getErrorCode());
    }
}
