package com.renvora.myDevice.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.google.zxing.Result;
import com.renvora.base.BaseActivity;

/**
 * Base of the camera scanning screens. CaptureActivityHandler drives the scan through these
 * hooks.
 */
public abstract class BaseScanningActivity extends BaseActivity {

    /**
     * The screen's CaptureActivityHandler, or null while the camera is closed.
     */
    public abstract Handler getHandler();

    /**
     * The overlay drawn above the preview.
     */
    public abstract View getViewfinderView();

    /**
     * Called when scanning starts again, to redraw the overlay.
     */
    public abstract void drawViewfinder();

    /**
     * A code was read.
     *
     * @param result  the decoded text and format
     * @param barcode a small grey picture of the scanned area
     */
    public abstract void handleDecode(Result result, Bitmap barcode);
}
