// Stand-in for the NutNFC SDK's logger (com.nutnfc.framework.swiper.nfc.HPLog): the platform log.
package com.nutnfc.framework.swiper.nfc;

import android.util.Log;

public class HPLog {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
