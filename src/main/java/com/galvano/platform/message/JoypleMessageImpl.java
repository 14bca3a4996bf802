/*
 * Sets up push messaging for the app and manages local notifications. Devices whose manufacturer
 * is "Amazon" use Amazon Device Messaging; all other devices use Firebase Cloud Messaging.
 * Initialize checks the libraries, permissions and manifest components, then obtains a
 * registration token and stores it in mRegistrationId. That happens directly, from the Firebase
 * success listener, or through onReceiveResult. The three-argument RequestRegisterPushToken needs
 * that token to send it to the server, and it sets the shared mbPushAvailable flag that the
 * status, query and send requests check first. Local notifications are shown at once or scheduled
 * with AlarmManager, keyed by event IDs kept in shared preferences so they can be cancelled later.
 */
package com.galvano.platform.message;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.galvano.platform.Joyple;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.internal.JoypleAppStatus;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.ApplicationUtils;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.message.internal.JoypleNotificationHandler;
import com.galvano.platform.message.internal.RegistrationResultReceiver;
import com.galvano.platform.message.local.JoypleLocalPushReceiver;
import com.galvano.platform.message.model.JoyplePushMessage;
import com.galvano.platform.message.model.PushStatus;
import com.galvano.platform.message.model.RegistrationID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Receives registration results through the RegistrationResultReceiver created in Initialize.
 * Every public operation works on one process-wide instance from GetInstance, so the token and
 * flags are shared by all callers.
 */
public class JoypleMessageImpl implements RegistrationResultReceiver.IRegistrationReceiver {

    /**
     * Key of the token in the result Bundle that onReceiveResult reads on RESULT_OK.
     */
    public final static String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_SERVICE_TAG = "service_tag";

    private static final String TAG = JoypleUtil.GetClassTagName(JoypleMessageImpl.class);
    /**
     * Guards Initialize so it starts only one registration attempt at a time. Initialize sets it
     * to true before a start begins; a failed check or an unsupported ADM sets it back to false,
     * and the next Initialize call then retries.
     */
    private boolean mbReceiverRegistered = false;
    /**
     * Set by the three-argument RequestRegisterPushToken once a token exists, whatever the server
     * replies. The status, query and send requests fail with -500 while it is false.
     */
    private boolean mbPushAvailable = false;

    private RegistrationResultReceiver mReceiver;
    /**
     * An empty value makes startFCMService stop before any Firebase call, so SetFcmSenderId must
     * supply it on non-Amazon devices.
     */
    private String mFcmSenderId = "";
    /**
     * Stays empty until a service delivers a token; the empty value is what GetRegistrationID and
     * RequestRegisterPushToken test for.
     */
    private String mRegistrationId = "";
    private JoypleAppStatus mAppStatus;

    //Amazon Device
    private ADM mAmazonDeviceMessaging;

    /**
     * The holder class is loaded only on the first GetInstance call, and class initialization by
     * the JVM makes that creation lazy and thread-safe without locking.
     */
    private static final class MessageImplHolder {
        static final JoypleMessageImpl INSTANCE = new JoypleMessageImpl();
    }

    public static JoypleMessageImpl GetInstance() {
        return MessageImplHolder.INSTANCE;
    }

    /**
     * Returns true only if all three checks pass: the ADM class is on the classpath, both receive
     * permissions are valid, and at least one broadcast receiver in this app handles the ADM
     * receive intent.
     */
    private boolean isADMAvailableServices(Context context){

        try {
            // Loaded by name so a build without the ADM library falls into the
            // ClassNotFoundException branch instead of failing at link time.
            Class.forName("com.amazon.device.messaging.ADM");

            PackageManager packageManager = context.getPackageManager();
            List<String> permissions = new ArrayList<String>();
            // Built from the package name; for a package "com.example.game" this is
            // "com.example.game.permission.RECEIVE_ADM_MESSAGE".
            String msgReceivePermission = context.getPackageName() + ".permission.RECEIVE_ADM_MESSAGE";
            String amReceivePermission = "com.amazon.device.messaging.permission.RECEIVE";

            permissions.add(msgReceivePermission);
            permissions.add(amReceivePermission);
            boolean bPermissionCheck = DeviceUtilsManager.isValidPermissions(context, permissions);
            JoypleLogger.d(TAG + "CheckPermissionsResult : " + bPermissionCheck);

            if(bPermissionCheck == false) {
                return false;
            }

            Intent intent = new Intent("com.amazon.device.messaging.intent.RECEIVE");
            // Adding the package name as a category narrows the query to receivers declared for
            // this app.
            intent.addCategory(context.getPackageName());
            List<ResolveInfo> info = packageManager.queryBroadcastReceivers(intent, 0);
            if(info.isEmpty())
            {
                JoypleLogger.d(TAG + "ADM BroadcastReceiver not set. : " + intent);
                return false;
            }

            return true;
        } catch (ClassNotFoundException e) {
            JoypleLogger.e(e, TAG + ", ADM Not Found %s", e.getMessage());
            return false;
        }
    }

