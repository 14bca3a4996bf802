package com.galvano.platform.account.api;

/**
 * The outcomes Friends reports to a JoypleEventReceiver.
 */
public enum JoypleEvent {
    FRIENDS, FRIENDS_FAILED,
    ADD_FRIEND, ADD_FRIEND_FAILED,
    UPDATE_FRIEND_STATUS, UPDATE_FRIEND_STATUS_FAILED,
    INVITED_USERS_COUNT, INVITED_USERS_COUNT_FAILED,
    SEARCH_USERS, SEARCH_USERS_FAILED
}
