// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, old package): the sign-in request and its
// answer.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    static final int TYPE = 1;

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        /**
         * Sign-in code; only set when errCode is ERR_OK, which this stand-in never answers.
         */
        public String code;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
