/*
 * Receives the result of a third-party authorization and posts it on the default EventBus as a
 * ThirdLoginEvent. On completion it copies openid, expires_in and access_token into a new JSON
 * object under the keys id, expire_in and access_token. Errors and cancels are ignored.
 */
package com.renvora.thirdLogin;

import android.util.Log;

import com.elrinex.mpos.tools.AppLogger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class QQAuthListener implements IUiListener {
    @Override
    public void onComplete(Object o) {
        if (o == null) {
            return;
        }
        JSONObject authResult = (JSONObject) o;
        JSONObject send = new JSONObject();
        try {
            send.put("id", authResult.getString("openid"));
            send.put("expire_in", authResult.getString("expires_in"));
            send.put("access_token", authResult.getString("access_token"));
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        Log.e("===QQAuth===", "auth complete");
        // The event is posted even when a key is missing; the JSON then holds only the keys copied
        // before the failure.
        EventBus.getDefault().post(new ThirdLoginEvent(1, 0, send.toString()));
    }

    @Override
    public void onError(UiError uiError) {

    }

    @Override
    public void onCancel() {

    }

}
