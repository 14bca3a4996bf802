package com.galvano.tracker.analytics.firebase;

import com.galvano.tracker.analytics.IAnalytics;

/** Implemented by FirebaseAnalyticsImpl, which TrackerFirebaseAnalytics loads by name. */
public interface IFirebaseAnalytics extends IAnalytics {
}
