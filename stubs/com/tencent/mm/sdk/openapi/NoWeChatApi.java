// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, old package): the API as it behaves with no
// WeChat app on the device. Nothing can be registered, the app is reported missing, and every
// request sent comes back cancelled (BaseResp.ErrCode.ERR_USER_CANCEL) through the app's own entry
// screen, as WeChat would answer: the activity of this package named "*.wxapi.WXPayEntryActivity"
// for a payment (type 5), "*.wxapi.WXEntryActivity" for anything else. That screen passes its
// intent to handleIntent, which calls its onResp.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

class NoWeChatApi implements IWXAPI {

    private static final int TYPE_PAY = 5;
    private static final String EXTRA_RESP_TYPE = "com.tencent.mm.sdk.openapi.resp_type";
    private static final String EXTRA_RESP_ERR_CODE = "com.tencent.mm.sdk.openapi.resp_err_code";

    private final Context mContext;

    NoWeChatApi(Context context) {
        mContext = context;
    }

    /**
     * There is no WeChat app to register with.
     */
    @Override
    public boolean registerApp(String appId) {
        return false;
    }

    @Override
    public void unregisterApp() {
    }

    /**
     * Calls handler.onResp when the intent carries an answer started by sendReq; returns false for
     * any other intent.
     */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_RESP_TYPE)) {
            return false;
        }
        final int type = intent.getIntExtra(EXTRA_RESP_TYPE, 0);
        BaseResp resp;
        if (type == 1) {
            resp = new SendAuth.Resp();
        } else {
            resp = new BaseResp() {
                @Override
                public int getType() {
                    return type;
                }
            };
        }
        resp.errCode = intent.getIntExtra(EXTRA_RESP_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
        handler.onResp(resp);
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return false;
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return false;
    }

    /**
     * Starts the request's answer, cancelled, on the app's entry screen and returns true; returns
     * false when the app has no such screen.
     */
    @Override
    public boolean sendReq(BaseReq req) {
        String suffix = req.getType() == TYPE_PAY ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
        String entry = findActivity(suffix);
        if (entry == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(mContext, entry);
        intent.putExtra(EXTRA_RESP_TYPE, req.getType());
        intent.putExtra(EXTRA_RESP_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
        return true;
    }

    /**
     * The class name of the app's activity whose name ends with suffix, or null.
     */
    private String findActivity(String suffix) {
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    if (activity.name.endsWith(suffix)) {
                        return activity.name;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return null;
    }
}
