// Stand-in for Google Play Billing's ConsumeParams and its builder, under the one-letter names the
// SDK calls: j.c() starts a builder, a(String) sets the purchase token.
package com.android.billingclient.api;

public final class j {
    final String purchaseToken;

    private j(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static a c() {
        return new a();
    }

    public static final class a {
        private String mPurchaseToken;

        public a a(String purchaseToken) {
            mPurchaseToken = purchaseToken;
            return this;
        }

        public j a() {
            return new j(mPurchaseToken);
        }
    }
}
