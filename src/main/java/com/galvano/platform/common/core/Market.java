/*
 * Maps store and payment providers to numeric market codes and back again with ValueOf.
 */
package com.galvano.platform.common.core;

public enum Market {
    GOOGLE(1),
    /**
     * Its code depends on context: 2 for billing, 5 otherwise. ValueOf maps both back to ONESTORE.
     */
    ONESTORE(2) {
        @Override
        public int getMarketCode(boolean isBilling) {
            return isBilling ? 2 : 5;
        }
    },
    MYCARD(21),
    ALIPAY(25),
    AMAZON(27),
    FACEBOOK_CLOUD(28),
    PG_JOYPLE(29);

    Market(int code) {
        this.mMarketCode = code;
    }

    /**
     * Every other constant returns its fixed code and ignores isBilling.
     */
    public int getMarketCode(boolean isBilling) {
        return mMarketCode;
    }

    private int mMarketCode;
    public static Market ValueOf(int code) {
        switch (code) {
            case 1:  return Market.GOOGLE;
            case 2: return Market.ONESTORE;
            case 5: return Market.ONESTORE;
            case 21: return Market.MYCARD;
            case 25: return Market.ALIPAY;
            case 27: return Market.AMAZON;
            case 28: return Market.FACEBOOK_CLOUD;
            case 29: return Market.PG_JOYPLE;
            // Unknown codes fall back to GOOGLE rather than failing, so ValueOf(99) returns
            // GOOGLE.
            default: return Market.GOOGLE;
        }
    }
}
