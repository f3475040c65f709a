// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, old package): a web page link as message
// content.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;

    public WXWebpageObject() {
    }
}
