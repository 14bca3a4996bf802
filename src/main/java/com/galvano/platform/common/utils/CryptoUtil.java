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

    /**
     * Reads a value the server encoded with a key (the client secret): Base64 of its UTF-8 bytes,
     * each XORed with the key's bytes in turn.
     */
    public static String deCrypt(String value, String key) throws Exception {
        byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= keyBytes[i % keyBytes.length];
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
