/*
 * Collects game telemetry. initialize stores game, market and device values in the shared
 * JoypleTrackerProperties map, captures the log server URL and builds one IAnalytics per requested
 * provider. Each access or funnel event then builds a small map, posts it as a DW log through
 * RequestHttpsTask and logs the same name and map to every provider. Plain game events go to the
 * providers only. Before initialize, mLogServerUrl is null, so funnel and access events return
 * early and reach neither the server nor the providers.
 */
package com.galvano.tracker;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;

import com.galvano.tracker.analytics.IAnalytics;
import com.galvano.tracker.analytics.firebase.TrackerFirebaseAnalytics;
import com.galvano.tracker.model.JoypleTrackerAuthType;
import com.galvano.tracker.model.JoypleTrackerDWLogSubID;
import com.galvano.tracker.model.JoypleTrackerMarket;
import com.galvano.tracker.net.RequestHttpsTask;
import com.galvano.tracker.utils.DeviceInfoUtils;
import com.galvano.tracker.utils.JoypleTrackerLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The tracker: initialize keeps the game's values in JoypleTrackerProperties, and each funnel
 * step or access event becomes a DW log (JoypleTrackerDWLogSubID) posted to the log server
 * chosen at initialize, and an event of each analytics provider.
 */
public class JoypleTrackerLib {
    public enum JOYPLE_TRACKER_LOG_SERVER {
        LIVE("https://tracker-log.example/logs"),
        QA("https://qa-tracker-log.example/logs"),
        REVIEW("https://review-tracker-log.example/logs");

        private String url;

        JOYPLE_TRACKER_LOG_SERVER(String url) {
            this.url = url;
        }

        /** The system property joyple.tracker.log.NAME (e.g. joyple.tracker.log.QA) points it elsewhere. */
        public String getUrl() {
            // The constant URL is only the default: a system property set before the call wins.
            // Since the lookup runs on each call, initialize keeps whatever it returns at that
            // moment.
            return System.getProperty("joyple.tracker.log." + name(), url);
        }
    }

    public enum JOYPLE_TRACKER_SUPPORT {
        FIREBASE;

        /**
         * Each call makes a new provider object, so initializing twice builds fresh instances.
         */
        IAnalytics newAnalytics() {
            return new TrackerFirebaseAnalytics();
        }
    }

    /** DW log ids: the SDK's funnel steps, the game's KPI steps (their ids are the game's own), access events. */
    private static final int LOG_ID_FUNNEL = 1;
    private static final int LOG_ID_KPI = 2;
    private static final int LOG_ID_ACCESS = 3;

    /**
     * These are the access_type_id values sent with each access event.
     */
    private static final int ACCESS_CHANGE_USER_INFO = 1;
    private static final int ACCESS_GAME_PLAY_START = 2;
    private static final int ACCESS_GAME_PLAY_END = 3;
    private static final int ACCESS_LOGOUT = 4;

    private static JoypleTrackerLib INSTANCE;

    private Activity mActivity;
    private String mLogServerUrl;
    private boolean mEnableLog;
    private final List<IAnalytics> mAnalytics = new ArrayList<>();
    /** elapsedRealtime of the last play start, null while no play runs. */
    private Long mPlayStartTime;

    /**
     * Synchronized so that threads calling it for the first time share one instance.
     */
    public static synchronized JoypleTrackerLib getInstance() {
        if (INSTANCE == null)
            INSTANCE = new JoypleTrackerLib();
        return INSTANCE;
    }

