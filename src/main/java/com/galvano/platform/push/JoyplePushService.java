/*
 * Sets up device push registration through Firebase Cloud Messaging or, on devices whose
 * manufacturer is "Amazon", through Amazon Device Messaging, and then talks to the push server
 * through JSON requests. initialize checks that the chosen service is usable, keeps the
 * registration id it obtains in shared singleton state, and reports success or failure to one init
 * callback on the main thread. The server calls read that state: the one-argument
 * requestRegisterPushToken must run with a non-empty id first, since it raises the flag that the
 * status and send calls require. Local notifications are shown at once or scheduled with
 * AlarmManager, and their event IDs are kept in shared preferences so they can be cancelled later.
 */
package com.galvano.platform.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.common.GameInfoManager;
import com.galvano.platform.common.JoypleResult;
import com.galvano.platform.common.JoypleResultCallback;
import com.galvano.platform.common.JoypleSharedPreferenceManager;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.ApplicationUtils;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.push.local.JoypleLocalPushReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton through getInstance; it also receives registration results as
 * the IRegistrationReceiver set on the receiver built in initialize.
 */
public class JoyplePushService implements RegistrationResultReceiver.IRegistrationReceiver {
    public static final String PROPERTY_SERVICE_TAG = "service_tag";
    public static final String PROPERTY_REG_ID = "registration_id";

    private static final String TAG = JoypleUtil.GetClassTagName(JoyplePushService.class);
    /**
     * Static and atomic so the lifecycle callbacks are registered on the Application only once per
     * process, however many times initialize runs.
     */
    private static AtomicBoolean REGISTER_ACTIVITY_LIFECYCLED = new AtomicBoolean(false);
    /**
     * Chooses the token type in getRegistrationID and the error text in requestRegisterPushToken;
     * it is set false only on the Amazon path and never set back to true.
     */
    private boolean mbIsFCM = true;
    /**
     * Set true at the start of a setup attempt; each failure path in startFCMService and
     * startADMService clears it so a later initialize call can try again, while a true value makes
     * initialize return early.
     */
    private boolean mbReceiverRegistered = false;
    /**
     * Gate for requestUpdatePushStatus, requestPushStatus and requestSendMessage; only the
     * one-argument requestRegisterPushToken changes it, and it stays true once that call finds a
     * non-empty registration id.
     */
    private boolean mbPushAvailable = false;
    private RegistrationResultReceiver mReceiver;
    private String mFcmSenderId = "";
    /**
     * Empty until a token arrives from the Firebase listener, the ADM registration id or a
     * RESULT_OK bundle in onReceiveResult; later arrivals overwrite earlier ones.
     */
    private String mRegistrationId = "";
    /**
     * Stays null until the first initialize call, so IsForeground reports false before then.
     */
    private JoypleAppStatus mAppStatus = null;
    Context mContext;
    JoypleResultCallback<Void> mInitCallback;
    private ADM mAmazonDeviceMessaging;

    /**
     * Holder idiom: the JVM creates INSTANCE lazily and once, on the first getInstance call,
     * without explicit locking.
     */
    private static final class JoyplePushServiceHolder {
        public static final JoyplePushService INSTANCE = new JoyplePushService();
    }

    public static JoyplePushService getInstance() {
        return JoyplePushServiceHolder.INSTANCE;
    }

    /**
     * Precondition: call on a thread with a Looper, such as the UI thread, because new Handler()
     * with no argument binds to the calling thread's looper. The callback given here is the one
     * that doSuccessCallback and doErrorCallback later post to.
     */
    public void initialize(Activity activity, JoypleResultCallback<Void> callback) {
        if (REGISTER_ACTIVITY_LIFECYCLED.compareAndSet(false, true)) {

            mAppStatus = new JoypleAppStatus();
            activity.getApplication().registerActivityLifecycleCallbacks(mAppStatus);
        }
        // A second call while a setup is in flight or has succeeded keeps the first callback and
        // context and starts nothing new.
        if (this.mbReceiverRegistered) {
            return;
        }

        this.mInitCallback = callback;
        this.mContext = activity.getApplicationContext();
        this.mReceiver = new RegistrationResultReceiver(new Handler());
        this.mReceiver.setReceiver(this);
        mbReceiverRegistered = true;

        // Exact, case-sensitive match on the manufacturer string; any other value, including a
        // differently cased one, takes the FCM path.
        if (Build.MANUFACTURER.equals("Amazon")) {
            mbIsFCM = false;
            startADMService();
        } else {
            startFCMService();
        }

    }

