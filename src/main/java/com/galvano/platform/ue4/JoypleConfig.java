package com.galvano.platform.ue4;

import android.app.Activity;

/**
 * The Unreal game's activity, which the ue4 plugins act on. The game sets it before calling them.
 */
public class JoypleConfig {
    public static Activity UEGameActivity = null;
}
