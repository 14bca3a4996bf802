package com.galvano.tracker;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The values the tracker's logs carry (game, market, device, account, server), set by
 * JoypleTrackerLib and read when a log is built. A value not set yet reads as null.
 */
public class JoypleTrackerProperties {
    private static final JoypleTrackerProperties INSTANCE = new JoypleTrackerProperties();

    private final Map<String, Object> mProperties = Collections.synchronizedMap(new HashMap<String, Object>());

    public static JoypleTrackerProperties getInstance() {
        return INSTANCE;
    }

    public Object getObject(String key) {
        return mProperties.get(key);
    }

    public void setObject(String key, Object value) {
        mProperties.put(key, value);
    }
}
