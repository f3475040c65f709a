// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, old package): hands out the API object. The
// device is taken to have no WeChat app, see NoWeChatApi.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new NoWeChatApi(context);
    }
}
