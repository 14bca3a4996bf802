/*
 * Reads facts about the installed app: a Base64 hash of its signing certificate, and whether the
 * Google Play services or Firebase classes can be loaded.
 */
package com.galvano.platform.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

public class ApplicationUtils {
    /** Base64 of the SHA-1 of the app's first signing certificate, or "" when it can't be read. */
    public static String getKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            Signature signature = info.signatures[0];
            // "SHA" is the JCA alias for SHA-1, so the digest is 20 bytes and its Base64 text is
            // 28 characters.
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signature.toByteArray());
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including a missing package or digest algorithm, gives "".
            return "";
        }
    }

    public static boolean existsGoogleLib() {
        return existsClass("com.google.android.gms.common.GoogleApiAvailability");
    }

    public static boolean existsFCMLib() {
        return existsClass("com.google.firebase.iid.FirebaseInstanceId");
    }

    /**
     * Class.forName loads and initializes the named class. It returns true only when the class is
     * on the app's classpath; a ClassNotFoundException gives false.
     */
    private static boolean existsClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
