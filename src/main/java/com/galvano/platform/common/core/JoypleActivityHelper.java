/*
 * Singleton that the host activity calls from its lifecycle callbacks to forward them into the
 * SDK. Resume, pause and focus changes are only logged. onDestroy stops the SDK thread manager and
 * then the billing service. Activity results go first to the SDK's internal result handler, and
 * only if it declines are they passed to Joyple.
 */
package com.galvano.platform.common.core;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.galvano.platform.account.api.ui.Application;
import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.billing.JoypleBillingImpl;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.permission.JoyplePermissionHelper;
import com.galvano.platform.common.utils.JoypleUtil;

public class JoypleActivityHelper {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleActivityHelper.class);
    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily,
     * and class-loading rules keep that creation thread-safe.
     */
    private static final class JoypleActivityHelperHolder {
        public static JoypleActivityHelper instance = new JoypleActivityHelper();
    }

    public static JoypleActivityHelper getInstance() {
        return JoypleActivityHelperHolder.instance;
    }

    public void onResume(Activity activity) {
        JoypleLogger.d(TAG + "%s", "onResume()");
    }

    public void onPause() {
        JoypleLogger.d(TAG + "%s", "onPause()");
    }

    public void onDestroy() {
        Log.d("Test", "onDestroy : shutdown");
        JoypleLogger.d(TAG + "%s", "onDestroy()");
        // The thread manager is shut down before the billing service is stopped.
        JoypleThreadManager.GetInstance().shutdown();

        JoypleBillingImpl.GetInstance().stopService();
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        JoypleLogger.d(TAG + "onActivityResult() requestCode = %d resultCode = %d", requestCode, resultCode);

        // Request code 15002 clears Application.mainFlag before the result is dispatched,
        // whichever handler then takes it.
        if(requestCode == 15002) {
            Application.mainFlag = false;
        }

        /* SDK Internal use Activity 의 onActivityResult Joyple SDK 관련 실행 */
        if( !ActivityResultHelper.handleOnActivityResult(requestCode, resultCode, data) ){
            // An unclaimed result goes to Joyple, and false tells the host that no SDK-internal
            // activity consumed it.
            Joyple.getInstance().onActivityResult(activity, requestCode, resultCode, data);
            return false;
        }

        // True means ActivityResultHelper handled the result itself, so Joyple is not called.
        return true;
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults){
        // Permission answers are passed straight on to the permission helper with the same
        // arguments.
        JoyplePermissionHelper.OnRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        JoypleLogger.d(TAG + "%s", "onWindowFocusChanged()");
    }
}
