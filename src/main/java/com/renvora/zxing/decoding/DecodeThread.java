/*
 * Runs a looper on its own thread and decodes, one message at a time, the frames the camera
 * manager posts to its handler, replying to the activity handler with success or failure. The
 * constructor fixes the reader hints. run then creates the reader and the handler and releases the
 * latch, so getHandler holds callers until the handler exists. A QUIT message ends the loop and
 * with it the thread.
 */
package com.renvora.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.renvora.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Background thread that decodes preview frames for a {@link CaptureActivityHandler}.
 */
final class DecodeThread extends Thread {

    private final CaptureActivityHandler activityHandler;
    /**
     * Filled once in the constructor before start, then read by run on the new thread;
     * Thread.start makes those writes visible there.
     */
    private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    /**
     * Counted down once in run after the handler is set, so a getHandler call that is not
     * interrupted sees the handler.
     */
    private final CountDownLatch handlerReady = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(CaptureActivityHandler activityHandler, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super("DecodeThread");
        this.activityHandler = activityHandler;
        // A null or empty list falls back to eleven formats: QR, Data Matrix and nine 1D ones.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<BarcodeFormat>();
            decodeFormats.add(BarcodeFormat.QR_CODE);
            decodeFormats.add(BarcodeFormat.DATA_MATRIX);
            decodeFormats.add(BarcodeFormat.CODE_128);
            decodeFormats.add(BarcodeFormat.CODE_39);
            decodeFormats.add(BarcodeFormat.CODE_93);
            decodeFormats.add(BarcodeFormat.EAN_13);
            decodeFormats.add(BarcodeFormat.EAN_8);
            decodeFormats.add(BarcodeFormat.UPC_A);
            decodeFormats.add(BarcodeFormat.UPC_E);
            decodeFormats.add(BarcodeFormat.ITF);
            decodeFormats.add(BarcodeFormat.CODABAR);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
    }

    /**
     * Waits until the thread's looper runs.
     */
    Handler getHandler() {
        try {
            // Blocks the caller, the main thread in CaptureActivityHandler, until run has created
            // the handler. If interrupted, the flag is restored and the returned handler may still
            // be null.
            handlerReady.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // One reader for the life of the thread, used only here. Its hints are set once, so
        // decodeWithState reuses them for every frame.
        final MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == CaptureActivityHandler.DECODE) {
                    decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
                } else if (message.what == CaptureActivityHandler.QUIT) {
                    // Ends Looper.loop in run, so the thread finishes; messages still queued
                    // behind QUIT are not handled.
                    Looper.myLooper().quit();
                }
            }
        };
        handlerReady.countDown();
        Looper.loop();
    }

    /**
     * Decodes the framing area of one frame and reports the outcome to the activity handler.
     */
    private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
        CameraManager manager = CameraManager.get();
        // With no manager or no framing area the source is null, and the frame is reported as
        // failed so the main handler asks for another.
        PlanarYUVLuminanceSource source = manager == null ? null : manager.buildLuminanceSource(data, width, height);
        Result result = null;
        if (source != null) {
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                // No code in this frame.
            } finally {
                // Clears the reader's state after each attempt, whether or not a code was found.
                reader.reset();
            }
        }
        if (result != null) {
            Message message = Message.obtain(activityHandler, CaptureActivityHandler.DECODE_SUCCEEDED, result);
            Bundle bundle = new Bundle();
            // The thumbnail comes from the same cropped source, with its width used as the stride,
            // and travels as a Parcelable in the message data.
            int[] pixels = source.renderThumbnail();
            bundle.putParcelable(CaptureActivityHandler.BARCODE_BITMAP, Bitmap.createBitmap(pixels, 0,
                    source.getThumbnailWidth(), source.getThumbnailWidth(), source.getThumbnailHeight(),
                    Bitmap.Config.ARGB_8888));
            message.setData(bundle);
            message.sendToTarget();
        } else {
            // A failure carries no data. CaptureActivityHandler then asks for the next frame only
            // while it is still previewing.
            Message.obtain(activityHandler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
        }
    }
}
