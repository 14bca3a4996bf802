package com.galvano.platform.account.core;

/**
 * The email account operations of ManagementEmailAccount.
 */
public enum EmailOperationType {
    EMAIL_CHECK_PASSWORD,
    EMAIL_CHANGE_PASSWORD,
    EMAIL_DUPLICATE,
    EMAIL_FIND_PASSWD,
    EMAIL_REGISTER
}
