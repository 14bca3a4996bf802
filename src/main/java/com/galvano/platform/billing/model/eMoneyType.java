package com.galvano.platform.billing.model;

/**
 * Money type of a request item, sent to the billing server as "money_type" by its numeric value,
 * not its ordinal.
 */
public enum eMoneyType {
    USD(0),
    CNY_P(5);

    private final int mValue;

    eMoneyType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
