package com.galvano.platform.common.core;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

/**
 * Starts an activity for result and hands the result to a listener kept by request code. The
 * activity that receives the result forwards it through handleOnActivityResult.
 */
public class ActivityResultHelper {
    public interface ActivityResultListener {
        void onActivityResult(int resultCode, Intent data);
    }

    private static final SparseArray<ActivityResultListener> sListeners = new SparseArray<>();

    public static void startActivityForResult(Activity activity, int requestCode, Intent intent, ActivityResultListener listener) {
        synchronized (sListeners) {
            sListeners.put(requestCode, listener);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns false when no listener waits for this request code.
     */
    public static boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultListener listener;
        synchronized (sListeners) {
            listener = sListeners.get(requestCode);
            sListeners.remove(requestCode);
        }
        if (listener == null) {
            return false;
        }
        listener.onActivityResult(resultCode, data);
        return true;
    }
}
