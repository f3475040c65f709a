package com.elrinex.mpos;

import android.app.Activity;
import android.util.Log;

import com.renvora.businessdeal.CustomProgressDialog;

/**
 * The progress circle shown while a request runs (one at a time).
 */
public class MyAsyncHttpResponseHandler {

    private static CustomProgressDialog progressDialog = null;

    /**
     * 显示进度条
     */
    public static void showProgress(Activity activity) {
        showProgress(null, activity);
    }

    public static void showProgress(String msg, Activity activity) {
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            progressDialog = new CustomProgressDialog(activity, msg);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            Log.e("MyAsyncHttpHandler", e.toString());
        }
    }

    /**
     * 关闭进度条
     */
    public static void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("MyAsyncHttpHandler", e.toString());
        }
    }
}
