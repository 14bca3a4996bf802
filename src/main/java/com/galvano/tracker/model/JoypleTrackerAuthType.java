/*
 * Maps numeric auth type IDs to constants and back; valueOf(int) returns the first constant for 1
 * and for any unknown ID, so valueOf(7).getAuthTypeID() is 1.
 */
package com.galvano.tracker.model;

public enum JoypleTrackerAuthType {
    JOYPLE(1),
    TENCENT(2);


    private int authTypeID;

    JoypleTrackerAuthType(int authTypeID) {
        this.authTypeID = authTypeID;
    }

    public static JoypleTrackerAuthType valueOf(int authTypeID) {
        switch (authTypeID) {
            case 2:
                return TENCENT;
            case 1:
            default:
                return JOYPLE;
        }
    }

    public int getAuthTypeID() {
        return authTypeID;
    }
}
