/*
 * Shows short messages either inside an Activity through a reused CToast or, for any other
 * context, through one shared system Toast. Each path reuses its object and only swaps the text,
 * so rapid calls replace the message on screen instead of stacking new ones.
 */
package com.renvora.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.renvora.view.CToast;

public class ToastUtils {
    private static String tag = "ToastUtils";
    public static Toast toast = null;
    public static CToast appMsg = null;
    /**
     * Bound to the looper of the thread that first loads this class.
     */
    public static Handler handler = new Handler();
    public static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (toast != null) {
                toast.cancel();
            }
        }
    };

    public static void showToast(Context context, String msg) {
        if (context == null)
            return;
        if (msg == null || msg.trim().equals(""))
            return;
        if (context instanceof Activity) {
            // A CToast is tied to one Activity, so a new one is made when the caller is a
            // different Activity or the old one has been collected.
            if (appMsg != null
                    && context == appMsg.getActivity()) {
                appMsg.setText(msg);
            } else {
                appMsg = CToast.makeText((Activity) context, msg);
            }
            appMsg.show();
        } else {
            showToastApplication(context, msg);
        }
    }

    /**
     * Toast只需传递Application的context
     *
     * @param context 上下文
     * @param msg 提示内容
     */
    public static void showToastApplication(Context context, String msg) {
        if (context == null)
            return;
        if (msg == null)
            return;
        // Dropping the pending cancel and posting a new one 2000 ms later keeps the toast up for
        // two seconds after the latest call.
        handler.removeCallbacks(runnable);
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        } else {
            toast.setText(msg);
        }
        toast.show();
        handler.postDelayed(runnable, 2000L);
    }

    /**
     * @param context 上下文
     * @param resId 提示内容的字符串资源id
     */
    public static void showToast(Context context, int resId) {
        if (context != null)
            showToast(context, context.getString(resId));
    }
}
