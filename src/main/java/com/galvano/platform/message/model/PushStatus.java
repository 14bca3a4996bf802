/*
 * Push on and off states, each carrying a fixed number that getValue returns.
 */
package com.galvano.platform.message.model;

public enum PushStatus {
    PUSH_ON(0),
    PUSH_OFF(2);

    private int mValue;

    PushStatus(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
