package com.renvora.utils;

import android.os.Handler;
import android.os.Looper;

import com.renvora.base.BaseActivity;

/**
 * Guards against screen hijacking: shortly after one of the app's screens pauses, it checks that
 * the app is still in front; if not (home key, or another app laid over it), the user is told
 * that the app now runs in the background. Any of the app's own screens or services coming up
 * (onResume) cancels the pending check.
 */
public class Anti_hijackingUtils {

    private static final long CHECK_DELAY_MS = 500;
    private static Anti_hijackingUtils instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingCheck;

    public static synchronized Anti_hijackingUtils getinstance() {
        if (instance == null) {
            instance = new Anti_hijackingUtils();
        }
        return instance;
    }

    public void onResume() {
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
            pendingCheck = null;
        }
    }

    public void onPause(final BaseActivity activity) {
        onResume();
        pendingCheck = new Runnable() {
            @Override
            public void run() {
                pendingCheck = null;
                if (!activity.isAppOnForeground()) {
                    ToastUtils.showToast(activity.getApplicationContext(),
                            AppUtils.getAppName() + "已进入后台运行，请注意账户安全");
                }
            }
        };
        handler.postDelayed(pendingCheck, CHECK_DELAY_MS);
    }
}
