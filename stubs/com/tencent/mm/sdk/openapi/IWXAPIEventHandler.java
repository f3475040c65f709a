// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, old package): the callbacks of the app's
// WeChat entry screens.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
