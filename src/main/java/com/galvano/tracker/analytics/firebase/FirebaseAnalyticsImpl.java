/*
 * Adapts the Firebase Analytics client to the IFirebaseAnalytics interface. init gets the shared
 * client for a context, and logEvent turns a String-keyed map into a Bundle and hands it to that
 * client under the given event name. The client field is the only state. If init was never called,
 * or the library class could not be loaded, logEvent writes an error and drops the event.
 */
package com.galvano.tracker.analytics.firebase;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;
import java.util.Set;

public class FirebaseAnalyticsImpl implements IFirebaseAnalytics {
    private final static String TAG = "[FirebaseAnalyticsImpl]";
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void init(Context context) {
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        } catch(NoClassDefFoundError e) {
            // Only a missing class is caught here, which leaves the field null. Any other error
            // from getInstance reaches the caller.
            e.printStackTrace();
        }
    }

    @Override
    public void logEvent(String name, Map<String, Object> params) {
        if(mFirebaseAnalytics == null) {
            Log.e(TAG, "Firebase Analytics init failed!!");
            return;
        }
        // An empty Bundle is still sent when params is null, so the event is logged with no
        // parameters.
        Bundle bundle = new Bundle();
        if(params != null) {
            Set<String> set = params.keySet();
            for(String key : set) {
                String value = null;
                // String, Integer, Boolean and Float values keep their Bundle types. Any other
                // value, such as Long or Double, is sent as its toString() text, and null as null.
                if(params.get(key) instanceof String) {
                    value = (String) params.get(key);
                } else if(params.get(key) instanceof Integer) {
                    bundle.putInt(key, (int)params.get(key));
                    continue;
                } else if(params.get(key) instanceof Boolean) {
                    bundle.putBoolean(key, (boolean)params.get(key));
                    continue;
                } else if(params.get(key) instanceof Float) {
                    bundle.putFloat(key, (float) params.get(key));
                    continue;
                } else if(params.get(key) != null) {
                    // For example, a Long of 42 is stored as the string "42".
                    value = params.get(key).toString();
                }
                bundle.putString(key, value);
            }
        }
        mFirebaseAnalytics.logEvent(name, bundle);
    }
}
