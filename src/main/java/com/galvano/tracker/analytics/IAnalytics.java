package com.galvano.tracker.analytics;

import android.content.Context;

import java.util.Map;

/** An analytics provider the tracker forwards its events to. */
public interface IAnalytics {
    void init(Context context);

    void logEvent(String joypleTrackerLogId, Map<String, Object> params);
}
