/*
 * Tests the account services the game calls directly: the customer-service screen, the
 * profile-image pick, crop and upload flow, and the Chinese real-name checks. Each test calls the
 * SDK against the stub account server and collects the callback through Pending or await. Where
 * the SDK starts an activity for a result, the test stands in for that screen. It reads the
 * started intent and hands a result back through the Robolectric activity shadow.
 */
package com.galvano.platform.account;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;

import androidx.core.content.FileProvider;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.core.china.JoypleChineseRealNameInfo;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JoypleResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import stub.server.AccountRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AuthServicesTest extends AuthTestBase {
    @Test
    public void customerServiceGetsTheEncryptedUserKey() throws Exception {
        // The customer-service info is stored before any login. The next line checks that the game
        // info manager kept the server name.
        Joyple.Auth.SetCustomerServiceInfo("Hero", "Server 1", "{\"level\":3}");
        assertEquals("Server 1", JoypleGameInfoManager.GetInstance().getCustomerGameServerName());
        JSONObject user = loginGuest();

        Pending<Void> shown = new Pending<>();
        // The SDK starts the customer-service screen for a result. The test reads that screen's
        // extras and then answers it in place of the screen.
        Joyple.Auth.ShowCustomerServiceByUI(activity, "Hero", "Server 1", "{\"level\":3}", shown);
        ShadowActivity.IntentForResult started = waitForStartedActivity();
        // The uid extra holds the user key in encrypted form. Decrypting it with the client
        // secret, using the stub server's routine, must give back the logged-in guest's key.
        assertEquals(user.getString("userkey"), AccountRoutes.decrypt(started.intent.getStringExtra("uid"), CLIENT_SECRET));
        assertEquals("Hero", started.intent.getStringExtra("nickname"));
        assertEquals(CLIENT_SECRET, started.intent.getStringExtra("client_secret"));
        // Answering RESULT_OK to the started intent is what completes the callback. Without it,
        // shown.get() would have no result to report.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertSuccess(shown.get());
    }

    @Test
    public void updateProfileImagePicksCropsAndUploads() throws Exception {
        // The game declares the file provider that the cropper reads the picked image's copy from.
        ProviderInfo provider = new ProviderInfo();
        // With this authority and metadata registered, the login-only test further down gets past
        // its "Joyple File Provider is not found" failure.
        provider.authority = activity.getPackageName() + ".joyplefileprovider";
        provider.name = FileProvider.class.getName();
        provider.packageName = activity.getPackageName();
        provider.grantUriPermissions = true;
        provider.metaData = new Bundle();
        // FileProvider reads its path configuration from this metadata key. The id is looked up by
        // name, so the test resources must hold an xml named joyple_file_paths.
        provider.metaData.putInt("android.support.FILE_PROVIDER_PATHS",
                activity.getResources().getIdentifier("joyple_file_paths", "xml", activity.getPackageName()));
        shadowOf(activity.getPackageManager()).addOrUpdateProvider(provider);
        // Creating an instance, as well as listing the provider in the package manager, makes its
        // content URIs resolvable inside Robolectric.
        Robolectric.buildContentProvider(FileProvider.class).create(provider);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        JSONObject user = loginGuest();

        Pending<JSONObject> update = new Pending<>();
        Joyple.Auth.UpdateProfileImage(activity, update);
        // The photo is written after UpdateProfileImage starts but before the pick result arrives.
        // Its seven bytes are what the server later reports as the size.
        File photo = new File(activity.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5});
        }
        ShadowActivity.IntentForResult pick = waitForStartedActivity();
        // waitForStartedActivity only peeks, so the pick request stays queued. Taking it off here
        // lets the next wait see the crop request instead of the pick again.
        shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = waitForStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop result hands back the crop intent's own data URI, so the file the SDK copied
        // for the cropper is the one that gets uploaded.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(crop.intent.getData()));

        JoypleResult<JSONObject> uploaded = update.get();
        assertSuccess(uploaded);
        // A size of 7 matches the bytes written above, so the uploaded file is the picked photo
        // unchanged.
        assertEquals(7, uploaded.getContent().getInt("size"));
        assertEquals(user.getString("profile_img"), uploaded.getContent().getString("profile_img"));

        // A download picked from the downloads provider, whose document id is not a number, fails
        // the copy for the cropper.
        ProviderInfo downloads = new ProviderInfo();
        // The authority is registered with a filter for the documents-provider interface. That
        // makes DocumentsContract accept the URI built below as a document URI.
        downloads.authority = "com.android.providers.downloads.documents";
        downloads.name = "DownloadStorageProvider";
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(activity.getPackageManager()).addOrUpdateProvider(downloads);
        shadowOf(activity.getPackageManager()).addIntentFilterForProvider(new ComponentName(downloads.packageName, downloads.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        Pending<JSONObject> fromDownloads = new Pending<>();
        Joyple.Auth.UpdateProfileImage(activity, fromDownloads);
        ShadowActivity.IntentForResult pickDownload = waitForStartedActivity();
        shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pickDownload.intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri(downloads.authority, "msf:12")));
        // The document id "msf:12" has a prefix before its number, so the copy step fails and the
        // callback gets an error message instead of an upload.
        assertEquals("Failed to copy image", fromDownloads.get().getErrorMessage());
    }

    @Test
    public void updateProfileImageNeedsLoginAndTheGamesFileProvider() {
        // The checks run in order: the session first, then the game's file provider. This test
        // registers no provider, so after a guest login the failure moves to the provider.
        assertEquals("Session is not opened", AuthTestBase.<JSONObject>await(cb -> Joyple.Auth.UpdateProfileImage(activity, cb)).getErrorMessage());
        loginGuest();
        assertEquals("Joyple File Provider is not found", AuthTestBase.<JSONObject>await(cb -> Joyple.Auth.UpdateProfileImage(activity, cb)).getErrorMessage());
    }

    /** A resident identity number of someone born on 7 March 1990 that no test has used. */
    private static String newIdNumber() {
        // The last four digits come from the clock. For example, nanoTime 123456789000 gives
        // 123456789 after dividing by 1000, and 6789 after the modulo, padded to "6789"; a value
        // of 42 would pad to "0042".
        return "11010519900307" + String.format("%04d", System.nanoTime() / 1000 % 10000);
    }

    @Test
    public void chineseRealNameCheckAddAndDuplicate() throws Exception {
        loginGuest();
        // A fresh guest has no real name on record, so exists is 0; after the add below it reads
        // 1.
        assertEquals(0, AuthTestBase.<JoypleChineseRealNameInfo>await(cb -> Joyple.Auth.CheckExistChineseRealName(activity, cb)).getContent().getJsonRawData().getInt("exists"));
        String idNumber = newIdNumber();
        // idNumber is kept so the same number can be tried again from a second account.
        assertSuccess(AuthTestBase.<String>await(cb -> Joyple.Auth.AddChineseRealName(activity, "Wang Fang", idNumber, cb)));
        assertEquals(1, AuthTestBase.<JoypleChineseRealNameInfo>await(cb -> Joyple.Auth.CheckExistChineseRealName(activity, cb)).getContent().getJsonRawData().getInt("exists"));

        succeeds(cb -> Joyple.Auth.Logout(activity, cb));
        // A new Android id makes the next guest login create a different user, not resume the one
        // that registered the number.
        newDevice();
        loginGuest();
        JoypleResult<JoypleChineseRealNameInfo> duplicate = await(cb -> Joyple.Auth.CheckDuplicateExistChineseIDNumber(activity, idNumber, cb));
        // A count of 1 is the first account, which already holds this id number.
        assertEquals(1, duplicate.getContent().getJsonRawData().getInt("count"));
        // With duplicate use switched off, adding a number that another user holds is refused with
        // -138. The finally block switches it back on so other tests are not affected.
        Joyple.Common.SetUseChineseRealNameDuplicate(false);
        try {
            assertEquals(-138, AuthTestBase.<String>await(cb -> Joyple.Auth.AddChineseRealName(activity, "Li Na", idNumber, cb)).getErrorCode());
        } finally {
            Joyple.Common.SetUseChineseRealNameDuplicate(true);
        }
    }

    @Test
    public void chineseRealNameScreenOpensOnlyForAnUnregisteredUser() throws Exception {
        loginGuest();
        Pending<JoypleChineseRealNameInfo> shown = new Pending<>();
        Joyple.Auth.ShowChineseRealNameAuthByUI(activity, shown);
        ShadowActivity.IntentForResult screen = waitForStartedActivity();
        assertEquals("com.galvano.platform.account.ui.JoypleChineseRealNameActivity", screen.intent.getComponent().getClassName());
        shadowOf(activity).getNextStartedActivityForResult();
        // Cancelling the real-name screen reaches the caller as error -501.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertEquals(-501, shown.get().getErrorCode());

        assertSuccess(AuthTestBase.<String>await(cb -> Joyple.Auth.AddChineseRealName(activity, "Wang Fang", newIdNumber(), cb)));
        // Once the user is registered, this call completes through await with exists 1, without
        // the test answering any started screen.
        JoypleResult<JoypleChineseRealNameInfo> registered = await(cb -> Joyple.Auth.ShowChineseRealNameAuthByUI(activity, cb));
        assertEquals(1, registered.getContent().getJsonRawData().getInt("exists"));
    }
}
