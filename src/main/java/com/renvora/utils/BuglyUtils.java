package com.renvora.utils;

import android.app.Application;

import com.elrinex.mpos.tools.AppLogger;

/**
 * Crash reporting set-up. No outside reporting service is linked into this build, so nothing
 * leaves the app: init only notes in the local log that crashes are not reported.
 */
public class BuglyUtils {

    public static void init(Application application) {
        AppLogger.d("BuglyUtils", "crash reporting: none, crashes stay in the local log");
    }
}
