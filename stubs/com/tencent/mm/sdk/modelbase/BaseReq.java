// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, old package): base of the requests the app
// hands to IWXAPI.sendReq and receives in IWXAPIEventHandler.onReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /**
     * Caller's id for this request.
     */
    public String transaction;

    /**
     * Kind of request: 1 sign-in, 2 message to send, 4 message to show, 5 payment.
     */
    public abstract int getType();
}
