/*
 * Gives each market constant its numeric ID and maps IDs back with valueOf(int), which overloads
 * the built-in valueOf(String).
 */
package com.galvano.tracker.model;

public enum JoypleTrackerMarket {
    GOOGLE(1),
    APPLE(2),
    NSTORE(4),
    ONESTORE(5),
    LG(6),
    CHINA360(11),
    BAIDU(12),
    XIAOMI(13),
    UC(14),
    WANDOUJIA(15),
    CHINA4399(16),
    HUAWEI(17),
    LENOVO(18),
    MYCARD(21),
    FACEBOOK_CANVAS(22),
    FACEBOOK_GAMEROOM(23),
    OCULUS(24),
    ALIPAY(25),
    AMAZON(27),
    ETC(90);


    /**
     * Fixed per constant. The IDs are not contiguous.
     */
    private int marketID;

    JoypleTrackerMarket(int marketID) {
        this.marketID = marketID;
    }

    /**
     * Unlisted IDs such as 3, 19 or 26 fall to ETC, whose own ID is 90, so
     * valueOf(3).getMarketID() returns 90, not 3. The value 90 itself also reaches ETC, through
     * the default branch.
     */
    public static JoypleTrackerMarket valueOf(int marketID) {
        switch (marketID) {
            case 1:
                return GOOGLE;
            case 2:
                return APPLE;
            case 4:
                return NSTORE;
            case 5:
                return ONESTORE;
            case 6:
                return LG;
            case 11:
                return CHINA360;
            case 12:
                return BAIDU;
            case 13:
                return XIAOMI;
            case 14:
                return UC;
            case 15:
                return WANDOUJIA;
            case 16:
                return CHINA4399;
            case 17:
                return HUAWEI;
            case 18:
                return LENOVO;
            case 21:
                return MYCARD;
            case 22:
                return FACEBOOK_CANVAS;
            case 23:
                return FACEBOOK_GAMEROOM;
            case 24:
                return OCULUS;
            case 25:
                return ALIPAY;
            case 27:
                return AMAZON;
            default:
                return ETC;
        }
    }

    public int getMarketID() {
        return marketID;
    }
}
