/*
 * Static helpers that turn cent amounts into formatted yuan strings, parse numbers with 0 as the
 * fallback, and format dates. The amount methods share one DecimalFormat and set its rounding mode
 * to DOWN before each use.
 */
package com.renvora.utils;

import android.support.annotation.Nullable;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataUtil {
    private final static DecimalFormat AMOUNT_FORMAT = new DecimalFormat("0.00");

    //分转元
    public static String getAmountValue(String amount) {
        // Null, empty or the string "null" gives "0", not "0.00". Otherwise 150 cents becomes
        // "1.50", and any extra digits are truncated.
        if (isNullString(amount)) {
            return "0";
        }

        AMOUNT_FORMAT.setRoundingMode(RoundingMode.DOWN);
        return AMOUNT_FORMAT.format(Double.parseDouble(amount) / 100);
    }

    public static String getAmountValue(Double amount) {

        AMOUNT_FORMAT.setRoundingMode(RoundingMode.DOWN);
        return AMOUNT_FORMAT.format(amount / 100);
    }

    public static String getCustomAmount(Double dAmount) {
        AMOUNT_FORMAT.setRoundingMode(RoundingMode.DOWN);
        // The thresholds are in cents. For example, 25,000,000 cents is 250,000 yuan and divides
        // by 1,000,000 to give "25.00万". From 100,000,000,000 cents up, the amount divides by
        // 10,000,000,000, which is one 亿 in cents.
        if (dAmount >= 100000000000.0) {  //大于等于10亿元的金额
            return AMOUNT_FORMAT.format(dAmount / 10000000000.0 ) + "亿";
        } else if (dAmount >= 10000000.0) { //大于等于10万元的金额
            return AMOUNT_FORMAT.format(dAmount / 1000000.0) + "万";
        } else {
            return AMOUNT_FORMAT.format(dAmount / 100);
        }
    }

    /**
     * The four-letter string "null" also counts as empty.
     */
    public static boolean isNullString(@Nullable String value) {
        return  value==null || value.length() == 0 || "null".equals(value);
    }

    public static String null2String(@Nullable String value) {
        return isNullString(value) ? "" : value;
    }

    public static double str2Double(String value) {
        // Null or unparsable input leaves the default 0.
        double a = 0;
        try {
            a =Double.parseDouble(value);
        } catch (Exception e){
        }
        return a;
    }

    public static double str2Int(String value) {
        int a = 0;
        try {
            a =Integer.valueOf(value);
        } catch (Exception e){
        }
        return a;
    }
    public static String double2strWidthNoneZero(Double f) {
        // The # digits drop trailing zeros, so 2.0 formats as "2" and 1.50 as "1.5", with at most
        // 11 fractional digits.
        String format = "###################.###########";
        DecimalFormat df = new DecimalFormat(format);
        return df.format(f);
    }

    public static long str2Long(String value) {
        long a = 0;
        try {
            a =Long.parseLong(value);
        } catch (Exception e){
        }
        return a;
    }

    public static String stampToDate(long value) {
        // Takes milliseconds since the epoch and formats the date in the device's default time
        // zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(new Date(value));
    }
}
