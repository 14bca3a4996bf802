// Stand-in for Google Play Billing's BillingFlowParams and its builder, under the one-letter names
// the SDK calls: g.k() starts a builder, a(v) sets the product to buy.
package com.android.billingclient.api;

public final class g {
    final v skuDetails;

    private g(v skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static a k() {
        return new a();
    }

    public static final class a {
        private v mSkuDetails;

        public a a(v skuDetails) {
            mSkuDetails = skuDetails;
            return this;
        }

        public g a() {
            return new g(mSkuDetails);
        }
    }
}
