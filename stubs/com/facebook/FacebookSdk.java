// Stand-in for the Facebook SDK's set-up: the app id (given, else the manifest's meta-data
// "com.facebook.sdk.ApplicationId") and the debug flag. Initialising without an app id throws.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {
    public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

    private static volatile String sApplicationId;
    private static volatile boolean sDebugEnabled;

    public static void setApplicationId(String applicationId) {
        sApplicationId = applicationId;
    }

    public static String getApplicationId() {
        return sApplicationId;
    }

    /**
     * This stub only settles the app id, whereas the Facebook SDK also reads its other manifest
     * settings, such as the client token.
     */
    public static void sdkInitialize(Context context) {
        if (sApplicationId == null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                sApplicationId = info.metaData != null ? info.metaData.getString(APPLICATION_ID_PROPERTY) : null;
            } catch (PackageManager.NameNotFoundException e) {
                sApplicationId = null;
            }
        }
        if (sApplicationId == null || sApplicationId.isEmpty()) {
            throw new FacebookException("No Facebook app id: give one before initialising the SDK");
        }
    }

    public static void setIsDebugEnabled(boolean enabled) {
        sDebugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return sDebugEnabled;
    }
}
