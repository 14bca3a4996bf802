// Stand-in for Google Play Billing's AcknowledgePurchaseParams and its builder, under the
// one-letter names the SDK calls: a.c() starts a builder, a(String) sets the purchase token,
// b(String) the developer payload kept with the purchase.
package com.android.billingclient.api;

public final class a {
    final String purchaseToken;
    final String developerPayload;

    private a(String purchaseToken, String developerPayload) {
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
    }

    public static a_2 c() {
        return new a_2();
    }

    public static final class a_2 {
        private String mPurchaseToken;
        private String mDeveloperPayload = "";

        public a_2 a(String purchaseToken) {
            mPurchaseToken = purchaseToken;
            return this;
        }

        public a_2 b(String developerPayload) {
            mDeveloperPayload = developerPayload;
            return this;
        }

        public com.android.billingclient.api.a a() {
            return new com.android.billingclient.api.a(mPurchaseToken, mDeveloperPayload);
        }
    }
}
