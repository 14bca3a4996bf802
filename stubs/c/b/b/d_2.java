// Stand-in for Firebase's app registry (FirebaseApp), under the names the SDK calls: a(Context) lists
// the apps made in this process, a(Context, f) makes the default app "[DEFAULT]" from its options,
// d() is an app's name.
package c.b.b;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class d_2 {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static final List<d_2> sApps = new ArrayList<>();

    private final String mName;
    private final String mPackageName;
    private final f mOptions;

    private d_2(String name, String packageName, f options) {
        mName = name;
        mPackageName = packageName;
        mOptions = options;
    }

    public static synchronized List<d_2> a(Context context) {
        return new ArrayList<>(sApps);
    }

    public static synchronized d_2 a(Context context, f options) {
        if (defaultApp() != null) {
            throw new IllegalStateException("FirebaseApp " + DEFAULT_APP_NAME + " already exists!");
        }
        d_2 app = new d_2(DEFAULT_APP_NAME, context.getPackageName(), options);
        sApps.add(app);
        return app;
    }

    /** The default app, or null before it is made. */
    public static synchronized d_2 defaultApp() {
        for (d_2 app : sApps) {
            if (app.mName.equals(DEFAULT_APP_NAME)) {
                return app;
            }
        }
        return null;
    }

    public String d() {
        return mName;
    }

    public String packageName() {
        return mPackageName;
    }

    public f options() {
        return mOptions;
    }
}
