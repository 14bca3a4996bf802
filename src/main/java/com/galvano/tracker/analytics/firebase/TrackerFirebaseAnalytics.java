/*
 * Loads the Firebase-backed IFirebaseAnalytics implementation by its class name during init and
 * forwards each logEvent call to it. Any exception while loading or initializing that class leaves
 * the delegate null, and after that logEvent only writes an error.
 */
package com.galvano.tracker.analytics.firebase;

import android.content.Context;
import android.util.Log;

import com.galvano.tracker.analytics.IAnalytics;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class TrackerFirebaseAnalytics implements IAnalytics {
    private final static String TAG = "[FirebaseAnalytics] ";
    private final static String FIREBASE_ANALYTICS_PATH = "com.galvano.tracker.analytics.firebase.FirebaseAnalyticsImpl";
    IFirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void init(Context context) {
        try {
            // Loading must succeed before init is called on the result. A failure in either step
            // lands in the catch below and resets the field to null.
            mFirebaseAnalytics = getFirebaseAnalytics();
            mFirebaseAnalytics.init(context);
        } catch (Exception e) {
            mFirebaseAnalytics = null;
            Log.e(TAG, "Not Found JoypleTrackerWithFirebase.jar!");
        }
    }

    @Override
    public void logEvent(String joypleTrackerLogId, Map<String, Object> params) {
        if(mFirebaseAnalytics == null) {
            Log.e(TAG, "Firebase Analytics init Failed!!");
            return;
        }
        mFirebaseAnalytics.logEvent(joypleTrackerLogId, params);
    }

    /**
     * Looks the class up by name and checks with asSubclass that it implements IFirebaseAnalytics,
     * which throws ClassCastException if it does not. It then calls the public no-argument
     * constructor, so the implementation must declare or inherit one.
     */
    private IFirebaseAnalytics getFirebaseAnalytics() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<?> implClass = Class.forName(FIREBASE_ANALYTICS_PATH);
        Class<? extends IFirebaseAnalytics> analyticsClass = implClass.asSubclass(IFirebaseAnalytics.class);
        Constructor constructor = analyticsClass.getConstructor();
        return (IFirebaseAnalytics)constructor.newInstance();
    }
}
