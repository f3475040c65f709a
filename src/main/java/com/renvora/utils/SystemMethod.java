package com.renvora.utils;

import android.text.TextUtils;

public class SystemMethod {

    /**
     * An amount in yuan with two decimals ("12.5" gives "12.50"); empty gives "0.00".
     */
    public static String formatAmunt(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return "0.00";
        }
        return String.format(java.util.Locale.US, "%.2f", Double.parseDouble(amount));
    }
}
