// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, old package): the request to pay a prepay
// order created by the app's server. With no WeChat app it comes back cancelled on the app's
// payment entry screen (see NoWeChatApi).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    @Override
    public int getType() {
        return 5;
    }
}
