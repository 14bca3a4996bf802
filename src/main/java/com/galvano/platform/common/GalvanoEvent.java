package com.galvano.platform.common;

/**
 * Events that the older facade reports to a GalvanoEventReceiver.
 */
public enum GalvanoEvent {
    GLOBAL_ACCESS_BRANCH,
    GLOBAL_ACCESS_BRANCH_FAILED
}
