// Stand-in for Google Play Billing's SkuDetailsParams and its builder, under the one-letter names
// the SDK calls: w.c() starts a builder, a(List) sets the product ids, a(String) the type.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class w {
    final List<String> skus;
    final String type;

    private w(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static a c() {
        return new a();
    }

    public static final class a {
        private List<String> mSkus = new ArrayList<>();
        private String mType;

        public a a(List<String> skus) {
            mSkus = new ArrayList<>(skus);
            return this;
        }

        public a a(String type) {
            mType = type;
            return this;
        }

        public w a() {
            return new w(mSkus, mType);
        }
    }
}
