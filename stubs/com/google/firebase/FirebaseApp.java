// Stand-in for Firebase's app registry (FirebaseApp): getApps(Context) lists the apps made in this
// process, initializeApp(Context, FirebaseOptions) makes the default app "[DEFAULT]" from its options,
// getName() is an app's name.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static final List<FirebaseApp> sApps = new ArrayList<>();

    private final String mName;
    private final String mPackageName;
    private final FirebaseOptions mOptions;

    private FirebaseApp(String name, String packageName, FirebaseOptions options) {
        mName = name;
        mPackageName = packageName;
        mOptions = options;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        return new ArrayList<>(sApps);
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        if (defaultApp() != null) {
            throw new IllegalStateException("FirebaseApp " + DEFAULT_APP_NAME + " already exists!");
        }
        FirebaseApp app = new FirebaseApp(DEFAULT_APP_NAME, context.getPackageName(), options);
        sApps.add(app);
        return app;
    }

    /** The default app, or null before it is made. */
    public static synchronized FirebaseApp defaultApp() {
        for (FirebaseApp app : sApps) {
            if (app.mName.equals(DEFAULT_APP_NAME)) {
                return app;
            }
        }
        return null;
    }

    public String getName() {
        return mName;
    }

    public String packageName() {
        return mPackageName;
    }

    public FirebaseOptions getOptions() {
        return mOptions;
    }
}
