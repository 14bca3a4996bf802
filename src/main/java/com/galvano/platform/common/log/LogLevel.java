package com.galvano.platform.common.log;

/**
 * Log output levels, from everything to nothing. The declaration order is the level order.
 */
public enum LogLevel {
    Verbose,
    DEBUG,
    RELEASE,
    None
}
