package com.renvora.bean;

import android.graphics.Bitmap;

/**
 * One prize of the lucky wheel, filled from GIFTNAME, GIFTVALUE and IMG of the lottery reply.
 * The bitmap is the IMG picture after it was saved to and read back from the local file.
 */
public class LuckyGiftBean {

    private String giftName;
    private String giftValue;
    private String giftPic;
    private Bitmap giftBitmap;

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setGiftValue(String giftValue) {
        this.giftValue = giftValue;
    }

    public void setGiftPic(String giftPic) {
        this.giftPic = giftPic;
    }

    /**
     * Drawn on the wheel by LuckyPanView.
     */
    public Bitmap getGiftBitmap() {
        return giftBitmap;
    }

    public void setGiftBitmap(Bitmap giftBitmap) {
        this.giftBitmap = giftBitmap;
    }
}
