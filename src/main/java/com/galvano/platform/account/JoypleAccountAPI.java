package com.galvano.platform.account;

/**
 * Paths of the account server's requests, relative to the account service URL.
 */
public class JoypleAccountAPI {
    public static final String ADVERTISINGID_COLLECT_URI = "/device/advertising-id";
}