    private boolean isAmazonDevice() {
        // Exact, case-sensitive comparison, so a manufacturer string spelled any other way takes
        // the Firebase path.
        return Build.MANUFACTURER.equals("Amazon");
    }

    /**
     * Runs its checks in this order and returns false at the first failure: Firebase and Google
     * libraries present, Google Play services available, the receive permission valid, and at
     * least one service handling MESSAGING_EVENT for this package.
     */
    private boolean isFCMAvailableServices(Context context) {
        //Firebase 라이브러리가 없는 경우 처리
        boolean existsGoogleLibrary = ApplicationUtils.existsGoogleLib();
        if( existsGoogleLibrary == false || ApplicationUtils.existsFCMLib() == false)
        {
            return false;
        }

        // First check whether Google Play services APK is installed and the version is up-to-date.
        int availabilityCheckResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS disables FCM.
        if (availabilityCheckResult != ConnectionResult.SUCCESS) {
            return false;
        } else {

            List<String> permissions = new ArrayList<String>();
            String receivePermission = "com.google.android.c2dm.permission.RECEIVE";

            permissions.add(receivePermission);
            boolean bPermissionCheck = DeviceUtilsManager.isValidPermissions(context, permissions);
            JoypleLogger.d(TAG + "CheckPermissionsResult : " + bPermissionCheck);

            if(bPermissionCheck == false) {
                return false;
            }

            List<ResolveInfo> info = null;

            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
            intent.addCategory(context.getPackageName());

            info = packageManager.queryIntentServices(intent, 0);
            if(info.isEmpty())
            {
                JoypleLogger.d(TAG + "FCM Intent Service not set. : " + intent);

                return false;
            } else {
                // When more than one messaging service matches, any service whose class name
                // contains "push.fcm" aborts startup with a RuntimeException. For example, two
                // services where one is "x.push.fcm.Service" throws, while two services without
                // that substring pass and the method returns true.
                if(info.size() > 1) {
                    JoypleLogger.d(TAG + "Multiple FCM Intent Service is set.!!!!!!!!");
                    for(ResolveInfo resolveInfo : info){
                        String componentName = resolveInfo.serviceInfo.name;
                        String firebaseServiceName = "push.fcm";
                        if(componentName.contains(firebaseServiceName) == true) {
                            String errorDescription = "JoypleSDK does not allow " + componentName + ".  Delete that value from AndroidManifest.xml";
                            JoypleLogger.d(TAG + errorDescription);
                            throw new RuntimeException(errorDescription);
                        }
                    }
                }

            }
        }

        return true;
    }

    /**
     * Reads an existing ADM registration ID synchronously. Only when none exists does it call
     * startRegister, which returns nothing here, so mRegistrationId stays empty after this call.
     */
    private void startADMService(Context context) {

        if(isADMAvailableServices(context) == false)
        {
            mbReceiverRegistered = false;
            return;
        }

        try {
            mAmazonDeviceMessaging = new ADM(context);
            // When ADM is unsupported, nothing is registered, mRegistrationId stays empty and a
            // later Initialize may try again.
            if (mAmazonDeviceMessaging.isSupported() == true) {
                mRegistrationId = mAmazonDeviceMessaging.getRegistrationId();
                if (TextUtils.isEmpty(mRegistrationId)) {
                    mAmazonDeviceMessaging.startRegister();
                }
            } else {
                mbReceiverRegistered = false;
            }
        }catch (Exception e) {
            mAmazonDeviceMessaging = null;
            mbReceiverRegistered = false;
            JoypleLogger.d(TAG + "ADM init fail!!");
        }

    }

