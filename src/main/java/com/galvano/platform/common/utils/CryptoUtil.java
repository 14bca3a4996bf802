package com.galvano.platform.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    /**
     * AES/CBC/PKCS5 with the key and vector of the crypto info, as Base64 without line breaks.
     */
    public static String AesEncryptWithCryptoInfo(String value, CryptoInfo cryptoInfo) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(cryptoInfo.getKey().getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(cryptoInfo.getIv().getBytes(StandardCharsets.UTF_8)));
        return Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