    public void initialize(Activity activity, int gameID, int marketID, int authTypeID, int gameCode, ArrayList<JOYPLE_TRACKER_SUPPORT> providers, JOYPLE_TRACKER_LOG_SERVER logServer, boolean enableLog) {
        // Console logging is switched first, so the initialize line at the end obeys the flag.
        JoypleTrackerLog.setEnabled(enableLog);
        mActivity = activity;
        mLogServerUrl = logServer.getUrl();
        mEnableLog = enableLog;
        RequestHttpsTask.HttpsDefaultInit();

        JoypleTrackerProperties properties = JoypleTrackerProperties.getInstance();
        properties.setObject("game_id", gameID);
        // marketID and authTypeID go through their enums' valueOf, so the stored values are the
        // enums' own ids, not necessarily the raw arguments.
        properties.setObject("market_id", JoypleTrackerMarket.valueOf(marketID).getMarketID());
        properties.setObject("auth_method_id", JoypleTrackerAuthType.valueOf(authTypeID).getAuthTypeID());
        properties.setObject("joyple_game_code", gameCode);
        properties.setObject("package_name", activity.getPackageName());
        properties.setObject("device_id", getDeviceUDID(activity));

        // Clearing first means a second initialize replaces the providers instead of adding
        // duplicates.
        mAnalytics.clear();
        for (JOYPLE_TRACKER_SUPPORT provider : providers) {
            IAnalytics analytics = provider.newAnalytics();
            analytics.init(activity);
            mAnalytics.add(analytics);
        }

        // The advertising id may not be read on the main thread.
        final Context context = activity.getApplicationContext();
        // The thread writes ad_id later, and getDeviceADID returns empty until then. A failure
        // only logs the error and leaves ad_id unset.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JoypleTrackerProperties.getInstance().setObject("ad_id", AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
                } catch (Exception e) {
                    JoypleTrackerLog.e("getAdvertisingIdInfo", e);
                }
            }
        }).start();
        // This line prints only when enableLog was true, as set at the top.
        JoypleTrackerLog.i("initialize : game_id = %d, market_id = %d, game_code = %d, providers = %s, log server = %s", gameID, marketID, gameCode, providers, logServer);
    }

    /** Empty until the advertising id has been read after initialize. */
    public String getDeviceADID() {
        Object adID = JoypleTrackerProperties.getInstance().getObject("ad_id");
        return adID == null ? "" : adID.toString();
    }

    public String getDeviceModel() {
        return DeviceInfoUtils.getDeviceModel();
    }

    public String getDeviceOsVersion() {
        return DeviceInfoUtils.getDeviceOSVersion();
    }

    public String getDeviceUDID(Activity activity) {
        // ANDROID_ID can come back null; it becomes empty so the stored device_id is never null.
        String udid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return udid == null ? "" : udid;
    }

    public void setGameBuildVersion(String gameBuildVersion) {
        JoypleTrackerProperties.getInstance().setObject("game_build_version", gameBuildVersion);
    }

    public void setTrackerID(String trackerID) {
        JoypleTrackerProperties.getInstance().setObject("tracker_account_id", trackerID);
    }

    /** A game event: it goes to the analytics providers under its name. */
    public void trackerEvent(String name, HashMap<String, Object> data) {
        logAnalytics(name, data);
    }

    /**
     * The user fields replace any earlier values in the shared properties, then one
     * change_user_info access event is sent.
     */
    public void trackerEventChangeUserInfo(int worldID, String gameServerID, int gameUserLevel, String authUserKey, String gameUserKey, String gameSubUserKey) {
        JoypleTrackerProperties properties = JoypleTrackerProperties.getInstance();
        properties.setObject("world_id", worldID);
        properties.setObject("server_name", gameServerID);
        properties.setObject("game_user_level", gameUserLevel);
        properties.setObject("auth_account_name", authUserKey);
        properties.setObject("game_account_name", gameUserKey);
        properties.setObject("game_sub_user_name", gameSubUserKey);
        access(ACCESS_CHANGE_USER_INFO, "change_user_info", null);
    }

    public void trackerEventGamePlayStart() {
        // A second start without an end only moves the start time forward.
        mPlayStartTime = SystemClock.elapsedRealtime();
        access(ACCESS_GAME_PLAY_START, "game_play_start", null);
    }

    /** play_seconds counts from the last play start; 0 without one. */
    public void trackerEventGamePlayEnd() {
        // Example: a start at 10000 ms elapsed and an end at 73500 ms gives (73500 - 10000) / 1000
        // = 63 seconds, truncated by integer division. elapsedRealtime keeps counting through
        // sleep and wall-clock changes.
        long playSeconds = mPlayStartTime == null ? 0 : (SystemClock.elapsedRealtime() - mPlayStartTime) / 1000;
        // Clearing the start makes a second end without a new start report 0.
        mPlayStartTime = null;
        access(ACCESS_GAME_PLAY_END, "game_play_end", playSeconds);
    }

    public void trackerEventLogout() {
        access(ACCESS_LOGOUT, "logout", null);
    }

    public void trackerEventFunnelInstallGame() {
        funnel(LOG_ID_FUNNEL, 1, "install_game");
    }

    public void trackerEventFunnelDownloadStart() {
        funnel(LOG_ID_FUNNEL, 2, "download_start");
    }

    public void trackerEventFunnelDownloadEnd() {
        funnel(LOG_ID_FUNNEL, 3, "download_end");
    }

    public void trackerEventFunnelInitializeStart() {
        funnel(LOG_ID_FUNNEL, 4, "initialize_start");
    }

    public void trackerEventFunnelInitializeEnd() {
        funnel(LOG_ID_FUNNEL, 5, "initialize_end");
    }

    public void trackerEventFunnelPolicyStart() {
        funnel(LOG_ID_FUNNEL, 6, "policy_start");
    }

    public void trackerEventFunnelPolicyShowUI() {
        funnel(LOG_ID_FUNNEL, 7, "policy_show_ui");
    }

    public void trackerEventFunnelPolicyEnd() {
        funnel(LOG_ID_FUNNEL, 8, "policy_end");
    }

    public void trackerEventFunnelAuthStart() {
        funnel(LOG_ID_FUNNEL, 9, "auth_start");
    }

    public void trackerEventFunnelAuthShowUI() {
        funnel(LOG_ID_FUNNEL, 10, "auth_show_ui");
    }

    public void trackerEventFunnelAuthEnd() {
        funnel(LOG_ID_FUNNEL, 11, "auth_end");
    }

    public void trackerEventFunnelTutorialStart() {
        funnel(LOG_ID_FUNNEL, 12, "tutorial_start");
    }

    public void trackerEventFunnelTutorialEnd() {
        funnel(LOG_ID_FUNNEL, 13, "tutorial_end");
    }

    public void trackerEventFunnelInGame() {
        funnel(LOG_ID_FUNNEL, 14, "in_game");
    }

    public void trackerEventFunnelKpi(int eventID, String eventName) {
        // KPI steps share the funnel format but go out under log id 2 with the game's own step id
        // and name.
        funnel(LOG_ID_KPI, eventID, eventName);
    }

    /**
     * Builds step_id and step_name and sends them as a FUNNEL DW log, and stepName also names the
     * analytics event.
     */
    private void funnel(int logID, int stepID, String stepName) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("step_id", stepID);
        data.put("step_name", stepName);
        send(JoypleTrackerDWLogSubID.FUNNEL, logID, stepName, data);
    }

    private void access(int accessTypeID, String name, Long playSeconds) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("access_type_id", accessTypeID);
        // play_seconds is added only for game_play_end; the other access events carry just
        // access_type_id.
        if (playSeconds != null)
            data.put("play_seconds", playSeconds);
        send(JoypleTrackerDWLogSubID.ACCESS, LOG_ID_ACCESS, name, data);
    }

    /**
     * Every funnel and access event ends here. The DW log is built from a copy of the map typed
     * for getTrackerLog, and then the original map goes to the providers.
     */
    private void send(JoypleTrackerDWLogSubID subID, int logID, String name, HashMap<String, Object> data) {
        if (mLogServerUrl == null) {
            JoypleTrackerLog.i("%s is not sent: the tracker is not initialized", name);
            return;
        }
        try {
            RequestHttpsTask.Request(mActivity, mLogServerUrl, mEnableLog, subID.getTrackerLog(logID, new HashMap<Object, Object>(data)));
        } catch (JSONException e) {
            JoypleTrackerLog.e("send " + name, e);
        }
        logAnalytics(name, data);
    }

    private void logAnalytics(String name, Map<String, Object> data) {
        // Providers are called in the order initialize added them, and each gets the same map
        // instance.
        for (IAnalytics analytics : mAnalytics) {
            analytics.logEvent(name, data);
        }
    }
}
