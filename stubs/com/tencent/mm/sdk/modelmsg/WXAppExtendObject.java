// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, old package): app data as message content.
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;
    public String filePath;
}
