// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, old package): a message to share, with its
// title, description, thumbnail and one media object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /**
     * The content of a message: a web page, an image or app data.
     */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
