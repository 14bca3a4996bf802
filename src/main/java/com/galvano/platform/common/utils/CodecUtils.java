/*
 * Turns a string into the hex text of its SHA-256 digest.
 */
package com.galvano.platform.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CodecUtils {
    /** Lower-case hex of the SHA-256 digest of the UTF-8 bytes. */
    public static String sha256hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two digits and prints negative bytes as unsigned, so -1
                // becomes "ff". The result is always 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is wrapped unchecked.
            throw new IllegalStateException(e);
        }
    }
}
