package com.galvano.platform.common.permission;

/**
 * The answer for one permission, and for a whole request (the strongest refusal among its
 * permissions). UE4 receives these names as they are.
 */
public enum PermissionStatus {
    USER_ALLOWED,
    USER_DENIED,
    /** Refused with "don't ask again": only the app's settings page can grant it now. */
    USER_DENIED_DONT_ASK_AGAIN
}
