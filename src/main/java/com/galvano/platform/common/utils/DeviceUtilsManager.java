/*
 * Gathers device facts for requests: the Android id, the network's mobile country code, the
 * language and country, the model, a local IPv4 address and signs of root. The static methods take
 * a context directly. The instance methods need initialize to have run first, because they pass
 * mContext on. getEntireDeviceInfo combines the instance getters into one JSON string.
 */
package com.galvano.platform.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Device facts: id, country code of the network, language, model, address. The static helpers
 * take a context; the instance ones use the context given to initialize.
 */
public class DeviceUtilsManager {
    public static final String DEVICE_MODEL = Build.MODEL;

    /**
     * Holder class: the singleton is created on the first GetInstance call.
     */
    private static final class DeviceUtilsManagerHolder {
        static final DeviceUtilsManager INSTANCE = new DeviceUtilsManager();
    }

    public static DeviceUtilsManager GetInstance() {
        return DeviceUtilsManagerHolder.INSTANCE;
    }

    private Context mContext;

    public void initialize(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold on to an
        // activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The mobile country code of the network operator, "" without one. */
    public static String getMcc(Context context) {
        // The network operator string is the MCC followed by the MNC. For a five-digit operator,
        // the first three digits are the MCC.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm != null ? tm.getNetworkOperator() : null;
        // An empty operator, which can happen with no network, gives "" rather than failing in
        // substring.
        if (operator == null || operator.length() < 3) {
            return "";
        }
        return operator.substring(0, 3);
    }

    public static String getDeviceLanguage(Context context) {
        // Takes the first locale of the configuration, for example "ko" for Korean first.
        // Configuration.getLocales needs API level 24.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    public static String getJoypleDeviceId(Context context) {
        // This is the system ANDROID_ID, and null becomes "". getDeviceId and getJoypleDeviceId
        // both return this value.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static boolean isValidPermissions(Context context, List<String> permissions) {
        try {
            String[] requested = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // No requested permissions means the manifest declares none, so only an empty list
            // passes.
            if (requested == null) {
                return permissions.isEmpty();
            }
            List<String> declared = java.util.Arrays.asList(requested);
            // True only when every listed permission appears in the manifest; duplicates in the
            // list do not matter.
            return declared.containsAll(permissions);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String getMcc() {
        // Throws if initialize has not run, since mContext is still null.
        return getMcc(mContext);
    }

    public String getDeviceId() {
        return getJoypleDeviceId(mContext);
    }

    public String getJoypleDeviceId() {
        return getJoypleDeviceId(mContext);
    }

    public String getLocale() {
        // Returns the country of the default locale, not its language: ko_KR gives "KR", and a
        // locale without a country gives "".
        return Locale.getDefault().getCountry();
    }

    /** The first non-loopback IPv4 address, "" without one. */
    public String getLocalIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Four address bytes means IPv4; IPv6 addresses have 16 and are skipped.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // This includes getNetworkInterfaces returning null, which makes Collections.list
            // throw.
            return "";
        }
        return "";
    }

    public boolean isRooted() {
        // True as soon as any one of these su paths exists.
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** The device facts as one JSON text, sent as a request header. */
    public String getEntireDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("udid", getDeviceId());
            info.put("model", DEVICE_MODEL);
            info.put("os", "android");
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("mcc", getMcc());
            info.put("language", getDeviceLanguage(mContext));
            info.put("country", getLocale());
        } catch (JSONException e) {
            // every value is a plain string
        }
        return info.toString();
    }
}
