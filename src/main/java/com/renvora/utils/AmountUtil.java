/*
 * Helpers for money strings. They convert cent amounts to two-decimal text, treat null, empty or
 * "null" strings as missing, and parse numbers leniently, falling back to 0.
 */
package com.renvora.utils;

import android.support.annotation.Nullable;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmountUtil {
    /**
     * "0.00" always prints at least one integer digit and exactly two decimals, e.g. 5 gives
     * "5.00".
     */
    private final static DecimalFormat AMOUNT_FORMAT = new DecimalFormat("0.00");

    /**
     * Treats input as cents: "1234" gives "12.34"; missing input gives "0" without decimals;
     * non-numeric text throws NumberFormatException.
     */
    public static String getAmount(String amount) {
        if (isNullString(amount)) {
            return "0";
        }
        return AMOUNT_FORMAT.format(Double.parseDouble(amount) / 100);
    }

    public static String getAmount(Double amount) {
        return AMOUNT_FORMAT.format(amount / 100);
    }

    /**
     * The literal text "null" also counts as missing.
     */
    public static boolean isNullString(@Nullable String str) {
        return str == null || str.length() == 0 || "null".equals(str);
    }

    public static String null2String(@Nullable String str) {
        return isNullString(str) ? "" : str;
    }

    /**
     * Any parse failure, including null, yields 0.
     */
    public static double str2Double(String doubleStr) {
        double result = 0;
        try {
            result = Double.parseDouble(doubleStr);
        } catch (Exception e) {
        }
        return result;
    }

    public static String double2strWidthNoneZero(Double d) {
        // Keeps up to eleven fraction digits and drops trailing zeros: 2.50 gives "2.5", 3.0 gives
        // "3".
        DecimalFormat df = new DecimalFormat("##################0.###########");
        return df.format(d);
    }

    public static long str2Long(String longStr) {
        long result = 0;
        try {
            result = Long.parseLong(longStr);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Unlike getAmount there is no division by 100: "12.3" gives "12.30"; missing or non-numeric
     * input gives "0".
     */
    public static String d2Str(String amt) {
        if (AmountUtil.isNullString(amt)) {
            amt = "0";
            return amt;
        }
        if (!isNumeric(amt)) {
            amt = "0";
            return amt;
        }

        return AMOUNT_FORMAT.format(Double.parseDouble(amt));
    }

    public static boolean isNumeric(String s) {
        // Accepts an optional minus sign, digits and an optional dot followed by digits; "1.",
        // ".5" and "+1" are rejected.
        Pattern pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
        Matcher isNum = pattern.matcher(s);
        if (isNum.matches()) {
            return true;
        } else {
            return false;
        }
    }

}
