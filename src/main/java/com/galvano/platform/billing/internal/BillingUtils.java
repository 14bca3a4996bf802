/*
 * Static billing helpers. They check the preconditions for a billing call, build the market's
 * IIabService, and keep a local list of payment-key/order-id pairs in the common shared
 * preferences. They also sort error codes and pull the currency symbol out of price strings. The
 * pair list is one JSON array string under a single preference key: SaveLocalPayInfo writes it,
 * and GetLocalPayInfo and GetLocalPaymentKey read it, both scanning from the newest entry back.
 * CreateIabServe depends on the market reported by JoypleGameInfoManager and, for OneStore, on the
 * app's manifest meta-data.
 */
package com.galvano.platform.billing.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.billing.pg.alipay.AlipayIabService;
import com.galvano.platform.billing.pg.amazon.AmazonIabService;
import com.galvano.platform.billing.pg.facebook.FacebookIabService;
import com.galvano.platform.billing.pg.google.GoogleIabService;
import com.galvano.platform.billing.pg.joyple.PGJoypleIabService;
import com.galvano.platform.billing.pg.mycard.MyCardIabService;
import com.galvano.platform.billing.pg.oneStore.OneStoreIabService_v4;
import com.galvano.platform.billing.pg.oneStore.OneStoreIabService_v5;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingUtils {
    private static final String TAG = JoypleUtil.GetClassTagName(BillingUtils.class);

    /**
     * Preference key under which the JSON array of {"payment_key", "order_id"} objects is stored;
     * the save method and both lookup methods share it.
     */
    private static final String LOCAL_SAVE_PAYINFO_KEY = "local_save_payinfo";

    /**
     * Gives code 15 when no billing service exists, -3600 when the login user key is empty, and
     * success otherwise. The service check comes first, so when both are missing the result is 15.
     */
    public static JoypleResult<Void> CheckDefaultBilling(IIabService iab) {
        if (iab == null) return JoypleResult.GetFailResult(15,
                "Market initialization failed. Please call after Market initialization.");

        if (ObjectUtils.isEmpty(Profile.getLoginUserKey())) {
            return JoypleResult.GetFailResult(-3600, "BILLING_ERROR_INITIALIZE_NOT_USERKEY");
        }

        return JoypleResult.GetSuccessResult();
    }

    /**
     * Builds a new service for the configured market. A market with no matching case leaves the
     * result null, as does OneStore with an API version other than 4 or 5; CheckDefaultBilling
     * then reports that null as code 15.
     */
    public static IIabService CreateIabServe(Activity activity, JSONObject billing_init_info) {
        IIabService iabService = null;

        switch (JoypleGameInfoManager.GetInstance().getMarket()) {
            case GOOGLE:
                iabService = new GoogleIabService(activity);
                break;
            case ONESTORE:
                // The OneStore class is chosen from the manifest meta-data "iap:api_version".
                int apiVersion = getOneStoreClinetApiVersion(activity);

                if(apiVersion == 4){
                    iabService = new OneStoreIabService_v4(activity, billing_init_info, apiVersion);
                } else if(apiVersion == 5) {
                    iabService = new OneStoreIabService_v5(activity, billing_init_info, apiVersion);
                }
                break;
            case MYCARD:
                iabService = new MyCardIabService(billing_init_info);
                break;
            case ALIPAY:
                iabService = new AlipayIabService(activity, billing_init_info);
                break;
            case AMAZON:
                iabService = new AmazonIabService(activity);
                break;
            case PG_JOYPLE:
                iabService = new PGJoypleIabService();
                break;
            case FACEBOOK_CLOUD:
                iabService = new FacebookIabService(activity);
                break;
        }

        return iabService;
    }

    /**
     * Reads the integer meta-data "iap:api_version" of this app. Returns -1 when the package
     * lookup fails or there is no meta-data bundle; when the bundle lacks the key, Bundle.getInt
     * gives 0.
     */
    private static int getOneStoreClinetApiVersion(Activity activity) {
        String packageName = activity.getPackageName();
        int oneStoreClientAPIVersion = -1;

        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            if (null != ai.metaData) {
                oneStoreClientAPIVersion = ai.metaData.getInt("iap:api_version");
            }
        } catch (PackageManager.NameNotFoundException e) {
            JoypleLogger.d(TAG + " Could not get package name " + e);
        }

        return oneStoreClientAPIVersion;
    }

    /**
     * Returns the newest saved entry whose payment key equals paymentKey. Returns null for a null
     * or empty key, nothing saved, no match, or stored text that does not parse. An entry missing
     * either field makes getString throw, which ends the whole search with null rather than
     * skipping that entry.
     */
    public static LocalPayInfo GetLocalPayInfo(Context context, String paymentKey) {
        if (paymentKey == null || paymentKey.length() <= 0) return null;

        final String localPayInfo = JoypleSharedPreferenceManager.getCommonPreferences(context).
                getString(LOCAL_SAVE_PAYINFO_KEY, "");

        if (localPayInfo.length() == 0) {
            return null;
        }

        JoypleLogger.d(TAG + "localPayInfo : " + localPayInfo);

        try {
            final JSONArray jsonArray = new JSONArray(localPayInfo);

            // Scanning from the end makes the most recently appended entry win when a key appears
            // more than once.
            for (int i = jsonArray.length() - 1; i >= 0; --i) {
                final JSONObject savePayInfo = jsonArray.optJSONObject(i);

                if (savePayInfo != null) {
                    final String savePaymentKey = savePayInfo.getString("payment_key");

                    if (savePaymentKey.equals(paymentKey)) {
                        return new LocalPayInfo(savePaymentKey, savePayInfo.getString("order_id"));
                    }
                }
            }
        } catch (JSONException e) { }

        return null;
    }

    /**
     * The payment key kept with an order id, latest first, or null.
     */
    public static String GetLocalPaymentKey(Context context, String orderId) {
        // The "[]" default makes a missing preference parse as an empty array, so the result is
        // null. optString turns a missing field into "", so such entries are passed over instead
        // of aborting the search as in GetLocalPayInfo.
        try {
            final JSONArray jsonArray = new JSONArray(JoypleSharedPreferenceManager.getCommonPreferences(context).
                    getString(LOCAL_SAVE_PAYINFO_KEY, "[]"));

            for (int i = jsonArray.length() - 1; i >= 0; --i) {
                final JSONObject savePayInfo = jsonArray.optJSONObject(i);

                if (savePayInfo != null && savePayInfo.optString("order_id").equals(orderId)) {
                    return savePayInfo.optString("payment_key");
                }
            }
        } catch (JSONException e) { }

        return null;
    }

    /**
     * Appends a paymentKey/orderId pair; a null or empty key stores nothing. If the newest entry
     * with that key already has this order id, nothing is written. If it has a different order id,
     * that entry is removed and the new pair goes to the end: stored [{A,1},{B,3}] plus save(A,2)
     * gives [{B,3},{A,2}].
     */
    public static void SaveLocalPayInfo(Context context, String paymentKey, String orderId) {
        if (paymentKey == null || paymentKey.length() <= 0) return;

        final SharedPreferences settings = JoypleSharedPreferenceManager.getCommonPreferences(context);
        final String localPayInfo = settings.getString(LOCAL_SAVE_PAYINFO_KEY, "");

        JSONArray jsonArray = null;

        try {
            if (localPayInfo.length() == 0) {
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(localPayInfo);

                for (int i = jsonArray.length() - 1; i >= 0; --i) {
                    final JSONObject savePayInfo = jsonArray.optJSONObject(i);

                    if (savePayInfo != null) {
                        final String savePaymentKey = savePayInfo.getString("payment_key");
                        final String saveOrderId = savePayInfo.getString("order_id");

                        if (savePaymentKey.equals(paymentKey)) {
                            if (saveOrderId.equals(orderId)) {
                                return;
                            }

                            // Breaking right after the removal keeps the loop from using an index
                            // shifted by JSONArray.remove.
                            jsonArray.remove(i);

                            break;
                        }
                    }
                }
            }

            JSONObject newPayInfo = new JSONObject();
            newPayInfo.put("payment_key", paymentKey);
            newPayInfo.put("order_id", orderId);
            jsonArray.put(newPayInfo);
        } catch (JSONException e) {
            // If a stored entry lacks a field, the new pair is never appended and the array is
            // written back as read.
            JoypleLogger.d(TAG + "exception: " + e);
        }

        final SharedPreferences.Editor editor = settings.edit();
        editor.putString(LOCAL_SAVE_PAYINFO_KEY, jsonArray.toString());
        // commit writes synchronously and blocks until the value is stored.
        editor.commit();
    }

    /**
     * Allows a receipt retry for every code except -106 and the codes IsConsume accepts: 0 gives
     * true, while -6 and -106 give false.
     */
    public static boolean IsSaveReceiptRetry(int errorCode) {
        if (errorCode == -106) return false;

        return IsConsume(errorCode) == false;
    }

    /**
     * True only for -6, -104, -110, -115 and -419.
     */
    public static boolean IsConsume(int errorCode)
    {
        switch (errorCode)
        {
            case -6:
            case -104:
            case -110:
            case -115:
            case -419:
                return true;
        }

        return false;
    }

    /**
     * Returns the array's elements in order, each read with optString. Text that is not a JSON
     * array gives an empty list.
     */
    public static List<String> GetPaymentKeys(String jsonString) {
        List<String> paymentKeys = new LinkedList<String>();

        try {
            JSONArray jsonArray = new JSONArray(jsonString);

            for (int i = 0; i < jsonArray.length(); ++i) {
                paymentKeys.add(jsonArray.optString(i));
            }
        } catch (JSONException e) { }

        return paymentKeys;
    }

    /**
     * Joins, in order, every character that is not a digit, whitespace, dot or comma. "₩1,200"
     * gives "₩", "US$ 0.99" gives "US$", and "1.99" gives "".
     */
    public static String GetCurrencySymbol(String priceString) {
        StringBuilder builder = new StringBuilder();

        String regex = "[^0-9\\s.,]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(priceString);
        while (matcher.find()) {
            builder.append(matcher.group());
        }

        return builder.toString();
    }
}
