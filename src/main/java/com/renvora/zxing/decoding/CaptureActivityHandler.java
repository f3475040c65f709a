package com.renvora.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.renvora.mpos.R;
import com.renvora.myDevice.activity.BaseScanningActivity;
import com.renvora.zxing.camera.CameraManager;

import java.util.Vector;

/**
 * Runs the scan loop of a scanning screen on the main thread: starts the preview, feeds preview
 * frames to the decode thread one at a time and hands a decoded code to
 * {@link BaseScanningActivity#handleDecode(Result, Bitmap)}. After a result no more frames are
 * decoded until {@link #restartPreviewAndDecode()} runs or the screen sends
 * {@code R.id.restart_preview}.
 */
public final class CaptureActivityHandler extends Handler {

    /** To the decode thread: decode the frame in obj (arg1 x arg2). */
    static final int DECODE = 1;
    /** To the decode thread: stop. */
    static final int QUIT = 2;
    /** From the decode thread: obj is the Result, the data holds the barcode picture. */
    static final int DECODE_SUCCEEDED = 3;
    /** From the decode thread: nothing found in the frame. */
    static final int DECODE_FAILED = 4;
    static final String BARCODE_BITMAP = "barcode_bitmap";

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final BaseScanningActivity activity;
    private final DecodeThread decodeThread;
    private State state;

    /**
     * The camera must be open already (CameraManager.openDriver).
     *
     * @param decodeFormats the formats to look for; null means QR, Data Matrix and the common 1D
     *                      formats
     * @param characterSet  the text encoding of the codes, or null to let the decoder guess
     */
    public CaptureActivityHandler(BaseScanningActivity activity, Vector<BarcodeFormat> decodeFormats,
                                  String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new DecodeThread(this, decodeFormats, characterSet);
        decodeThread.start();
        state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == DECODE_SUCCEEDED) {
            state = State.SUCCESS;
            Bundle bundle = message.getData();
            Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable(BARCODE_BITMAP);
            activity.handleDecode((Result) message.obj, barcode);
        } else if (message.what == DECODE_FAILED) {
            // Nothing in this frame: decode the next one.
            if (state == State.PREVIEW) {
                CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
            }
        }
    }

    /**
     * Stops the preview and the decode thread; results still queued are dropped.
     */
    public void quitSynchronously() {
        state = State.DONE;
        CameraManager.get().stopPreview();
        Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    /**
     * Starts decoding frames again after a result, and redraws the viewfinder.
     */
    public void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
            activity.drawViewfinder();
        }
    }
}
