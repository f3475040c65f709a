/*
 * Hashes a string to its lower-case hex SHA-256 digest with the JDK's MessageDigest.
 */
package com.renvora.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256Util {

    /**
     * SHA-256 of the text's UTF-8 bytes as 64 lower-case hex characters.
     */
    public static String getSHA256StrJava(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // High nibble first; the 0x0F masks drop sign extension, so byte 0xA5 (-91) gives
                // 10 and 5, written "a5".
                sb.append(Character.forDigit((b >> 4) & 0x0F, 16)).append(Character.forDigit(b & 0x0F, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
