package com.elrinex.mpos;

import android.app.Activity;

import com.renvora.base.BaseApp;

/**
 * The progress circle shown while a request runs: the one BaseApp keeps.
 */
public class MyAsyncHttpResponseHandler {

    public static void showProgress(Activity activity) {
        BaseApp.showProgress(activity);
    }

    public static void showProgress(String msg, Activity activity) {
        BaseApp.showProgress(msg, activity);
    }

    public static void dismissProgress() {
        BaseApp.dismissProgress();
    }
}
