package com.elrinex.mpos.tools;

import android.util.Log;

/**
 * The app's logger: writes to the Android log. The one-argument forms use the default tag.
 */
public class AppLogger {

    private static final String TAG = "mpos";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
