/*
 * Pairs each sign-in method with an integer login code and a notify flag, and turns codes back
 * into constants. The reverse lookup is a switch kept by hand, so a new constant also needs a case
 * there.
 */
package com.galvano.platform.common.core;

public enum AuthType {

    NONE(0, false),
    GUEST(1, false),

    EMAIL(3, false),

    FACEBOOK(4, false),
    GOOGLE(5, false),
    TWITTER(6, false),
    NAVER(7, false),
    GOOGLE_PLAY(8, false),
    /**
     * Only REFRESH_TOKEN and RETRY_API set notifyExternal to true.
     */
    REFRESH_TOKEN(9, true),

    JOIN(10, false),
    RETRY_API(11, true),

    CHINA_360(12, false),
    KAKAO(28, false),
    APPLE(31, false),
    VTC(32, false),

    AUTO_LOGIN(-1, false);

    private int loginType;
    private boolean notifyExternal;

    AuthType(int loginType, boolean notifyExternal){
        this.loginType = loginType;
        this.notifyExternal = notifyExternal;
    }

    public int getLoginType(){
        return this.loginType;
    }

    public boolean isNotifyExternal(){
        return this.notifyExternal;
    }


    /**
     * The providers that the account screen lists, in its order.
     */
    public static int[] getJoypleUIAuthCode(){
        // A new array is built on each call, so callers may change it freely.
        return new int[]{ EMAIL.loginType, GOOGLE.loginType, FACEBOOK.loginType, APPLE.loginType, VTC.loginType };
    }

    public static AuthType valueOf(int loginType){
        switch(loginType){
            case 0:
                return NONE;
            case 1:
                return GUEST;
            case 3:
                return EMAIL;
            case 4:
            // Codes 22 and 23 also resolve to FACEBOOK, but FACEBOOK.getLoginType() returns 4, so
            // those codes do not round-trip.
            case 22:
            case 23:
                return FACEBOOK;
            case 5:
                return GOOGLE;
            case 6:
                return TWITTER;
            case 7:
                return NAVER;
            case 8:
                return GOOGLE_PLAY;
            case 9:
                return REFRESH_TOKEN;
            case 10:
                return JOIN;
            case 11:
                return RETRY_API;
            case 12:
                return CHINA_360;
            case 28:
                return KAKAO;
            case 31:
                return APPLE;
            case 32:
                return VTC;
            case -1:
                return AUTO_LOGIN;
        }

        // Any unlisted code, such as 2 or 13, falls back to GUEST instead of failing.
        return GUEST;
    }
}
