/*
 * Holds an immutable pair of a push token and its service; isEqualPushType compares the service's
 * number (FCM 0, ADM 1).
 */
package com.galvano.platform.message.model;

/**
 * A push token and the service (FCM or ADM) it belongs to.
 */
public class RegistrationID {

    public enum TYPE {
        FCM(0),
        ADM(1);

        private int mValue;

        TYPE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    private TYPE mType;
    private String mRegistrationID;

    public RegistrationID(TYPE type, String registrationID) {
        mType = type;
        mRegistrationID = registrationID;
    }

    public TYPE getType() {
        return mType;
    }

    public String getRegistrationID() {
        return mRegistrationID;
    }

    /**
     * The comparison uses the TYPE's number rather than the enum, so a plain int such as 1 matches
     * ADM.
     */
    public boolean isEqualPushType(int pushTypeValue) {
        return mType.getValue() == pushTypeValue;
    }
}