    /**
     * Requires a non-empty sender ID and a passing availability check, then makes sure a default
     * Firebase app exists before asking it for the instance token.
     */
    private void startFCMService(final Context context){
        if (TextUtils.isEmpty(mFcmSenderId)) {
            JoypleLogger.d(TAG + "FCM SenderId is null!");
            mbReceiverRegistered = false;
            return;
        }

        if(isFCMAvailableServices(context) == false)
        {
            JoypleLogger.d(TAG + "FCM service is not available!");
            mbReceiverRegistered = false;
            return;
        }

        try {
            boolean isExistsDefaultApp = false;

            // 꼭 list 조회를 해서 없으면 추가 해야함.
            List<FirebaseApp> firebaseApps = FirebaseApp.getApps(context);
            // Only an app named DEFAULT_APP_NAME counts. Apps created under other names do not
            // stop the default one from being initialized below.
            if (!firebaseApps.isEmpty()) {
                for (FirebaseApp app : firebaseApps) {
                    String name = app.getName();
                    if (name.equals(FirebaseApp.DEFAULT_APP_NAME)) {
                        isExistsDefaultApp = true;
                    }
                }
            }

            // FirebaseApp.initializeApp throws IllegalStateException when a default app already
            // exists, so it is called only when the scan found none.
            if(isExistsDefaultApp == false) {
                FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
                builder.setGcmSenderId(mFcmSenderId);
                FirebaseApp.initializeApp(context, builder.build());
            }

            // The token arrives asynchronously. GetRegistrationID returns null and
            // RequestRegisterPushToken fails until this listener stores a non-empty token.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String newToken = instanceIdResult.getToken();
                    if(ObjectUtils.isEmpty(newToken) == false)
                    {
                        mRegistrationId = newToken;
                        JoypleLogger.d("FCM Token : " + newToken);
                    }
                }
            });
        } catch (Exception e) {
            JoypleLogger.d(TAG + "FirebaseApp init failed!!!");
            e.printStackTrace();
        }
    }

    /**
     * Safe to call repeatedly. Lifecycle tracking is registered once, and a new receiver plus a
     * service start happen only while mbReceiverRegistered is false.
     */
    public void Initialize(Activity activity){
        // The foreground state that the notification handler reads, tracked from the first call on.
        if (mAppStatus == null) {
            mAppStatus = new JoypleAppStatus(activity);
            activity.getApplication().registerActivityLifecycleCallbacks(mAppStatus);
        }

        if(mbReceiverRegistered == false) {

            // Handler() binds to the looper of the calling thread, so registration results are
            // delivered on the thread that called Initialize.
            mReceiver = new RegistrationResultReceiver(new Handler());
            mReceiver.setReceiver(this);

            // Set before the service start so that re-entrant or repeated calls do not start a
            // second attempt; the start methods clear it on failure.
            mbReceiverRegistered = true;

            if (isAmazonDevice() == true) {
                startADMService(activity);
            } else {
                startFCMService(activity);
            }
        }
    }

    /**
     * The type is chosen from the manufacturer check, not from which service stored the token. It
     * returns null while no token exists.
     */
    public RegistrationID GetRegistrationID() {
        if (ObjectUtils.isEmpty(mRegistrationId)) {
            return null;
        }
        if( isAmazonDevice() == true) {
            return new RegistrationID(RegistrationID.TYPE.ADM, mRegistrationId);
        } else {
            return new RegistrationID(RegistrationID.TYPE.FCM, mRegistrationId);
        }
    }

    /** False until Initialize has started tracking the app's activities. */
    public boolean IsForeground() {
        return mAppStatus != null && mAppStatus.isForeground();
    }

    public RegistrationResultReceiver GetReceiver() {
        return mReceiver;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        if (mReceiver == null) {
            return;
        }

        switch (resultCode) {

            case Activity.RESULT_OK:
                JoypleLogger.d(TAG + "Registration is RESULT_OK");

                // Get the registered FCM token.
                mRegistrationId = resultData.getString(PROPERTY_REG_ID);
                break;
            // A cancelled result leaves any earlier token in place.
            case Activity.RESULT_CANCELED:
                JoypleLogger.d(TAG + "Registration from FCM RESULT_CANCELED.");
                return;
            // Result code 1 is logged and returns without touching the stored token; any other
            // code not listed falls through without effect.
            case 1:
                JoypleLogger.d(TAG + "Registration from FCM was null or empty.");
                return;
        }
    }

    /**
     * Sets mbPushAvailable to true first and clears it only when no token exists. After a token is
     * found, the flag stays true even if the server request then fails. An empty token yields a
     * -500 failure, and the callback may be null.
     */
    public void RequestRegisterPushToken(Activity activity, String userKey, IJoypleResultCallback<Void> callback) {

        mbPushAvailable = true;
        if(TextUtils.isEmpty( mRegistrationId ) ) {
            String errorDescription = "";
            if( isAmazonDevice() == true) {
                errorDescription = "ADM RegId is NULL!";
            } else {
                errorDescription = "FCM RegId is NULL!";
            }
            JoypleLogger.d(TAG + "%s", errorDescription  );
            if(callback != null) {
                callback.onResult( JoypleResult.GetFailResult(-500, errorDescription) );
            }
            mbPushAvailable = false;
            return;
        }

        RequestRegisterPushToken(activity, userKey, mRegistrationId, callback);
    }

    /**
     * Posts the given token with the user key, game code, market code, MCC and language. It does
     * not touch mbPushAvailable, so calling this overload directly does not enable the other
     * requests.
     */
    public void RequestRegisterPushToken(Activity activity, String userKey, String registID, IJoypleResultCallback<Void> callback) {
        HashMap<String, Object> params = new HashMap<>();

        params.put("userkey", userKey);
        params.put("game_code", JoypleGameInfoManager.GetInstance().getGameCode());
        int market = JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(false);
        params.put("market", market);
        params.put("token", registID);
        String mcc = DeviceUtilsManager.getMcc(activity);
        params.put("mcc", mcc);
        String lan = JoypleGameInfoManager.GetInstance().getJoypleLanguage();
        params.put("lan", lan);

        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_SETTING_API)
                .method(HttpMethod.POST)
                .addParameters(params);

        JSONRequestRunner requestRunner = new JSONRequestRunner(builder);

        JoypleServerResponseHandler responseHandler = new JoypleServerResponseHandler(TAG + "RequestRegisterPushToken",
                new IJoypleResultCallback<org.json.JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> result) {

                        // A failed server result is passed on as a failure; a success carries no
                        // content to the caller. Both steps skip a null callback.
                        if( !result.isSuccess() ){
                            if(callback != null) {
                                callback.onResult(JoypleResult.GetFailResult(result));
                            }
                            return;
                        }

                        if(callback != null) {
                            callback.onResult(JoypleResult.GetSuccessResult());
                        }
                    }
                });
        requestRunner.call(responseHandler);
    }

    /**
     * Takes the user key from the local user rather than the login profile and does not check
     * mbPushAvailable. The callback is invoked without a null check, so it must be non-null.
     */
    public void RequestUnregisterPushToken(IJoypleResultCallback<Void> callback) {
        JoypleUser joypleUser = Joyple.User.GetLocalUser();
        if(joypleUser == null) {
            JoypleLogger.d(TAG + "UserKey is null");
            callback.onResult( JoypleResult.GetFailResult(-500, "UserKey is null!!!") );
            return;
        }
        // Uses the same endpoint as RequestUpdatePushStatus but with a fixed status value of 1.
        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_UDATED_STATUS_API)
                .method(HttpMethod.POST)
                .addParameters("userkey", joypleUser.getUserKey())
                .addParameters("game_code", JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameters("status", 1);

        JSONRequestRunner requestRunner = new JSONRequestRunner(builder);

        JoypleServerResponseHandler responseHandler = new JoypleServerResponseHandler(TAG + "requestUnregisterPushToken",
                new IJoypleResultCallback<org.json.JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> result) {

                        if( !result.isSuccess() ){
                            callback.onResult(JoypleResult.GetFailResult(result));
                            return;
                        }

                        callback.onResult(JoypleResult.GetSuccessResult());
                    }
                });
        requestRunner.call(responseHandler);
    }

    /**
     * Needs mbPushAvailable and a non-empty login user key; otherwise it fails with -500 before
     * any request. The callback must be non-null.
     */
    public void RequestUpdatePushStatus(PushStatus pushStatus, IJoypleResultCallback<Void> callback) {
        if(mbPushAvailable == false) {
            JoypleLogger.d(TAG + "Push Serivce is not ready!!!");
            callback.onResult( JoypleResult.GetFailResult(-500, "Push Serivce is not ready!!!") );
            return;
        }

        String userKey = Profile.getLoginUserKey();
        if(TextUtils.isEmpty(userKey)) {
            JoypleLogger.d(TAG + "UserKey is null");
            callback.onResult( JoypleResult.GetFailResult(-500, "UserKey is null!!!") );
            return;
        }

        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_UDATED_STATUS_API)
                .method(HttpMethod.POST)
                .addParameters("userkey", userKey)
                .addParameters("game_code", JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameters("status", pushStatus.getValue());

        JSONRequestRunner requestRunner = new JSONRequestRunner(builder);

        JoypleServerResponseHandler responseHandler = new JoypleServerResponseHandler(TAG + "requestUpdatePushStatus",
                new IJoypleResultCallback<org.json.JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> result) {

                        if( !result.isSuccess() ){
                            callback.onResult(JoypleResult.GetFailResult(result));
                            return;
                        }

                        callback.onResult(JoypleResult.GetSuccessResult());
                    }
                });
        requestRunner.call(responseHandler);
    }

    /**
     * Same preconditions as RequestUpdatePushStatus; it reads the setting with a GET request and
     * maps the reply to a PushStatus.
     */
    public void RequestPushStatus(IJoypleResultCallback<PushStatus> callback) {
        if(mbPushAvailable == false) {
            JoypleLogger.d(TAG + "Push Serivce is not ready!!!");
            callback.onResult( JoypleResult.GetFailResult(-500, "Push Serivce is not ready!!!") );
            return;
        }

        String userKey = Profile.getLoginUserKey();
        if(TextUtils.isEmpty(userKey)) {
            JoypleLogger.d(TAG + "UserKey is null");
            callback.onResult( JoypleResult.GetFailResult(-500, "UserKey is null!!!") );
            return;
        }

        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_STATUS_API)
                .method(HttpMethod.GET)
                .addParameters("userkey", userKey)
                .addParameters("game_code", JoypleGameInfoManager.GetInstance().getGameCode());

        JSONRequestRunner requestRunner = new JSONRequestRunner(builder);

        JoypleServerResponseHandler responseHandler = new JoypleServerResponseHandler(TAG + "requestPushStatus",
                new IJoypleResultCallback<org.json.JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> result) {

                        if( !result.isSuccess() ){
                            callback.onResult(JoypleResult.GetFailResult(result));
                            return;
                        }

                        // Defaults to PUSH_ON. Only a "status" of exactly 2 maps to PUSH_OFF, so a
                        // missing field (optInt gives 0) or any other number reports PUSH_ON.
                        PushStatus pushStatus = PushStatus.PUSH_ON;

                        JSONObject response = result.getContent();
                        if ( response.optInt("status") == 2) {
                            pushStatus = PushStatus.PUSH_OFF;
                        }

                        callback.onResult(JoypleResult.GetSuccessResult(pushStatus));
                    }
                });
        requestRunner.call(responseHandler);
    }

    /**
     * Requires mbPushAvailable but no login user key. userKeyList is sent as one string under
     * "userkey_list", unparsed here.
     */
    public void RequestSendMessage(String userKeyList, String title, String body, IJoypleResultCallback<Void> callback) {
        if(mbPushAvailable == false) {
            JoypleLogger.d(TAG + "Push Serivce is not ready!!!");
            callback.onResult( JoypleResult.GetFailResult(-500, "Push Serivce is not ready!!!") );
            return;
        }

        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_EACH_SEND_API)
                .method(HttpMethod.POST)
                .addParameters("userkey_list", userKeyList)
                .addParameters("game_code", JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameters("title", title)
                .addParameters("body", body);

        JSONRequestRunner requestRunner = new JSONRequestRunner(builder);

        JoypleServerResponseHandler responseHandler = new JoypleServerResponseHandler(TAG + "requestSendMessage",
                new IJoypleResultCallback<org.json.JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> result) {

                        if( !result.isSuccess() ){
                            callback.onResult(JoypleResult.GetFailResult(result));
                            return;
                        }

                        callback.onResult(JoypleResult.GetSuccessResult());
                    }
                });
        requestRunner.call(responseHandler);
    }

    /**
     * Builds a notification Bundle and either hands it straight to the notification handler or
     * schedules it. Only delayed pushes are recorded for cancellation.
     */
    public void SendLocalPush(Context context, int eventID, boolean isInApp, long delaySeconds, String title, String body) {

        Bundle bundle = new Bundle();
        // In-app display maps to type 1 and other display to type 2.
        bundle.putInt(JoyplePushMessage.DISPLAY_TYPE_TAG, isInApp ? 1 : 2);
        bundle.putString(JoyplePushMessage.TITLE_TAG, title);
        bundle.putString(JoyplePushMessage.MESSAGE_TAG, body);
        bundle.putInt("local_push_event_id", eventID);
        // Zero or negative delays skip AlarmManager and are never stored in shared preferences, so
        // CancelLocalPush has nothing to cancel for them.
        if( delaySeconds <= 0) {

            JoyplePushMessage localPushMessage = new JoyplePushMessage(context, bundle);

            JoypleNotificationHandler notificationHandler = JoypleNotificationHandler.GetInstance();

            notificationHandler.onReceive(context, localPushMessage);

            return;
        }

        Intent notificationIntent = new Intent("com.galvano.platform.push.LOCAL_PUSH_RECEIVE");
        notificationIntent.setClass(context, JoypleLocalPushReceiver.class);
        notificationIntent.putExtras(bundle);

        // 동일한 Event ID 를 가지고 와야 한다.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, eventID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if( alarmManager != null ) {
            //실행해야 하는 시각을 지정, System.currentTimeMillis or Calendar 을 사용해야 정확한 시간 사용가능
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // delaySeconds is a long, so the product does not overflow int. A delay of 60
                // fires at the current time plus 60000 ms, in wall-clock time, waking the device.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaySeconds * 1000, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaySeconds * 1000, pendingIntent);
            }
        }

        // Recorded even when no AlarmManager was available, so the ID list can hold IDs that have
        // no scheduled alarm.
        JoypleSharedPreferenceManager.addLocalPushEventID(context, eventID);
    }

    /**
     * Cancels every event ID recorded by SendLocalPush; each CancelLocalPush call also removes its
     * ID from the stored list.
     */
    public void CancelAlllocalPush(Context context) {

        List<Integer> eventIDList = JoypleSharedPreferenceManager.getLocalPushEventIDs(context);
        for(Integer eventID : eventIDList ) {
            CancelLocalPush(context, eventID);
        }
    }

    public void CancelLocalPush(Context context, int eventID) {

        Intent notificationIntent = new Intent("com.galvano.platform.push.LOCAL_PUSH_RECEIVE");
        // Intent matching ignores extras, so an intent with the same action, class and request
        // code matches the scheduled one without rebuilding its Bundle.
        notificationIntent.setClass(context, JoypleLocalPushReceiver.class);

        // 동일한 Event ID 를 가지고 와야 한다.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, eventID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if( alarmManager != null ) {
            alarmManager.cancel(pendingIntent);
        }
        // The ID is removed from preferences even if no alarm was found or AlarmManager was
        // unavailable.
        JoypleSharedPreferenceManager.removeLocalPushEventID(context, eventID);
    }

    /**
     * Stores the sender ID and then runs Initialize. If an earlier Initialize stopped because the
     * ID was empty, the guard flag was cleared and this call starts Firebase registration.
     */
    public void SetFcmSenderId(Activity activity, String senderId) {
        mFcmSenderId = senderId;
        JoypleLogger.i(TAG + "FCM SenderID : " + mFcmSenderId);
        Initialize( activity );
    }

    /**
     * Only stores the icon names in shared preferences; they are not checked against app resources
     * here.
     */
    public void SetNotificationIconStyle(Context context, String iconName, String iconBgName) {
        JoypleSharedPreferenceManager.setNotificationIconName(context, iconName, iconBgName);
    }
}
