/*
 * Persists login tokens, consent and login flags, the login email, notification icon names and
 * pending local push event IDs in one private SharedPreferences file. Every accessor goes through
 * getPreference, which opens that file once and keeps it in a static field shared by all callers.
 * Setters commit through an editor with apply, so the new value is readable from memory at once
 * while the disk write finishes in the background. getCommonPreferences is the one exception: it
 * opens a separate file on each call.
 */
package com.galvano.platform.common.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JoypleSharedPreferenceManager {


    private static final String GALVANO_COMMON_PREF_KEY = "com.galvano.platform.pref";
    private static final String TOKEN_LOCAL_STORE_KEY = "com.galvano.platform.account.sdk.PreferenceKey";

    private static final String LONG_TOKEN_NAME = "refreshToken";
    private static final String SHORT_TOKEN_NAME = "accessToken";

    private static final String HASH_ADVERTISING_ID = "hashAdvertisingId";
    private static final String HASH_USERKEY = "hashUserKey";
    private static final String COLLECT_ADVERTISING_ID_STATE = "collectAdvertisingIdState_new";

    private static final String LOGIN_TYPE_NAME = "loginType";

    private static final String AGREEMENT_STATUS_NAME = "agreementStatus";
    private static final String AGREEMENT_PUSH_MARKETING_NAME = "agreementPushMarketing";

    private static final String ALREADY_LOGIN_NAME = "alreadyLogin";
    private static final String CONNECTED_PLAYGAMES = "connected_pgs";

    private static final String NOTIFICATION_LOCAL_EVEND_IDS = "local_push_event_ids";
    private static final String GAME_LANGUAGE_NAME = "gameLanguage";

    private static final String IS_GUEST = "isguest";
    private static final String LOGIN_EMAIL = "login_email";

    private static final String TAG = JoypleUtil.GetClassTagName(JoypleSharedPreferenceManager.class);

    /**
     * Holds the first SharedPreferences opened; later calls reuse it whatever Context they pass.
     */
    private static SharedPreferences mPreferences;

    /**
     * Only the first call's Context is used to open the file; every later call returns the cached
     * object.
     */
    private static SharedPreferences getPreference(Context ctx) {
        if (mPreferences == null) {
            mPreferences = ctx.getSharedPreferences(TOKEN_LOCAL_STORE_KEY, Context.MODE_PRIVATE);
        }

        return mPreferences;
    }

    /**
     * Removes both tokens in one editor so a single apply clears them together.
     */
    public static void clearTokens(Context context) {
        SharedPreferences pref = getPreference(context);
        SharedPreferences.Editor e = pref.edit();
        e.remove(SHORT_TOKEN_NAME);
        e.remove(LONG_TOKEN_NAME);
        e.apply();
        JoypleLogger.d(TAG + "%s", "access_token & refresh_token preferences has been removed.");
    }

    /**
     * Writes both tokens in one editor commit so they are replaced together rather than one at a
     * time.
     */
    public static void setTokens(Context context, String accessToken, String refreshToken) {
        SharedPreferences pref = getPreference(context);
        SharedPreferences.Editor e = pref.edit();
        e.putString(SHORT_TOKEN_NAME, accessToken);
        e.putString(LONG_TOKEN_NAME, refreshToken);
        e.apply();
        JoypleLogger.d(TAG + "%s", "access_token/refresh_token has been stored to preferences.");
    }

    /**
     * Returns null when no token has been stored or after clearTokens has run.
     */
    public static String getAccessToken(Context context) {
        SharedPreferences pref = getPreference(context);
        return pref.getString(SHORT_TOKEN_NAME, null);
    }

    public static String getRefreshToken(Context context) {
        SharedPreferences pref = getPreference(context);
        return pref.getString(LONG_TOKEN_NAME, null);
    }

    public static void setHashAdvertisingId(Context context, String hash_adid) {
        SharedPreferences pref = getPreference(context);
        SharedPreferences.Editor e = pref.edit();
        e.putString(HASH_ADVERTISING_ID, hash_adid);
        e.apply();
    }

    public static String getHashAdvertisingId(Context context) {
        SharedPreferences pref = getPreference(context);
        return pref.getString(HASH_ADVERTISING_ID, null);
    }

    public static void setHashUserkey(Context context, String userKey) {
        SharedPreferences pref = getPreference(context);
        SharedPreferences.Editor e = pref.edit();
        e.putString(HASH_USERKEY, userKey);
        e.apply();
    }

    public static String getHashUserkey(Context context) {
        SharedPreferences pref = getPreference(context);
        return pref.getString(HASH_USERKEY, null);
    }

    public static void setCollectAdvertisingIdState(Context context, boolean isCollectState) {
        SharedPreferences pref = getPreference(context);
        SharedPreferences.Editor e = pref.edit();
        e.putBoolean(COLLECT_ADVERTISING_ID_STATE, isCollectState);
        e.apply();
    }

    /**
     * Reads as false until true has been stored, as do the other boolean getters in this class.
     */
    public static boolean getCollectAdvertisingIdState(Context context) {
        SharedPreferences pref = getPreference(context);
        return pref.getBoolean(COLLECT_ADVERTISING_ID_STATE, false);
    }

    /**
     * Stores the enum constant's name, so getLoginType returns that name string, or null if never
     * set. A null authType throws NullPointerException at name().
     */
    public static void setLoginType(Context context, AuthType authType) {

        SharedPreferences pref = getPreference(context);
        SharedPreferences.Editor e = pref.edit();

        String authName = authType.name();
        e.putString(LOGIN_TYPE_NAME, authName);

        e.apply();
    }

    public static String getLoginType(Context context) {
        SharedPreferences pref = getPreference(context);
        return pref.getString(LOGIN_TYPE_NAME, null);
    }

    public static void setAgreementStatus(Context context, boolean isAgreement) {
        SharedPreferences pref = getPreference(context);
        SharedPreferences.Editor e = pref.edit();
        e.putBoolean(AGREEMENT_STATUS_NAME, isAgreement);
        e.apply();
    }

    public static boolean getAgreementStatus(Context context) {
        SharedPreferences pref = getPreference(context);
        return pref.getBoolean(AGREEMENT_STATUS_NAME, false);
    }

    public static void setAgreementPushMarketing(Context context, boolean isAgreement) {
        SharedPreferences pref = getPreference(context);
        SharedPreferences.Editor e = pref.edit();
        e.putBoolean(AGREEMENT_PUSH_MARKETING_NAME, isAgreement);
        e.apply();
    }

    public static void setAlreadyLoginStatus(Context context, boolean logined) {
        SharedPreferences pref = getPreference(context);
        SharedPreferences.Editor e = pref.edit();
        e.putBoolean(ALREADY_LOGIN_NAME, logined);
        e.apply();
    }

    public static boolean getAlreadyLoginStatus(Context context) {
        SharedPreferences pref = getPreference(context);
        return pref.getBoolean(ALREADY_LOGIN_NAME, false);
    }

    public static void setAllowedPlayGames(Context context, boolean isConnected) {
        SharedPreferences pref = getPreference(context);
        SharedPreferences.Editor e = pref.edit();
        e.putBoolean(CONNECTED_PLAYGAMES, isConnected);
        e.apply();
    }

    public static boolean getAllowedPlayGames(Context context) {
        SharedPreferences pref = getPreference(context);
        return pref.getBoolean(CONNECTED_PLAYGAMES, false);
    }

    public static void setIsGuest(Context context, boolean isGuest) {
        SharedPreferences pref = getPreference(context);
        SharedPreferences.Editor e = pref.edit();
        e.putBoolean(IS_GUEST, isGuest);
        e.apply();
    }

    public static boolean getIsGuest(Context context) {
        SharedPreferences pref = getPreference(context);
        return pref.getBoolean(IS_GUEST, false);
    }

    public static void setLoginEmail(Context context, String email){
        SharedPreferences pref = getPreference(context);
        SharedPreferences.Editor e = pref.edit();
        e.putString(LOGIN_EMAIL, email);
        e.apply();
    }

    /**
     * Unlike the token getters, this returns an empty string rather than null when nothing is
     * stored.
     */
    public static String getLoginEmail(Context context){
        SharedPreferences pref = getPreference(context);
        return pref.getString(LOGIN_EMAIL, "");
    }

    private static final String NOTIFICATION_SMALL_ICON_NAME = "notification_small_icon_name";
    private static final String NOTIFICATION_LARGE_ICON_NAME = "notification_large_icon_name";

    /**
     * Null or empty icon names are normalized to "" so the getters, which also default to "",
     * return the same value whether a name was cleared or never set.
     */
    public static void setNotificationIconName(Context context, String smallIcon, String largeIcon) {
        smallIcon = TextUtils.isEmpty(smallIcon) ? "" : smallIcon;
        largeIcon = TextUtils.isEmpty(largeIcon) ? "" : largeIcon;

        SharedPreferences pref = getPreference(context);
        SharedPreferences.Editor e = pref.edit();
        e.putString(NOTIFICATION_SMALL_ICON_NAME, smallIcon);
        e.putString(NOTIFICATION_LARGE_ICON_NAME, largeIcon);
        e.apply();
    }

    public static String getNotificationSmallIconName(Context context) {
        SharedPreferences pref = getPreference(context);
        return pref.getString(NOTIFICATION_SMALL_ICON_NAME, "");
    }

    public static String getNotificationLargeIconName(Context context) {
        SharedPreferences pref = getPreference(context);
        return pref.getString(NOTIFICATION_LARGE_ICON_NAME, "");
    }

    /**
     * Appends the ID after a comma, so "" becomes ",5" and then ",5,7". Duplicates are kept, and
     * the empty first piece is dropped when the list is read back.
     */
    public static void addLocalPushEventID(Context context, int eventID) {
        SharedPreferences pref = getPreference(context);
        SharedPreferences.Editor e = pref.edit();
        String eventIDs = pref.getString(NOTIFICATION_LOCAL_EVEND_IDS, "");

        try {
            e.putString(NOTIFICATION_LOCAL_EVEND_IDS, eventIDs + "," + eventID);
            e.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses the comma-separated IDs, skipping any piece that is not an integer. For ",5,7" the
     * split gives "", "5" and "7"; the empty piece fails to parse and is ignored, yielding [5, 7].
     * A missing or empty value yields an empty, modifiable list.
     */
    public static List<Integer> getLocalPushEventIDs(Context context) {
        SharedPreferences pref = getPreference(context);
        String eventIDs = pref.getString(NOTIFICATION_LOCAL_EVEND_IDS, "");

        List<Integer> results;
        if (TextUtils.isEmpty(eventIDs))
            results = new ArrayList<Integer>();
        else {
            results = new ArrayList<Integer>();
            String[] ids = eventIDs.split(",");
            for (String id : ids) {
                try {
                    results.add(Integer.parseInt(id));
                } catch (NumberFormatException nfe) {
                }
            }
        }

        return results;
    }

    /**
     * Rewrites the list without any occurrence of the ID, so [5, 7, 5] minus 5 is stored as "7",
     * without the leading comma that addLocalPushEventID produces. A later add of 9 then gives
     * "7,9". Removing the last ID stores an empty string.
     */
    public static void removeLocalPushEventID(Context context, int eventId) {
        List<Integer> list = getLocalPushEventIDs(context);

        // With nothing stored there is nothing to remove, so the write is skipped.
        if (list.size() == 0) {
            return;
        }

        // Arrays.asList boxes the int into a one-element list, so removeAll deletes by value.
        // List.remove(int) would instead treat it as an index.
        list.removeAll(Arrays.asList(eventId));

        SharedPreferences pref = getPreference(context);
        SharedPreferences.Editor e = pref.edit();
        e.putString(NOTIFICATION_LOCAL_EVEND_IDS, TextUtils.join(",", list));
        e.apply();
    }

    /**
     * Opens a different preferences file from the rest of this class on every call. Values written
     * there are not visible through the other accessors.
     */
    public static SharedPreferences getCommonPreferences(Context context) {
        return context.getSharedPreferences(GALVANO_COMMON_PREF_KEY, Context.MODE_PRIVATE);
    }
}
