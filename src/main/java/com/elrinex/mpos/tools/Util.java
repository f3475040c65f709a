package com.elrinex.mpos.tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.renvora.mpos.wxpay.MD5Util;
import com.renvora.utils.RegexUtils;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

/**
 * Input checks, Base64 helpers and masking of numbers for display.
 */
public class Util {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** Mainland mobile number: 11 digits, 1 then 3-9. */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /** Login password: 6 to 20 letters and digits, with at least one of each. */
    private static final Pattern LOGIN_PWD = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,20}$");

    public static boolean isPhone(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    /**
     * A 15-digit or an 18-digit resident ID number (see RegexUtils).
     */
    public static boolean isIdentifyId(String s) {
        return RegexUtils.isIDCard15(s) || RegexUtils.isIDCard18(s);
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    public static boolean isLoginPwd(String s) {
        return s != null && LOGIN_PWD.matcher(s).matches();
    }

    /**
     * Base64 (one line) of the text's UTF-8 bytes; null gives "".
     */
    public static String strToBaseString(String s) {
        if (s == null) {
            return "";
        }
        return byteToBaseString(s.getBytes(UTF8));
    }

    /**
     * Decodes Base64 text to a UTF-8 string; null or "" gives "".
     */
    public static String stringDeBaseStr(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        return new String(Base64.decode(s, Base64.NO_WRAP), UTF8);
    }

    public static String byteToBaseString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Takes an MD5 digest already written as hex and gives the Base64 of its 16 bytes.
     */
    public static String MD5str2Base64(String md5Hex) {
        return byteToBaseString(ByteUtils.hexString2ByteArray(md5Hex));
    }

    /**
     * MD5 of the text (UTF-8), as Base64 of the 16 digest bytes. Equals
     * MD5str2Base64(MD5Util.MD5Encode(s, "utf-8")).
     */
    public static String MD5_BASE64(String s) {
        return MD5str2Base64(MD5Util.MD5Encode(s, "utf-8"));
    }

    /**
     * Keeps the first {@code front} and last {@code end} characters and puts c in place of every
     * one between: ("13812345678", 3, 4, '*') gives "138****5678". Text too short to hide
     * anything is returned unchanged.
     */
    public static String replaceCharInString(String s, int front, int end, char c) {
        if (s == null || s.length() <= front + end) {
            return s;
        }
        return replaceCharWithLengthInString(s, front, s.length() - front - end, c);
    }

    /**
     * Puts c in place of {@code length} characters from index {@code start} (cut at the end of
     * the text): ("abcdefg@x.com", 2, 4, '*') gives "ab****g@x.com".
     */
    public static String replaceCharWithLengthInString(String s, int start, int length, char c) {
        if (s == null || start >= s.length()) {
            return s;
        }
        int stop = Math.min(s.length(), start + length);
        StringBuilder sb = new StringBuilder(s);
        for (int i = start; i < stop; i++) {
            sb.setCharAt(i, c);
        }
        return sb.toString();
    }

    /**
     * A person's name for display: every character but the last is hidden ("张三" gives "*三").
     */
    public static String getShowName(String name) {
        return replaceCharInString(name, 0, 1, '*');
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
