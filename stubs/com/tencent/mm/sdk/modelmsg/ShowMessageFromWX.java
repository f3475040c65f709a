// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, old package): the request WeChat sends to
// show a message in the app. Without a WeChat app none ever arrives.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class ShowMessageFromWX {

    private ShowMessageFromWX() {
    }

    public static class Req extends BaseReq {
        public WXMediaMessage message;

        @Override
        public int getType() {
            return 4;
        }
    }
}
