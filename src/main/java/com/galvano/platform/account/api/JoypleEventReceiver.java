package com.galvano.platform.account.api;

import org.json.JSONObject;

/**
 * Receives the outcome of a Friends request: its event and data, or its failed event with the
 * server's error.
 */
public interface JoypleEventReceiver {
    void onSuccessEvent(JoypleEvent event, JSONObject data);

    void onFailedEvent(JoypleEvent event, int errorCode, String errorType);
}
