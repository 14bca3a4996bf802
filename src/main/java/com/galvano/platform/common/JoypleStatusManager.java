/*
 * Keeps one shared list of status listeners and passes each status event to every registered
 * listener, in registration order, on the calling thread.
 */
package com.galvano.platform.common;

import java.util.ArrayList;
import java.util.List;

public class JoypleStatusManager {

    /**
     * A listener added twice is notified twice, and removing it drops only one entry.
     */
    private List<IStatusCallback> _joypleStatusCallback = new ArrayList<>();

    public enum Status {
        JOYPLE_POLICY_START,
        JOYPLE_POLICY_SHOW,
        JOYPLE_POLICY_END,
        JOYPLE_AUTH_SHOW,
        BILLING_GOOGLE_PENDING_SUCCESS,
        BILLING_GOOGLE_EXTERNAL_PAYMENT
    }

    public interface IStatusCallback {
        void notifyStatus(Status status);
    }

    public void addStatusCallback(IStatusCallback statusCallback) {
        _joypleStatusCallback.add(statusCallback);
    }

    public void removeStatusCallback(IStatusCallback statusCallback) {
        _joypleStatusCallback.remove(statusCallback);
    }

    public void notifyStatus(Status status) {
        for(IStatusCallback callback : _joypleStatusCallback) {
            callback.notifyStatus(status);
        }
    }

    /**
     * The holder class is initialised on the first GetInstance call, so the single instance is
     * created lazily, once.
     */
    private static final class JoypleStatusHolder {
        public static final JoypleStatusManager instance = new JoypleStatusManager();
    }

    public static JoypleStatusManager GetInstance() {
        return JoypleStatusHolder.instance;
    }

    private JoypleStatusManager() {
        // Nothing to do.
    }
}
