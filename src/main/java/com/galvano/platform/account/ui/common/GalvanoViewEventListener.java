/*
 * Delivers view events to a listener; agreement success is the only kind.
 */
package com.galvano.platform.account.ui.common;

public interface GalvanoViewEventListener {
    enum GalvanoViewEvent {
        SUCCESS_AGREEMENT
    }

    void onReceiveEvent(GalvanoViewEvent event);
}
