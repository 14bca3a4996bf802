package com.galvano.platform.billing.internal;

/**
 * One entry of the local pay info store in BillingUtils: a subscription's payment key and the
 * order id whose receipt was already saved.
 */
public class LocalPayInfo {
    private final String mPaymentKey;
    private final String mOrderId;

    public LocalPayInfo(String paymentKey, String orderId) {
        mPaymentKey = paymentKey;
        mOrderId = orderId;
    }

    public String getOrderId() {
        return mOrderId;
    }
}
