/*
 * Drives JoyplePermissionHelper against Robolectric's shadow permission system. The user's side is
 * played by granting or denying on the shadow activity, feeding the result back through
 * JoypleActivityHelper, returning from the settings page, or clicking through PermissionActivity
 * and the snack bar. Answer records each callback, so tests check both what the helper reported
 * and how many times. Settings the helper keeps between calls, the auto-open flag and the game's
 * language, are reset after every test.
 */
package com.galvano.platform.common.permission;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galvano.platform.SdkTestBase;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleActivityHelper;
import com.galvano.platform.common.permission.ui.JoypleIndicator;
import com.galvano.platform.common.permission.ui.PermissionActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PermissionTest extends SdkTestBase {
    private static final String PHONE = "android.permission.READ_PHONE_STATE";
    private static final String SMS = "android.permission.RECEIVE_SMS";
    private static final String READ_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String WRITE_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * Captured when the test instance is built, before any test changes it, so resetSettings can
     * put the language back.
     */
    private final String language = JoypleGameInfoManager.GetInstance().getJoypleLanguage();

    /** What the helper answered, and how often. */
    private static class Answer implements IPermissionCallback {
        PermissionStatus status;
        RuntimePermissions[] permissions;
        JoyplePermissionException error;
        /**
         * Counts callbacks, so a test can show that an answer is not yet given, or not given
         * twice.
         */
        int calls;

        @Override
        public void callback(PermissionStatus permissionStatus, RuntimePermissions[] permissionList, JoyplePermissionException e) {
            status = permissionStatus;
            permissions = permissionList;
            error = e;
            calls++;
        }
    }

    @After
    public void resetSettings() {
        JoyplePermissionHelper.SetAutoOpenPermissionView(false);
        JoypleGameInfoManager.GetInstance().setJoypleLanguage(language);
    }

    /** The system's permission dialog: the user allows the given permissions and refuses the others. */
    private ShadowActivity.PermissionsRequest userAnswers(boolean askAgain, String... allowed) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // grants must follow the order of requestedPermissions, since results are matched by
        // index.
        int[] grants = new int[request.requestedPermissions.length];
        for (int i = 0; i < grants.length; i++) {
            String permission = request.requestedPermissions[i];
            if (Arrays.asList(allowed).contains(permission)) {
                // The shadow's grant state is changed too, so later checks of the permission see
                // what the user chose.
                shadowOf(activity).grantPermissions(permission);
                grants[i] = PackageManager.PERMISSION_GRANTED;
            } else {
                shadowOf(activity).denyPermissions(permission);
                // The rationale flag set here decides how a refusal looks: false, as in
                // refusalForGoodLeadsToTheSettingsPage, is expected to come back as
                // USER_DENIED_DONT_ASK_AGAIN.
                shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, askAgain);
                grants[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        // what the host activity's onRequestPermissionsResult does
        JoypleActivityHelper.getInstance().onRequestPermissionsResult(activity, request.requestCode, request.requestedPermissions, grants);
        return request;
    }

    /** The walkthrough screen that the helper started, opened as the system would. */
    private PermissionActivity openScreen() {
        // peek only checks that the next started-for-result activity is PermissionActivity and
        // leaves it queued for startedActivity.
        assertEquals(PermissionActivity.class.getName(), shadowOf(activity).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        return startedActivity(PermissionActivity.class);
    }

    /** The settings page that the helper started; the user comes back from it. */
    private void userReturnsFromSettings() {
        // getNext consumes the queued intent. The check on its action and package URI shows the
        // helper opened this app's details page.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
        // The result is always RESULT_CANCELED, so an allowed answer in the tests can only come
        // from the permission's state, not from the result code.
        shadowOf(activity).receiveResult(settings.intent, android.app.Activity.RESULT_CANCELED, null);
    }

    private static String status(RuntimePermissions[] permissions) {
        // Gives "NAME=STATUS" per permission, space-separated, e.g. "PHONE=USER_DENIED
        // SMS=USER_ALLOWED". trim drops the last space, and an empty array gives "".
        StringBuilder text = new StringBuilder();
        for (RuntimePermissions permission : permissions) {
            text.append(permission.getSimplePermissionName()).append('=').append(permission.getStatus()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void grantedCheck() {
        assertFalse(JoyplePermissionHelper.IsPermissionGranted(activity, PHONE));
        shadowOf(activity).grantPermissions(PHONE);
        assertTrue(JoyplePermissionHelper.IsPermissionGranted(activity, PHONE));
        // A JSON array of names counts as granted only once every name in it is; with PHONE alone
        // granted, the pair is still false.
        assertFalse(JoyplePermissionHelper.IsPermissionGranted(activity, "[\"" + PHONE + "\",\"" + SMS + "\"]"));
        shadowOf(activity).grantPermissions(SMS);
        assertTrue(JoyplePermissionHelper.IsPermissionGranted(activity, "[\"" + PHONE + "\",\"" + SMS + "\"]"));
    }

    @Test
    public void requestUserAllows() {
        Answer answer = new Answer();
        JoyplePermissionHelper.RequestPermission(activity, PHONE, false, answer);
        // No callback until the user has answered the system dialog.
        assertEquals(0, answer.calls);
        ShadowActivity.PermissionsRequest request = userAnswers(true, PHONE);
        assertArrayEquals(new String[]{PHONE}, request.requestedPermissions);
        assertEquals(PermissionStatus.USER_ALLOWED, answer.status);
        assertEquals("PHONE=USER_ALLOWED", status(answer.permissions));
        assertNull(answer.error);

        // once allowed, the next request answers without asking the user
        Answer again = new Answer();
        JoyplePermissionHelper.RequestPermission(activity, PHONE, again);
        assertEquals(PermissionStatus.USER_ALLOWED, again.status);
        // An unchanged request code shows no new system dialog was opened for the second request.
        assertEquals(request.requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void requestUserDenies() {
        Answer answer = new Answer();
        JoyplePermissionHelper.RequestPermission(activity, "[\"" + PHONE + "\",\"" + SMS + "\"]", answer);
        userAnswers(true, SMS);
        // One callback covers the whole list: any refusal makes the overall status USER_DENIED,
        // while each permission keeps its own status.
        assertEquals(1, answer.calls);
        assertEquals(PermissionStatus.USER_DENIED, answer.status);
        assertEquals("PHONE=USER_DENIED SMS=USER_ALLOWED", status(answer.permissions));
        assertNull(answer.error);
    }

    @Test
    public void settingsPageOpened() {
        Answer answer = new Answer();
        JoyplePermissionHelper.ShowApplicationDetailSetting(activity, SMS, answer);
        // the user switches the permission on in the settings and comes back
        shadowOf(activity).grantPermissions(SMS);
        userReturnsFromSettings();
        assertEquals(PermissionStatus.USER_ALLOWED, answer.status);
        assertEquals("SMS=USER_ALLOWED", status(answer.permissions));
    }

    @Test
    public void detailViewWalksThroughThenAsks() {
        // Korean is set so the title's Korean prefix can be checked.
        JoypleGameInfoManager.GetInstance().setJoypleLanguage("ko");
        Answer answer = new Answer();
        JoyplePermissionHelper.ShowDetailPermissionView(activity, "[\"" + READ_STORAGE + "\",\"" + WRITE_STORAGE + "\",\"" + PHONE + "\"]", true, answer);
        PermissionActivity screen = openScreen();

        // both storage permissions share one page
        JoypleIndicator dots = screen.findViewById(JR.id("galvano_permission_indicator"));
        assertEquals(2, dots.getChildCount());
        TextView title = screen.findViewById(JR.id("txt_title_permission"));
        assertTrue(title.getText().toString(), title.getText().toString().startsWith("[선택] "));
        String firstTitle = title.getText().toString();
        View exit = screen.findViewById(JR.id("btn_permission_top_exit"));
        // The top exit is hidden on the first page and shown once the user has moved past it.
        assertEquals(View.GONE, exit.getVisibility());

        Button next = screen.findViewById(JR.id("btn_permission_next"));
        assertEquals("OK", next.getText().toString());
        next.performClick();
        ShadowLooper.idleMainLooper();
        // The title must change after the first click, showing the page moved on; the screen stays
        // open until the last page.
        assertNotEquals(firstTitle, title.getText().toString());
        assertEquals(View.VISIBLE, exit.getVisibility());
        assertFalse(screen.isFinishing());
        next.performClick();
        // The second click is on the last page, so the screen finishes with DETAILVIEW_RESULT_OK.
        // Only the delivered result makes the helper ask the system.
        assertEquals(PermissionActivity.DETAILVIEW_RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        deliverResult(screen);

        // OK on the last page asks the system for all of them
        assertEquals(0, answer.calls);
        userAnswers(true, READ_STORAGE, WRITE_STORAGE, PHONE);
        assertEquals(PermissionStatus.USER_ALLOWED, answer.status);
        // Both storage permissions share the simple name STORAGE, yet each keeps its own entry, in
        // the requested order.
        assertEquals("STORAGE=USER_ALLOWED STORAGE=USER_ALLOWED PHONE=USER_ALLOWED", status(answer.permissions));
    }

    @Test
    public void snackShownAsksOnItsButton() {
        Answer answer = new Answer();
        JoyplePermissionHelper.ShowPermissionSnack(activity, PHONE, false, 2000L, answer);
        View snack = activity.findViewById(JR.id("txt_permission_snack"));
        assertEquals("This game needs a permission to go on.", ((TextView) snack).getText().toString());
        Button button = activity.findViewById(JR.id("btn_permission_snack"));
        assertEquals("OK", button.getText().toString());
        // Clicking the button removes the snack at once, before the user has answered.
        button.performClick();
        assertNull(activity.findViewById(JR.id("btn_permission_snack")));

        userAnswers(true, PHONE);
        // Idling 3 s runs past the 2000 ms timeout; the count staying at 1 shows the timeout does
        // not answer a second time.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, answer.calls);
        assertEquals(PermissionStatus.USER_ALLOWED, answer.status);
    }

    @Test
    public void autoOpenFlagShowsTheScreenAfterARefusal() {
        JoyplePermissionHelper.SetAutoOpenPermissionView(true);
        Answer answer = new Answer();
        JoyplePermissionHelper.RequestPermission(activity, PHONE, answer);
        // No name is allowed, so PHONE is refused with askAgain true. With auto-open on, the
        // helper opens the screen instead of answering.
        userAnswers(true);
        assertEquals(0, answer.calls);
        PermissionActivity screen = openScreen();

        // a single page shows the exit at once; leaving there answers the refusal
        View exit = screen.findViewById(JR.id("btn_permission_top_exit"));
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        // Leaving through the exit finishes the screen with DETAILVIEW_RESULT_CLOSED, which the
        // delivered result turns into USER_DENIED.
        assertEquals(PermissionActivity.DETAILVIEW_RESULT_CLOSED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        deliverResult(screen);
        assertEquals(PermissionStatus.USER_DENIED, answer.status);
    }

    @Test
    public void refusalForGoodLeadsToTheSettingsPage() {
        Answer answer = new Answer();
        JoyplePermissionHelper.RequestPermission(activity, WRITE_STORAGE, answer);
        // Refused with the rationale flag false, which the helper reports as a refusal for good.
        userAnswers(false);
        assertEquals(PermissionStatus.USER_DENIED_DONT_ASK_AGAIN, answer.status);

        // the system no longer asks, so the snack and the screen offer the settings page instead
        JoyplePermissionHelper.ShowPermissionSnack(activity, WRITE_STORAGE, false, 2000L, new Answer());
        Button snackButton = activity.findViewById(JR.id("btn_permission_snack"));
        assertEquals("Settings", snackButton.getText().toString());

        Answer viewAnswer = new Answer();
        JoyplePermissionHelper.ShowDetailPermissionView(activity, WRITE_STORAGE, false, viewAnswer);
        PermissionActivity screen = openScreen();
        Button next = screen.findViewById(JR.id("btn_permission_next"));
        assertEquals("Settings", next.getText().toString());
        // The last system request code is kept so the test can show the Settings button opens no
        // new system dialog.
        int lastRequest = shadowOf(activity).getLastRequestedPermission().requestCode;
        next.performClick();
        assertTrue(screen.isFinishing());
        deliverResult(screen);

        assertEquals(lastRequest, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).grantPermissions(WRITE_STORAGE);
        // The user switches the permission on before coming back, so the screen's callback gets
        // USER_ALLOWED.
        userReturnsFromSettings();
        assertEquals(PermissionStatus.USER_ALLOWED, viewAnswer.status);
    }

    @Test
    public void snackLeavesWhenSwipedOrTimedOut() {
        Answer swiped = new Answer();
        JoyplePermissionHelper.ShowPermissionSnack(activity, SMS, false, 2000L, swiped);
        // Pending main-looper work runs before the bar is touched.
        ShadowLooper.idleMainLooper();
        View bar = (View) activity.findViewById(JR.id("txt_permission_snack")).getParent();
        long time = SystemClock.uptimeMillis();
        // A drag from x=10 to x=300, 290 px sideways within 100 ms, swipes the bar. Only 1 s then
        // passes, short of the 2000 ms timeout, so the swipe is what removes the snack and answers
        // USER_DENIED once.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 300, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 300, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(activity.findViewById(JR.id("btn_permission_snack")));
        assertEquals(1, swiped.calls);
        assertEquals(PermissionStatus.USER_DENIED, swiped.status);

        Answer timedOut = new Answer();
        JoyplePermissionHelper.ShowPermissionSnack(activity, SMS, false, 2000L, timedOut);
        // a touch that a parent takes over (cancelled) lets the timer run again
        View timedBar = (View) activity.findViewById(JR.id("txt_permission_snack")).getParent();
        timedBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        timedBar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        // After the cancelled touch, 1 s is short of the 2000 ms timeout and gives no callback. 2
        // s more, 3 s in all, lets the timer fire once.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, timedOut.calls);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(activity.findViewById(JR.id("btn_permission_snack")));
        assertEquals(1, timedOut.calls);
        assertEquals(PermissionStatus.USER_DENIED, timedOut.status);
        // The first snack, already answered, must not be answered again.
        assertEquals(1, swiped.calls);
    }

    @Test
    public void invalidNamesAnswerAnError() {
        Answer answer = new Answer();
        // The JSON array is never closed, so the names cannot be read. The helper answers at once
        // with error -601, USER_DENIED and an empty list, and asks the system nothing.
        JoyplePermissionHelper.RequestPermission(activity, "[\"" + PHONE, true, answer);
        assertEquals(-601, answer.error.getErrorCode());
        assertEquals(PermissionStatus.USER_DENIED, answer.status);
        assertEquals(0, answer.permissions.length);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // An empty array is not counted as granted.
        assertFalse(JoyplePermissionHelper.IsPermissionGranted(activity, "[]"));
    }

    @Test
    public void screenWithoutAPageGoesStraightToTheRequest() {
        Answer answer = new Answer();
        // SMS has no walkthrough page, so the screen finishes right away and the request goes
        // straight to the system.
        JoyplePermissionHelper.ShowDetailPermissionView(activity, SMS, false, answer);
        PermissionActivity screen = openScreen();
        assertTrue(screen.isFinishing());
        deliverResult(screen);
        userAnswers(true, SMS);
        assertEquals(PermissionStatus.USER_ALLOWED, answer.status);
    }

    @Test
    public void rotationKeepsOneDotPerPage() {
        // The screen is built directly with the permission names extra, without going through the
        // helper.
        Intent intent = new Intent(activity, PermissionActivity.class)
                .putExtra("permissions_name_key", new String[]{WRITE_STORAGE, PHONE});
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class, intent).setup();
        PermissionActivity screen = controller.get();
        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = new Configuration(screen.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change rotates the screen to landscape. assertSame expects the same
        // instance, not a recreated one, and two pages must still show two dots, not a doubled
        // set.
        controller.configurationChange(landscape);
        assertSame(screen, controller.get());
        JoypleIndicator dots = screen.findViewById(JR.id("galvano_permission_indicator"));
        assertEquals(2, dots.getChildCount());
    }
}
