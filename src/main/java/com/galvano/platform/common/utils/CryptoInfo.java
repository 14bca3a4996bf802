package com.galvano.platform.common.utils;

/**
 * Key material from /key/info: a type, an AES key and an initialisation vector.
 */
public class CryptoInfo {
    private final int mType;
    private final String mKey;
    private final String mIv;

    public CryptoInfo(int type, String key, String iv) {
        mType = type;
        mKey = key;
        mIv = iv;
    }

    /** A key of an AES length and a 16-byte vector, with a type set. */
    public boolean IsValidCrypto() {
        if (mType == 0 || mKey == null || mIv == null) {
            return false;
        }
        int keyLength = mKey.length();
        return (keyLength == 16 || keyLength == 24 || keyLength == 32) && mIv.length() == 16;
    }

    public String getKey() {
        return mKey;
    }

    public String getIv() {
        return mIv;
    }
}
