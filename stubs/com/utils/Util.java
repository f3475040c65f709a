// Stand-in for the JLpay helper jar's Util (com.utils.Util): a random 32-character nonce and the
// Base64 form of a text.
package com.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.SecureRandom;

public class Util {

    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 32 random letters and digits.
     */
    public static String get32lengthRandon() {
        StringBuilder sb = new StringBuilder(32);
        for (int i = 0; i < 32; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * Base64 (one line) of the text's UTF-8 bytes; null gives "".
     */
    public static String strToBaseString(String s) {
        if (s == null) {
            return "";
        }
        return Base64.encodeToString(s.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
