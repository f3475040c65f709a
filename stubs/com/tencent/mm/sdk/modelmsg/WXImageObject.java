// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, old package): an image as message content.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    private final byte[] imageData;
    private String imagePath;

    /**
     * Keeps the image as PNG bytes, so the caller may recycle the bitmap afterwards.
     */
    public WXImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        imageData = out.toByteArray();
    }

    public void setImagePath(String path) {
        imagePath = path;
    }
}
