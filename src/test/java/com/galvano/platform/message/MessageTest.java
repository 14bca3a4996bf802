/*
 * Tests push messaging in JoypleMessageImpl. It covers startup on FCM or, on an Amazon device,
 * ADM; registering the token at login with the server in PushRoutes; reading and switching push
 * status; and sending pushes that arrive as notifications on the SDK's channels. It also covers
 * unregistering and withdrawing, and local pushes scheduled with AlarmManager. @Before resets the
 * singleton's instance fields and prepares the device. Server effects are read from
 * PushRoutes.settings, keyed gameCode:userKey, and PushRoutes.outbox; shown notifications are
 * found by title through shown().
 */
package com.galvano.platform.message;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.amazon.device.messaging.ADM;
import com.galvano.platform.Joyple;
import com.galvano.platform.R;
import com.galvano.platform.SdkTestBase;
import com.galvano.platform.account.AuthTestBase;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.message.local.JoypleLocalPushReceiver;
import com.galvano.platform.message.model.PushStatus;
import com.galvano.platform.message.model.RegistrationID;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stub.server.PushRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends AuthTestBase {
    /**
     * FCM only starts once a sender id is set; tests that need a token pass this value to
     * SetFcmSenderId.
     */
    private static final String SENDER_ID = "481516234200";

    private JoypleMessageImpl message;
    private NotificationManager notificationManager;

    @Before
    public void startPushAsANewProcess() throws Exception {
        // The push state lives in the singleton: each test starts from a new process's state, then
        // starts push as Init does (JoypleMessageImpl.Initialize).
        message = JoypleMessageImpl.GetInstance();
        // A newly built instance supplies the default for every field.
        JoypleMessageImpl fresh = new JoypleMessageImpl();
        for (Field field : JoypleMessageImpl.class.getDeclaredFields()) {
            // Only instance fields are copied, so the singleton object stays the same while its
            // state returns to a new process's; static fields keep their values.
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(message, field.get(fresh));
            }
        }
        // The device has Google Play services, the game a launcher activity.
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        installPlayServices();
        ComponentName game = new ComponentName(activity, GameActivity.class);
        packages.addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(game, launcher);
        // Used by shown() and by the channel checks.
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushStartsOnFcmOnceTheSenderIdIsSet() {
        message.Initialize(activity);
        ShadowLooper.idleMainLooper();
        // Initialize alone, with no sender id, leaves the registration id null.
        assertNull("FCM does not start without a sender id", Joyple.Message.GetRegistrationID());

        Joyple.Message.SetFcmSenderId(activity, SENDER_ID);
        ShadowLooper.idleMainLooper();
        RegistrationID registrationID = Joyple.Message.GetRegistrationID();
        assertEquals(RegistrationID.TYPE.FCM, registrationID.getType());
        // With the sender id set, the token is of type FCM and its value starts with "fcm:".
        assertTrue(registrationID.getRegistrationID(), registrationID.getRegistrationID().startsWith("fcm:"));

        // A new token that FCM hands to the messaging service replaces it.
        assertTrue(FirebaseMessagingService.deliverNewToken(activity, "fcm:renewed"));
        // The renewed token is handled on the main looper, so the test idles it before reading.
        ShadowLooper.idleMainLooper();
        assertEquals("fcm:renewed", Joyple.Message.GetRegistrationID().getRegistrationID());
    }

    @Test
    public void pushStartsOnAdmOnAnAmazonDeviceAndShowsItsMessages() {
        // The manufacturer name is what selects ADM in place of FCM.
        ShadowBuild.setManufacturer("Amazon");
        message.Initialize(activity);
        ShadowLooper.idleMainLooper();
        RegistrationID registrationID = Joyple.Message.GetRegistrationID();
        assertEquals(RegistrationID.TYPE.ADM, registrationID.getType());
        // The stored registration id is the one ADM reports for this context.
        assertEquals(new ADM(activity).getRegistrationId(), registrationID.getRegistrationID());

        Bundle data = new Bundle();
        data.putString("title", "Raid");
        data.putString("body", "The boss is up");
        ADM.deliverMessage(activity, data);
        // Delivery is posted, so the looper runs it before the notification is looked up.
        ShadowLooper.idleMainLooper();
        assertEquals("The boss is up", text(shown("Raid")));
    }

    @Test
    public void loginRegistersTheTokenForTheUser() throws Exception {
        String userKey = loggedInWithPush();

        // Login wrote this user's setting with the device's current token and push switched on.
        JSONObject setting = PushRoutes.settings.get(GAME_CODE + ":" + userKey);
        assertEquals(Joyple.Message.GetRegistrationID().getRegistrationID(), setting.getString("token"));
        assertEquals(PushStatus.PUSH_ON.getValue(), setting.getInt("status"));
    }

    @Test
    public void pushCanBeSwitchedOffAndOnAndReadBack() throws Exception {
        loggedInWithPush();

        // Each change is read back from the server through RequestPushStatus.
        succeeds(cb -> Joyple.Message.RequestUpdatePushStatus(PushStatus.PUSH_OFF, cb));
        assertEquals(PushStatus.PUSH_OFF, await(Joyple.Message::RequestPushStatus).getContent());
        succeeds(cb -> Joyple.Message.RequestUpdatePushStatus(PushStatus.PUSH_ON, cb));
        assertEquals(PushStatus.PUSH_ON, await(Joyple.Message::RequestPushStatus).getContent());
    }

    @Test
    public void aPushSentToAUserArrivesAsANotificationOnTheSdksChannels() throws Exception {
        String userKey = loggedInWithPush();
        // outbox is shared across tests, so it is cleared to make index 0 this test's message.
        PushRoutes.outbox.clear();

        succeeds(cb -> Joyple.Message.RequestSendMessage(userKey, "Gift", "A friend sent you a gift", cb));
        JSONObject sent = PushRoutes.outbox.get(0);
        // The server sent the message to this device's registered token.
        assertEquals(Joyple.Message.GetRegistrationID().getRegistrationID(), sent.getString("token"));

        // FCM delivers what the server sent to the device's token.
        Map<String, String> data = new HashMap<>();
        data.put("title", sent.getString("title"));
        data.put("body", sent.getString("body"));
        // The server's payload is passed on as FCM data with the same title and body.
        FirebaseMessagingService.deliverMessage(activity, data);

        Notification shown = shown("Gift");
        assertEquals("A friend sent you a gift", text(shown));
        assertEquals("GalvanoGameChannel", shown.getChannelId());
        // The message uses the SDK's main channel, which has high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notificationManager.getNotificationChannel("GalvanoGameChannel").getImportance());
        // Notification id 0 is the group summary, on a separate channel with low importance.
        Notification summary = shadowOf(notificationManager).getNotification(0);
        assertEquals("GalvanoGameGroupChannel", summary.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_LOW, notificationManager.getNotificationChannel("GalvanoGameGroupChannel").getImportance());
    }

    @Test
    public void unregisteringDropsTheUsersToken() throws Exception {
        String userKey = loggedInWithPush();
        PushRoutes.outbox.clear();

        succeeds(Joyple.Message::RequestUnregisterPushToken);
        // Unregistering removes the token from the user's server setting.
        assertFalse(PushRoutes.settings.get(GAME_CODE + ":" + userKey).has("token"));
        // Sending still succeeds but queues nothing, since the user has no token left.
        succeeds(cb -> Joyple.Message.RequestSendMessage(userKey, "Gift", "nobody gets this", cb));
        assertTrue(PushRoutes.outbox.isEmpty());
    }

    @Test
    public void withdrawingUnregistersTheUsersToken() throws Exception {
        String userKey = loggedInWithPush();

        succeeds(cb -> Joyple.Auth.Withdraw(activity, cb));
        // Withdraw unregisters the token without waiting for it, so the test polls until the token
        // is gone.
        waitUntil(() -> !PushRoutes.settings.get(GAME_CODE + ":" + userKey).has("token"));
    }

    @Test
    public void localPushShowsAtOnceWithTheGamesIcons() {
        message.Initialize(activity);
        // Both icon names refer to a drawable; the small icon below resolves to its resource id.
        Joyple.Message.SetNotificationIconStyle(activity, "galvano_base_btn", "galvano_base_btn");

        // With a delay of 0 the push shows at once, and event id 5 is never stored as pending.
        Joyple.Message.SendLocalPush(activity, 5, true, 0, "Energy", "Your energy is full");
        Notification shown = shown("Energy");
        assertEquals("Your energy is full", text(shown));
        assertEquals(R.drawable.galvano_base_btn, shown.getSmallIcon().getResId());
        assertFalse(JoypleSharedPreferenceManager.getLocalPushEventIDs(activity).contains(5));
    }

    @Test
    public void scheduledLocalPushShowsWhenItsAlarmFires() {
        message.Initialize(activity);
        // Taken before scheduling, so a 90-second delay is expected at now + 90,000 ms, with 1,000
        // ms of tolerance.
        long now = System.currentTimeMillis();

        Joyple.Message.SendLocalPush(activity, 11, true, 90, "Barracks", "Your barracks are built");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(now + 90 * 1000, alarm.getTriggerAtMs(), 1000);
        // While the alarm is pending, its event id is stored in preferences.
        assertTrue(JoypleSharedPreferenceManager.getLocalPushEventIDs(activity).contains(11));
        assertNull(shown("Barracks"));

        // The alarm goes off: Android hands its broadcast to the receiver it names.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The alarm's PendingIntent names JoypleLocalPushReceiver, so the test calls it directly
        // as Android would.
        assertEquals(JoypleLocalPushReceiver.class.getName(), fired.getComponent().getClassName());
        new JoypleLocalPushReceiver().onReceive(activity, fired);
        assertEquals("Your barracks are built", text(shown("Barracks")));
        // Once shown, the event id is removed from the stored set.
        assertFalse(JoypleSharedPreferenceManager.getLocalPushEventIDs(activity).contains(11));
    }

    @Test
    public void cancellingALocalPushRemovesItsAlarmAndStoredId() {
        message.Initialize(activity);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        for (int eventID = 1; eventID <= 3; eventID++) {
            // Delays of 60, 120 and 180 seconds give three alarms and three stored ids.
            Joyple.Message.SendLocalPush(activity, eventID, true, 60 * eventID, "Reminder " + eventID, "Come back");
        }

        // Cancelling id 2 removes both its alarm and its stored id, leaving 1 and 3.
        Joyple.Message.CancelLocalPush(activity, 2);
        assertTrue(JoypleSharedPreferenceManager.getLocalPushEventIDs(activity).containsAll(Arrays.asList(1, 3)));
        assertFalse(JoypleSharedPreferenceManager.getLocalPushEventIDs(activity).contains(2));
        assertEquals(2, alarms.getScheduledAlarms().size());

        // Cancelling all of them clears the stored ids and every alarm.
        Joyple.Message.CancelAlllocalPush(activity);
        assertTrue(JoypleSharedPreferenceManager.getLocalPushEventIDs(activity).isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void backgroundOnlyPushesWaitTillTheGameLeavesTheForeground() {
        // setup() resumes the activity, so the game is in the foreground.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        message.Initialize(game.get());

        // A push whose flag is false does not show while the game is in the foreground; one whose
        // flag is true does.
        Joyple.Message.SendLocalPush(game.get(), 1, false, 0, "Background only", "not while playing");
        assertNull(shown("Background only"));
        Joyple.Message.SendLocalPush(game.get(), 2, true, 0, "Always", "also while playing");
        assertNotNull(shown("Always"));

        // After pause and stop the game is in the background.
        game.pause().stop();
        Map<String, String> disabled = new HashMap<>();
        disabled.put("title", "Disabled");
        // A remote message marked disableJoyplePush "true" is not shown even in the background.
        disabled.put("disableJoyplePush", "true");
        FirebaseMessagingService.deliverMessage(activity, disabled);
        assertNull(shown("Disabled"));
        // The same background-only push now shows, because the game has left the foreground.
        Joyple.Message.SendLocalPush(activity, 3, false, 0, "Background only", "now it shows");
        assertEquals("now it shows", text(shown("Background only")));
    }

    @Test
    public void pushIsNotReadyBeforeATokenIsRegistered() {
        message.Initialize(activity);

        // Before a token is registered, status reads, status updates and sends all fail with the
        // not-ready result.
        assertNotReady(await(Joyple.Message::RequestPushStatus));
        assertNotReady(SdkTestBase.<Void>await(cb -> Joyple.Message.RequestUpdatePushStatus(PushStatus.PUSH_OFF, cb)));
        assertNotReady(SdkTestBase.<Void>await(cb -> Joyple.Message.RequestSendMessage("someone", "Gift", "A gift", cb)));
        // Registering without a token fails and leaves push not ready.
        assertEquals("FCM RegId is NULL!", SdkTestBase.<Void>await(cb -> message.RequestRegisterPushToken(activity, "someone", cb)).getErrorMessage());
        assertNotReady(await(Joyple.Message::RequestPushStatus));
    }

    /** Starts FCM as the game does, logs in as a guest and waits until the login has registered the token. */
    private String loggedInWithPush() throws Exception {
        message.Initialize(activity);
        Joyple.Message.SetFcmSenderId(activity, SENDER_ID);
        // Lets the token request finish before login, so the login can register the token.
        ShadowLooper.idleMainLooper();
        String userKey = loginGuest().getString("userkey");
        // Token registration runs after the login answers, so the helper polls until the server
        // has this user's setting.
        waitUntil(() -> PushRoutes.settings.containsKey(GAME_CODE + ":" + userKey));
        return userKey;
    }

    private static void assertNotReady(JoypleResult<?> result) {
        // Same code and message for each call made before push is ready.
        assertEquals(-500, result.getErrorCode());
        assertEquals("Push Serivce is not ready!!!", result.getErrorMessage());
    }

    /** The shown notification with this title (not the group summary), null for none. */
    private Notification shown(String title) {
        for (Notification notification : shadowOf(notificationManager).getAllNotifications()) {
            // Group summaries are skipped by their flag. String.valueOf turns a missing title into
            // "null" instead of throwing, so it simply does not match.
            if ((notification.flags & Notification.FLAG_GROUP_SUMMARY) == 0
                    && title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return notification;
            }
        }
        return null;
    }

    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
