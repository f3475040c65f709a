// Stand-in for the QQ Connect open SDK (com.tencent.tauth): sign-in and share as they end with no QQ
// app on the device. Both are answered at once through IUiListener.onCancel; no screen is started.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Ends as a cancelled sign-in. Returns -1: no sign-in screen was started.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onCancel();
        return -1;
    }

    /**
     * No screen of this stand-in ever returns a result, so none is handled here: returns false
     * and leaves the listener alone.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /**
     * Ends as a cancelled share.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onCancel();
    }
}
