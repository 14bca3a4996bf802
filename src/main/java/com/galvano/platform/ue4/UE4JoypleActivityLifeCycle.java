/*
 * Forwards the game activity's lifecycle callbacks to the platform activity helper and the billing
 * implementation through one shared instance. Activity results go to billing first and reach the
 * helper only when billing does not handle them. Pause and resume reach both; destroy and
 * permission results reach only the helper.
 */
package com.galvano.platform.ue4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.billing.JoypleBillingImpl;
import com.galvano.platform.common.core.JoypleActivityHelper;

public class UE4JoypleActivityLifeCycle {
    /**
     * Holder idiom: INSTANCE is created when the holder class is first initialised on this call,
     * and the JVM's class-initialisation rules make that lazy and thread-safe.
     */
    public static UE4JoypleActivityLifeCycle GetInstance() {
        return UE4JoypleActivityLifeCycleHolder.INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A true return means billing consumed the result, so the helper never sees it.
        if (!JoypleBillingImpl.GetInstance().handleActivityResult(requestCode, resultCode, data)) {
            JoypleActivityHelper.getInstance().onActivityResult(JoypleConfig.UEGameActivity, requestCode, resultCode, data);
        }
    }

    public void onCreate(Bundle bundle)
    {
    }

    public void onDestroy() {
        JoypleActivityHelper.getInstance().onDestroy();
    }

    public void onPause() {
        JoypleActivityHelper.getInstance().onPause();
        JoypleBillingImpl.GetInstance().onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        JoypleActivityHelper.getInstance().onRequestPermissionsResult(JoypleConfig.UEGameActivity, requestCode, permissions, grantResults);
    }

    public void onResume(Activity activity) {
        JoypleActivityHelper.getInstance().onResume(activity);
        JoypleBillingImpl.GetInstance().onResume();
    }

    private static final class UE4JoypleActivityLifeCycleHolder{
        public static final UE4JoypleActivityLifeCycle INSTANCE = new UE4JoypleActivityLifeCycle();
    }
}
