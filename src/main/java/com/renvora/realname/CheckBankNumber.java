package com.renvora.realname;

import android.text.TextUtils;

/**
 * Bank card number checks: digits only, 15 to 19 of them, and the Luhn check digit.
 */
public class CheckBankNumber {

    /**
     * "true" when the number passes; otherwise the message to show the user.
     */
    public static String luhmCheck(String cardNo) {
        if (TextUtils.isEmpty(cardNo)) {
            return "银行卡号不能为空";
        }
        if (!cardNo.matches("\\d+")) {
            return "银行卡号只能是数字";
        }
        if (cardNo.length() < 15 || cardNo.length() > 19) {
            return "银行卡号长度必须在15到19位之间";
        }
        if (!isValid(cardNo)) {
            return "银行卡号有误，请检查后重新输入";
        }
        return "true";
    }

    /**
     * Luhn check: from the right, every second digit is doubled (9 subtracted when over 9) and
     * the sum of all digits must end in 0. False for empty or non-digit text.
     */
    public static boolean isValid(String cardNo) {
        if (TextUtils.isEmpty(cardNo) || !cardNo.matches("\\d+")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = cardNo.length() - 1; i >= 0; i--) {
            int d = cardNo.charAt(i) - '0';
            if (doubled) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
