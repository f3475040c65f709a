package com.renvora.utils;

import java.util.regex.Pattern;

/**
 * Checks of mainland resident ID numbers.
 */
public class RegexUtils {

    /** 15 digits: area (6), yymmdd birth date, 3-digit sequence. */
    private static final Pattern ID15 = Pattern.compile(
            "^[1-9]\\d{7}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}$");
    /** 18 characters: area (6), yyyymmdd birth date, 3-digit sequence, check digit 0-9 or X. */
    private static final Pattern ID18 = Pattern.compile(
            "^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[\\dXx]$");
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public static boolean isIDCard15(String s) {
        return s != null && ID15.matcher(s).matches();
    }

    /**
     * The form must match and the last character must be the check digit of the first 17
     * (weighted sum mod 11, as the national standard gives it).
     */
    public static boolean isIDCard18(String s) {
        if (s == null || !ID18.matcher(s).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(s.charAt(17));
    }
}
