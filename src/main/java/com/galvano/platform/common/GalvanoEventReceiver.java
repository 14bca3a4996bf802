package com.galvano.platform.common;

import org.json.JSONObject;

/**
 * Receives the older facade's events: the data on success, the error code and message on failure.
 */
public interface GalvanoEventReceiver {
    void onSuccessEvent(GalvanoEvent event, JSONObject data);

    void onFailedEvent(GalvanoEvent event, int errorCode, String errorMessage);
}
