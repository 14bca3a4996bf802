/*
 * Holds the numeric code for Android, read through getOS.
 */
package com.galvano.tracker.model;

public enum JoypleTrackerOS {
    AOS(1);

    private int os;

    JoypleTrackerOS(int os) {
        this.os = os;
    }

    public int getOS() {
        return os;
    }
}