    /**
     * Only stores the two icon names in shared preferences; nothing is displayed here.
     */
    public void setNotificationIconStyle(Context context, String smaillIcon, String largeIcon) {
        JoypleSharedPreferenceManager.setNotificationIconName(context, smaillIcon, largeIcon);
    }

    /**
     * RESULT_OK (-1) stores the id found under PROPERTY_REG_ID and posts success; RESULT_CANCELED
     * (0) and the code 1 each post an error. The branches are exclusive, so at most one callback
     * is posted, and any other code posts nothing. mReceiver is set in initialize, so the outer
     * check only skips calls that come before any setup.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        if (this.mReceiver != null) {
            if (resultCode == Activity.RESULT_OK) {
                JoypleLogger.d(TAG + "Registration is RESULT_OK");
                mRegistrationId = resultData.getString(PROPERTY_REG_ID);
                doSuccessCallback();
            } else {
                if (resultCode == Activity.RESULT_CANCELED) {
                    JoypleLogger.d(TAG + "Registration from FCM RESULT_CANCELED.");
                    doErrorCallback("Registration from FCM RESULT_CANCELED.");
                }
                if (resultCode == 1) {
                    JoypleLogger.d(TAG + "Registration from FCM was null or empty.");
                    doErrorCallback("Registration from FCM was null or empty.");
                }
            }
        }
    }

    @Deprecated
    public void setGcmSenderId(Activity activity, String senderid) {
        setFcmSenderId(activity, senderid);
    }

    /**
     * The sender id is stored before initialize so startFCMService can read it. If an earlier
     * setup is in flight or done, initialize returns at once and the new id is only kept for
     * getFcmSenderId. The callback here only logs the outcome.
     */
    public void setFcmSenderId(Activity activity, String senderid) {
        mFcmSenderId = senderid;

        initialize(activity, new JoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (result.isSuccess()) {
                    JoypleLogger.d(TAG + "Joyple Push initialize Success");
                } else {
                    JoypleLogger.d(TAG + "Joyple Push initialize Fail.. Message : %s", result.getErrorMessage());
                }
            }
        });
    }

    public boolean IsForeground() {
        boolean isForeground = false;
        if (mAppStatus != null) {
            isForeground = mAppStatus.isForeground();
        } else {
            JoypleLogger.d(TAG + "AppStatus is null");
        }
        return isForeground;
    }

    /**
     * Returns true only if every check passes in order: the Google and FCM libraries are present,
     * Google Play services reports SUCCESS, the manifest holds both listed permissions, and a
     * service resolves the MESSAGING_EVENT action. The first failed check returns false.
     */
    private boolean isFCMAvailableServices() {
        boolean bResult = false;
        if (!ApplicationUtils.existsGoogleLib() || !ApplicationUtils.existsFCMLib()) {
            return bResult;
        }

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultCode = googleAPI.isGooglePlayServicesAvailable(mContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            return bResult;
        }

        PackageManager packageManager = mContext.getPackageManager();
        List<String> permissionList = new ArrayList<String>();
        permissionList.add("android.permission.VIBRATE");
        permissionList.add("com.google.android.c2dm.permission.RECEIVE");

        boolean isCheckPermissions = DeviceUtilsManager.isValidPermissions(mContext, permissionList);
        JoypleLogger.d(TAG + "CheckPermissionsResult : " + isCheckPermissions);

        if (isCheckPermissions) {
            Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
            // Adding the package name as a category means only a service whose intent filter lists
            // that category is counted.
            intent.addCategory(mContext.getPackageName());
            if (packageManager.queryIntentServices(intent, 0).isEmpty()) {
                JoypleLogger.d(TAG + "FCM Intent Service not set. : " + intent);
            } else {
                bResult = true;
            }
        }

        return bResult;
    }

    /**
     * Both early failures post an error and clear mbReceiverRegistered so initialize can run
     * again. The success path only stores the token once the asynchronous listener fires; it posts
     * nothing to the init callback itself, which reaches success only through onReceiveResult.
     */
    private void startFCMService() {
        if (!isFCMAvailableServices()) {
            JoypleLogger.d(TAG + "FCM service is not available!");
            doErrorCallback("FCM service unavailable.");
            mbReceiverRegistered = false;
            return;
        }
        if (TextUtils.isEmpty(mFcmSenderId)) {
            doErrorCallback("FCM SenderId is null");
            mbReceiverRegistered = false;
            return;
        }

        // initialize firebase
        FirebaseOptions fireOption = new FirebaseOptions.Builder()
                .setGcmSenderId(mFcmSenderId)
                .build();
        try {
            // Any exception here is printed and swallowed, so the token request below still runs.
            FirebaseApp.initializeApp(mContext, fireOption);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        FirebaseInstanceId.getInstance().getInstanceId()
            .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    final String token = instanceIdResult.getToken();
                    // An empty token leaves any earlier mRegistrationId in place; no failure
                    // listener is attached, so a failed task changes nothing.
                    if (!ObjectUtils.isEmpty(token)) {
                        mRegistrationId = token;
                        JoypleLogger.d("FCM Token : " + token);
                    }
                }
            });

    }

    /**
     * Copies the callback into a final local before posting, so the runnable calls the callback
     * set at post time even if mInitCallback changes later. It runs on the main looper of
     * mContext, which initialize sets before any path can reach here.
     */
    private void doSuccessCallback() {
        if (this.mInitCallback != null) {
            final JoypleResultCallback<Void> callback = this.mInitCallback;
            new Handler(mContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(JoypleResult.<Void>getSuccessResult());
                }
            });
        }
    }

    /**
     * Same posting pattern as doSuccessCallback; every failure carries the fixed code -500 and the
     * given message.
     */
    private void doErrorCallback(final String ErrorMessage) {
        if (this.mInitCallback != null) {
            final JoypleResultCallback<Void> callback = this.mInitCallback;
            new Handler(mContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(JoypleResult.<Void>getFailResult(-500, ErrorMessage));
                }
            });
        }
    }

    /**
     * Mirrors the FCM check: the ADM class must load, the manifest must hold both permissions, the
     * first built from this package name, and a broadcast receiver must resolve the ADM RECEIVE
     * action with this package as category; otherwise it returns false.
     */
    private boolean isADMAvailableServices() {
        boolean bResult = false;
        try {
            Class.forName("com.amazon.device.messaging.ADM");
        } catch (ClassNotFoundException e) {
            // If ClassNotFound so, return false
            JoypleLogger.e(e, TAG + ", ADM Not Found %s", e.getMessage());
            return bResult;
        }

        PackageManager packageManager = mContext.getPackageManager();
        List<String> permissionList = new ArrayList<String>();
        permissionList.add(mContext.getPackageName() + ".permission.RECEIVE_ADM_MESSAGE");
        permissionList.add("com.amazon.device.messaging.permission.RECEIVE");


        boolean isCheckPermissions = DeviceUtilsManager.isValidPermissions(mContext, permissionList);
        JoypleLogger.d(TAG + "CheckPermissionsResult : " + isCheckPermissions);

        if (isCheckPermissions) {
            Intent intent = new Intent("com.amazon.device.messaging.intent.RECEIVE");
            intent.addCategory(mContext.getPackageName());
            if (packageManager.queryBroadcastReceivers(intent, 0).isEmpty()) {
                JoypleLogger.d(TAG + "ADM BroadcastReceiver not set. : " + intent);
            } else {
                bResult = true;
            }
        }

        return bResult;
    }

    private void startADMService() {
        // Like the FCM path, each failure reports to the init callback and clears the flag.
        if (!isADMAvailableServices()) {
            doErrorCallback("ADM service unavailable.");
            mbReceiverRegistered = false;
            return;
        }

        // The ADM client is built once and reused on later attempts. If its constructor throws,
        // the field stays null, so neither branch below runs and the only report is the error
        // already posted.
        if (mAmazonDeviceMessaging == null) {
            try {
                mAmazonDeviceMessaging = new ADM(mContext);
            } catch (Exception e) {
                doErrorCallback("ADM init fail!!");
                mbReceiverRegistered = false;
                JoypleLogger.d(TAG + "ADM init fail!!");
            }
        }

        // An existing registration id is reused; only an empty one triggers startRegister. No
        // success is posted here in either case.
        if (mAmazonDeviceMessaging != null && mAmazonDeviceMessaging.isSupported()) {
            mRegistrationId = mAmazonDeviceMessaging.getRegistrationId();
            if (TextUtils.isEmpty(mRegistrationId)) {
                mAmazonDeviceMessaging.startRegister();
            }
        } else if (mAmazonDeviceMessaging != null) {
            doErrorCallback("ADM is not supported.");
            mbReceiverRegistered = false;
        }
    }

    public RegistrationResultReceiver getReceiver() {
        return this.mReceiver;
    }

    @Deprecated
    public String getGcmSenderId() {
        return this.mFcmSenderId;
    }

    public String getFcmSenderId() {
        return this.mFcmSenderId;
    }

    /**
     * Returns null while no id is held; otherwise the type follows mbIsFCM, for example ADM after
     * an Amazon setup.
     */
    public RegistrationID getRegistrationID() {
        RegistrationID token = null;
        if (ObjectUtils.isEmpty(mRegistrationId)) {
            return token;
        }

        token = (mbIsFCM)
                ? new RegistrationID(RegistrationID.TYPE.FCM, mRegistrationId)
                : new RegistrationID(RegistrationID.TYPE.ADM, mRegistrationId);

        return token;
    }

    /**
     * JoypleService 에  Push ID 를 등록한다.
     */
    public void requestRegisterPushToken(String strUserKey, JoypleResultCallback<Void> callback) {
        // The flag is raised before the check and lowered only when the id is empty, so once an id
        // exists it stays true even if the server request later fails. The callback may be null
        // here.
        mbPushAvailable = true;
        if (TextUtils.isEmpty(mRegistrationId)) {
            String sMessage = "FCM RegId is NULL!";
            if(!mbIsFCM){
                sMessage = "ADM RegId is NULL!";
            }

            JoypleLogger.d(TAG + "%s", sMessage);
            if (callback != null) {
                callback.onResult(JoypleResult.<Void>getFailResult(-500, sMessage));
            }
            mbPushAvailable = false;
            return;
        }
        requestRegisterPushToken(strUserKey, mRegistrationId, callback);
    }

    /**
     * Sends the given token, not necessarily mRegistrationId, and leaves mbPushAvailable
     * untouched. The callback may be null; a failure keeps the server result's details through
     * getFailResult(result).
     */
    public void requestRegisterPushToken(String strUserKey, String strToken, final JoypleResultCallback<Void> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("userkey", strUserKey);
            params.put("game_code", GameInfoManager.GetInstance().GetGameCode());
            params.put("market", GameInfoManager.GetInstance().GetMarket().GetMarketCode(false));
            params.put("token", strToken);
            params.put("mcc", DeviceUtilsManager.getMcc(mContext));
            params.put("lan", GameInfoManager.GetInstance().GetJoypleLanguage());
        } catch (JSONException e) {
        }

        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoyplePushAPI.GALVANO_PUSH_SETTING_API)
                .method(HttpMethod.POST)
                .params(params);

        JSONRequestRunner runner = new JSONRequestRunner(builder);
        runner.call(new JoypleServerResponseHandler(TAG + "requestRegisterPushToken", new JoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    if (callback != null) {
                        callback.onResult(JoypleResult.<Void>getFailResult(result));
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(JoypleResult.getSuccessResult());
                    }
                }
            }
        }));
    }

    /**
     * JoypleService 에 Push ID 와 연동되어있는 UserKey 를 해제한다.
     */
    public void requestUnregisterPushToken(final JoypleResultCallback<Void> callback) {
        // Precondition: callback must be non-null, as every path calls it. Unlike the status
        // calls, this does not require mbPushAvailable.
        String strUserKey = Profile.getLoginUserKey();
        if (TextUtils.isEmpty(strUserKey)) {
            JoypleLogger.d(TAG + "UserKey is null");
            callback.onResult(JoypleResult.<Void>getFailResult(-500, "UserKey is null!!!"));
            return;
        }
        // Posts to the same status endpoint as requestUpdatePushStatus, with a fixed status of 1
        // rather than a PUSH_STATUS value.
        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoyplePushAPI.GALVANO_PUSH_UDATED_STATUS_API)
                .method(HttpMethod.POST)
                .addParameters("userkey", strUserKey)
                .addParameters("game_code", GameInfoManager.GetInstance().GetGameCode())
                .addParameters("status", 1);
        JSONRequestRunner runner = new JSONRequestRunner(builder);
        runner.call(new JoypleServerResponseHandler(TAG + "requestUnregisterPushToken", new JoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.<Void>getFailResult(result));
                } else {
                    callback.onResult(JoypleResult.getSuccessResult());
                }
            }
        }));
    }

    /**
     * The integer given to each constant is the value sent as the status parameter by
     * requestUpdatePushStatus.
     */
    public enum PUSH_STATUS {
        PUSH_ON(0),
        PUSH_OFF(2);

        private int mValue;

        PUSH_STATUS(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Checks run in order: the mbPushAvailable gate, then a non-empty login user key; either
     * failure calls back at once with code -500 and sends no request. The callback must be
     * non-null.
     */
    public void requestUpdatePushStatus(PUSH_STATUS pushStatus, final JoypleResultCallback<Void> callback) {
        if (!mbPushAvailable) {
            JoypleLogger.d(TAG + "Push Serivce is not ready!!!");
            callback.onResult(JoypleResult.<Void>getFailResult(-500, "Push Serivce is not ready!!!"));
            return;
        }

        String strUserKey = Profile.getLoginUserKey();
        if (TextUtils.isEmpty(strUserKey)) {
            JoypleLogger.d(TAG + "UserKey is null");
            callback.onResult(JoypleResult.<Void>getFailResult(-500, "UserKey is null!!!"));
            return;
        }
        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoyplePushAPI.GALVANO_PUSH_UDATED_STATUS_API)
                .method(HttpMethod.POST)
                .addParameters("userkey", strUserKey)
                .addParameters("game_code", GameInfoManager.GetInstance().GetGameCode())
                .addParameters("status", pushStatus.getValue());

        JSONRequestRunner runner = new JSONRequestRunner(builder);
        runner.call(new JoypleServerResponseHandler(TAG + "requestUpdatePushStatus", new JoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.<Void>getFailResult(result));
                } else {
                    callback.onResult(JoypleResult.getSuccessResult());
                }
            }
        }));
    }

    /**
     * 서버로 부터 자신의 Push Status 를 요청한다.
     */
    public void requestPushStatus(final JoypleResultCallback<PUSH_STATUS> callback) {
        if (!mbPushAvailable) {
            JoypleLogger.d(TAG + "Push Serivce is not ready!!!");
            callback.onResult(JoypleResult.<PUSH_STATUS>getFailResult(-500, "Push Serivce is not ready!!!"));
            return;
        }

        String strUserKey = Profile.getLoginUserKey();
        if (TextUtils.isEmpty(strUserKey)) {
            JoypleLogger.d(TAG + "UserKey is null");
            callback.onResult(JoypleResult.<PUSH_STATUS>getFailResult(-500, "UserKey is null!!!"));
            return;
        }
        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoyplePushAPI.GALVANO_PUSH_STATUS_API)
                .method(HttpMethod.GET)
                .addParameters("userkey", strUserKey)
                .addParameters("game_code", GameInfoManager.GetInstance().GetGameCode());
        JSONRequestRunner runner = new JSONRequestRunner(builder);

        runner.call(new JoypleServerResponseHandler(TAG + "requestPushStatus", new JoypleResultCallback<JSONObject>() {

            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.<PUSH_STATUS>getFailResult(result));
                } else {
                    // optInt yields 0 when the key is missing or not numeric, so only an exact 2
                    // maps to PUSH_OFF; for example 0, 1 or a missing key all give PUSH_ON.
                    int status = result.getContent().optInt("status");
                    PUSH_STATUS pushstatus = (status == 2) ? PUSH_STATUS.PUSH_OFF : PUSH_STATUS.PUSH_ON;
                    callback.onResult(JoypleResult.<PUSH_STATUS>getSuccessResult(pushstatus));
                }
            }
        }));
    }

    /**
     * 지정한 유저에게 Push 메시지 전송을 서버로 요청한다.
     */
    public void requestSendMessage(String strUserKey, String strTitle, String strMessage, final JoypleResultCallback<Void> callback) {

        // Only mbPushAvailable is checked; the target key goes out as given in userkey_list, with
        // no check against the logged-in user.
        if (!mbPushAvailable) {
            JoypleLogger.d(TAG + "Push Serivce is not ready!!!");
            callback.onResult(JoypleResult.<Void>getFailResult(-500, "Push Serivce is not ready!!!"));
            return;
        }


        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoyplePushAPI.GALVANO_PUSH_EACH_SEND_API)
                .method(HttpMethod.POST)
                .addParameters("userkey_list", strUserKey)
                .addParameters("game_code", GameInfoManager.GetInstance().GetGameCode())
                .addParameters("title", strTitle)
                .addParameters("body", strMessage);
        JSONRequestRunner runner = new JSONRequestRunner(builder);
        runner.call(new JoypleServerResponseHandler(TAG + "requestSendMessage", new JoypleResultCallback<JSONObject>() {

            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.<Void>getFailResult(result));
                } else {
                    callback.onResult(JoypleResult.getSuccessResult());
                }
            }
        }));
    }

    // 파라미터의 EventID를 나타내는 ID중복 발생안되도록 주의!!!
    public void sendLocalPush(final Context context, int nEventID, boolean bAlwaysDisplay, long nTimeInterval, String strTitle, String strBody) {
        // display_type is 1 when bAlwaysDisplay is true and 2 otherwise; the same bundle serves
        // both the immediate and the scheduled path.
        Bundle bundle = new Bundle();
        bundle.putInt("display_type", bAlwaysDisplay ? 1 : 2);
        bundle.putString("title", strTitle);
        bundle.putString("body", strBody);
        bundle.putInt("local_push_event_id", nEventID);

        // A zero or negative interval shows the notification at once through
        // JoypleNotificationHandler and does not record the ID, so cancelAlllocalPush never
        // touches it.
        if (nTimeInterval <= 0) {
            JoyplePushMessage message = new JoyplePushMessage(context, bundle);
            JoypleNotificationHandler.getInstance().onReceive(context, message);
        } else {
            Intent intent = new Intent(context, JoypleLocalPushReceiver.class);
            intent.setAction("com.galvano.platform.push.LOCAL_PUSH_RECEIVE");
            intent.putExtras(bundle);

            // nEventID is the request code, so two calls with the same ID get the same
            // PendingIntent; FLAG_UPDATE_CURRENT swaps in the newer extras and AlarmManager
            // replaces the earlier alarm for it.
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, nEventID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // If the AlarmManager service is null, nothing is scheduled but the ID is still saved
            // below.
            if (am != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // The interval is in seconds against wall-clock time: 30 gives now plus 30000
                    // ms. setExact is used from KitKat on, where plain set may be deferred by the
                    // system.
                    am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (nTimeInterval * 1000), pendingIntent);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (nTimeInterval * 1000), pendingIntent);
                }
            }

            // 로컬푸쉬 캔슬을 위해서 아이디값을 저장함
            JoypleSharedPreferenceManager.addLocalPushEventID(context, nEventID);
        }
    }

    /**
     * Rebuilds an intent with the same component and action; extras are not part of PendingIntent
     * matching, so with the same request code it refers to the alarm set by sendLocalPush. The ID
     * is removed from preferences whether or not an alarm was pending.
     */
    public void cancelLocalPush(final Context context, int nEventID) {
        Intent intent = new Intent(context, JoypleLocalPushReceiver.class);
        intent.setAction("com.galvano.platform.push.LOCAL_PUSH_RECEIVE");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, nEventID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null)
            am.cancel(pendingIntent);

        JoypleSharedPreferenceManager.removeLocalPushEventID(context, nEventID);
    }

    public void cancelAlllocalPush(final Context context) {
        // Covers only IDs recorded by scheduled pushes, since immediate ones are never saved.
        for( Integer nEventID : JoypleSharedPreferenceManager.getLocalPushEventIDs(context) ){
            cancelLocalPush(context, nEventID); // 하나하나 지워져서 자동으로 preference가 지워짐
        }
    }

}
