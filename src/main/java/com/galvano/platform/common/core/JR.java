package com.galvano.platform.common.core;

import android.content.Context;

import com.galvano.platform.common.JoypleGameInfoManager;

/**
 * Looks up the SDK's resources by name in the package of the context given at Init.
 */
public class JR {
    private static int get(String name, String type) {
        Context context = JoypleGameInfoManager.GetInstance().getMainContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int layout(String name) {
        return get(name, "layout");
    }

    public static int id(String name) {
        return get(name, "id");
    }

    public static int drawable(String name) {
        return get(name, "drawable");
    }

    public static int dimen(String name) {
        return get(name, "dimen");
    }

    public static int anim(String name) {
        return get(name, "anim");
    }

    /** The colour itself, not its resource id. */
    public static int colorData(String name) {
        return JoypleGameInfoManager.GetInstance().getMainContext().getResources().getColor(get(name, "color"), null);
    }
}
