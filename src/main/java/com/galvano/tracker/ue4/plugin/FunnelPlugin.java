/*
 * Reports funnel milestones from the engine to the JoypleTrackerLib singleton, one method per
 * milestone. Each method logs its own name and then calls the library method that matches it. The
 * class keeps no state and checks no order, so sending an End without its Start, or repeating a
 * step, is left to the caller and the library.
 */
package com.galvano.tracker.ue4.plugin;

import com.galvano.tracker.JoypleTrackerLib;
import com.galvano.tracker.ue4.JTLog;

public class FunnelPlugin {
    private static final String TAG = "[JoypleTrackerFunnelPlugin] ";

    /**
     * The authentication steps come as Start, ShowUI and End; each call is independent, and
     * nothing here ties them together.
     */
    public void TrackerEventFunnelAuthEnd() {
        JTLog.d(TAG, "TrackerEventFunnelAuthEnd");
        JoypleTrackerLib.getInstance().trackerEventFunnelAuthEnd();
    }

    public void TrackerEventFunnelAuthShowUI() {
        JTLog.d(TAG, "TrackerEventFunnelAuthShowUI");
        JoypleTrackerLib.getInstance().trackerEventFunnelAuthShowUI();
    }

    public void TrackerEventFunnelAuthStart() {
        JTLog.d(TAG, "TrackerEventFunnelAuthStart");
        JoypleTrackerLib.getInstance().trackerEventFunnelAuthStart();
    }

    /**
     * The download pair is sent as two separate calls, and nothing here checks that a Start came
     * before this End.
     */
    public void TrackerEventFunnelDownloadEnd() {
        JTLog.d(TAG, "TrackerEventFunnelDownloadEnd");
        JoypleTrackerLib.getInstance().trackerEventFunnelDownloadEnd();
    }

    public void TrackerEventFunnelDownloadStart() {
        JTLog.d(TAG, "TrackerEventFunnelDownloadStart");
        JoypleTrackerLib.getInstance().trackerEventFunnelDownloadStart();
    }

    /**
     * This call has no arguments and no preconditions at this level.
     */
    public void TrackerEventFunnelInGame() {
        JTLog.d(TAG, "TrackerEventFunnelInGame");
        JoypleTrackerLib.getInstance().trackerEventFunnelInGame();
    }

    /**
     * These initialization steps behave the same way as the other Start/End pairs in this class.
     */
    public void TrackerEventFunnelInitializeEnd() {
        JTLog.d(TAG, "TrackerEventFunnelInitializeEnd");
        JoypleTrackerLib.getInstance().trackerEventFunnelInitializeEnd();
    }

    public void TrackerEventFunnelInitializeStart() {
        JTLog.d(TAG, "TrackerEventFunnelInitializeStart");
        JoypleTrackerLib.getInstance().trackerEventFunnelInitializeStart();
    }

    /**
     * Like every method in this class, this one sends its event each time it is called, including
     * repeated calls.
     */
    public void TrackerEventFunnelInstallGame() {
        JTLog.d(TAG, "TrackerEventFunnelInstallGame");
        JoypleTrackerLib.getInstance().trackerEventFunnelInstallGame();
    }

    /**
     * The format uses %s for the int eventID, which prints it as decimal text, so 7 is logged as
     * "7".
     */
    public void TrackerEventFunnelKpi(int eventID, String eventName) {
        JTLog.d(TAG, "TrackerEventFunnelKpi: event_id = %s, event_name = %s", eventID, eventName);
        JoypleTrackerLib.getInstance().trackerEventFunnelKpi(eventID, eventName);
    }

    /**
     * The policy steps follow the same Start, ShowUI and End shape as the authentication steps.
     */
    public void TrackerEventFunnelPolicyEnd() {
        JTLog.d(TAG, "TrackerEventFunnelPolicyEnd");
        JoypleTrackerLib.getInstance().trackerEventFunnelPolicyEnd();
    }

    public void TrackerEventFunnelPolicyShowUI() {
        JTLog.d(TAG, "TrackerEventFunnelPolicyShowUI");
        JoypleTrackerLib.getInstance().trackerEventFunnelPolicyShowUI();
    }

    public void TrackerEventFunnelPolicyStart() {
        JTLog.d(TAG, "TrackerEventFunnelPolicyStart");
        JoypleTrackerLib.getInstance().trackerEventFunnelPolicyStart();
    }

    /**
     * The tutorial pair is forwarded without any tracking of whether a tutorial is in progress.
     */
    public void TrackerEventFunnelTutorialEnd() {
        JTLog.d(TAG, "TrackerEventFunnelTutorialEnd");
        JoypleTrackerLib.getInstance().trackerEventFunnelTutorialEnd();
    }

    public void TrackerEventFunnelTutorialStart() {
        JTLog.d(TAG, "TrackerEventFunnelTutorialStart");
        JoypleTrackerLib.getInstance().trackerEventFunnelTutorialStart();
    }
}
