// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, old package): base of the answers delivered
// to IWXAPIEventHandler.onResp. With no WeChat app on the device every answer carries
// ErrCode.ERR_USER_CANCEL.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;

    /**
     * Kind of the request this answers (same numbers as BaseReq.getType()).
     */
    public abstract int getType();
}
