package com.galvano.platform.common.policy.model;

/**
 * The policy kinds, named as the server's "type" values.
 */
public enum PolicyType {
    PRIVACY,
    SERVICE,
    SERVICE_AD,
    NIGHT_PUSH
}
