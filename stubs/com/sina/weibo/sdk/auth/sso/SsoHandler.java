// Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk.auth.sso): sign-in as it ends with no Weibo app
// on the device, answered at once through WbAuthListener.cancel; no screen is started.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {

    public SsoHandler(Activity activity) {
    }

    public void authorize(WbAuthListener listener) {
        listener.cancel();
    }

    /**
     * No sign-in screen is ever started, so there is no result to hand on.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
