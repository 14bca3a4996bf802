// Stand-in for SK planet's ONE store IAP plugin (v4): the parameters of a payment request.
package com.skplanet.dodo.helper;

public class PaymentParams {
    public final String appId;
    public final String productId;
    public final String tid;

    private PaymentParams(Builder builder) {
        appId = builder.mAppId;
        productId = builder.mProductId;
        tid = builder.mTid;
    }

    public static class Builder {
        private final String mAppId;
        private final String mProductId;
        private String mTid = "";

        public Builder(String appId, String productId) {
            mAppId = appId;
            mProductId = productId;
        }

        public Builder addTid(String tid) {
            mTid = tid;
            return this;
        }

        public PaymentParams build() {
            return new PaymentParams(this);
        }
    }
}
