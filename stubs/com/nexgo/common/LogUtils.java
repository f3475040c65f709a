// Stand-in for the Nexgo SDK's logger (com.nexgo.common.LogUtils): writes to the platform log, each
// "{}" in the message taking the next argument; debug lines only when debugging is on.
package com.nexgo.common;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "Nexgo";
    private static volatile boolean debugEnable;

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static void debug(String message, Object... args) {
        if (debugEnable) {
            Log.d(TAG, format(message, args));
        }
    }

    public static void error(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    private static String format(String message, Object... args) {
        if (message == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int arg = 0;
        int at;
        while (args != null && arg < args.length && (at = message.indexOf("{}", from)) >= 0) {
            sb.append(message, from, at).append(args[arg++]);
            from = at + 2;
        }
        return sb.append(message.substring(from)).toString();
    }
}
