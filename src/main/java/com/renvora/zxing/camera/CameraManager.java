package com.renvora.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Holds the back camera for the scanning screens: opens it on the preview surface, runs the
 * preview and auto focus, hands single preview frames to the decoder and switches the torch.
 * One instance per process, made by {@link #init(Context)} and reached through {@link #get()}.
 */
public final class CameraManager {

    /** Delay between two auto focus runs while the preview is on. */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;
    /** Larger previews only cost decoding time. */
    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;

    private static CameraManager cameraManager;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final FramePreviewCallback previewCallback = new FramePreviewCallback();
    private Camera camera;
    private boolean previewing;
    private boolean useAutoFocus;
    /** Preview size as the camera delivers it (landscape sensor order). */
    private Point cameraResolution;
    /** Size of the preview surface on screen. */
    private Point surfaceResolution;
    /** The decoded area in preview pixels, in the orientation the decoder sees the frame. */
    private Rect framingRectInPreview;

    /**
     * Must be called before {@link #get()}. A new manager replaces the old one unless the old one
     * still holds an open camera.
     */
    public static void init(Context context) {
        if (cameraManager == null || cameraManager.camera == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * The scanning frame for a view or surface of the given size: a centred square of three
     * quarters of the shorter side. The viewfinder draws it and the decoder reads only this part.
     */
    public static Rect framingRect(int width, int height) {
        int side = Math.min(width, height) * 3 / 4;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /**
     * Opens the camera (once) and shows its preview on the holder's surface.
     *
     * @throws IOException when there is no camera or the surface cannot take the preview
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
        }
        camera.setPreviewDisplay(holder);
        configure(holder);
    }

    /**
     * Stops the preview and releases the camera.
     */
    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
            framingRectInPreview = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
            autoFocusTask.run();
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            mainHandler.removeCallbacks(autoFocusTask);
            if (useAutoFocus) {
                try {
                    camera.cancelAutoFocus();
                } catch (RuntimeException e) {
                    // The camera may already be busy shutting down.
                }
            }
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewCallback.setHandler(null, 0);
            previewing = false;
        }
    }

    /**
     * Asks for the next preview frame. It arrives at the handler as a message with the given
     * what, the frame bytes (NV21) as obj and the preview width and height as arg1 and arg2.
     */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewCallback.setHandler(handler, message);
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * Torch on, where the camera has one.
     */
    public void openLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /**
     * Torch off.
     */
    public void closeLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /**
     * Builds the luminance source of the framing area from a preview frame. In portrait the frame
     * is turned a quarter clockwise first, so that it is upright like the screen (1D barcodes are
     * only read across).
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = framingRectInPreview;
        if (rect == null) {
            return null;
        }
        if (isPortrait()) {
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            data = rotated;
            int tmp = width;
            width = height;
            height = tmp;
        }
        int left = Math.max(0, Math.min(rect.left, width - 1));
        int top = Math.max(0, Math.min(rect.top, height - 1));
        int right = Math.min(width, Math.max(rect.right, left + 1));
        int bottom = Math.min(height, Math.max(rect.bottom, top + 1));
        return new PlanarYUVLuminanceSource(data, width, height, left, top,
                right - left, bottom - top, false);
    }

    private boolean isPortrait() {
        return surfaceResolution != null && surfaceResolution.y > surfaceResolution.x;
    }

    /**
     * Chooses the preview size closest in shape to the surface, the focus mode and the display
     * orientation, and works out the framing area in preview pixels.
     */
    private void configure(SurfaceHolder holder) {
        Rect frame = holder == null ? null : holder.getSurfaceFrame();
        if (frame != null && !frame.isEmpty()) {
            surfaceResolution = new Point(frame.width(), frame.height());
        } else {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            surfaceResolution = size;
        }
        boolean portrait = isPortrait();
        float surfaceRatio = (float) Math.max(surfaceResolution.x, surfaceResolution.y)
                / Math.max(1, Math.min(surfaceResolution.x, surfaceResolution.y));

        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            Camera.Size best = null;
            float bestDiff = 0f;
            for (Camera.Size size : sizes) {
                if (size.width * size.height > MAX_PREVIEW_PIXELS) {
                    continue;
                }
                float diff = Math.abs((float) Math.max(size.width, size.height)
                        / Math.min(size.width, size.height) - surfaceRatio);
                boolean better;
                if (best == null) {
                    better = true;
                } else if (Math.abs(diff - bestDiff) <= 0.01f) {
                    better = size.width * size.height > best.width * best.height;
                } else {
                    better = diff < bestDiff;
                }
                if (better) {
                    best = size;
                    bestDiff = diff;
                }
            }
            if (best != null) {
                parameters.setPreviewSize(best.width, best.height);
            }
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        useAutoFocus = focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
        if (useAutoFocus) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(parameters);
        camera.setDisplayOrientation(portrait ? 90 : 0);

        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        cameraResolution = new Point(previewSize.width, previewSize.height);
        int previewWidth = portrait ? cameraResolution.y : cameraResolution.x;
        int previewHeight = portrait ? cameraResolution.x : cameraResolution.y;
        Rect rect = framingRect(surfaceResolution.x, surfaceResolution.y);
        framingRectInPreview = new Rect(rect.left * previewWidth / surfaceResolution.x,
                rect.top * previewHeight / surfaceResolution.y,
                rect.right * previewWidth / surfaceResolution.x,
                rect.bottom * previewHeight / surfaceResolution.y);
    }

    private final Runnable autoFocusTask = new Runnable() {
        @Override
        public void run() {
            if (camera != null && previewing && useAutoFocus) {
                try {
                    camera.autoFocus(autoFocusCallback);
                } catch (RuntimeException e) {
                    // Try again at the next interval.
                    mainHandler.postDelayed(autoFocusTask, AUTO_FOCUS_INTERVAL_MS);
                }
            }
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            mainHandler.removeCallbacks(autoFocusTask);
            mainHandler.postDelayed(autoFocusTask, AUTO_FOCUS_INTERVAL_MS);
        }
    };

    /**
     * Passes one frame on to the handler that asked for it.
     */
    private final class FramePreviewCallback implements Camera.PreviewCallback {
        private Handler handler;
        private int message;

        synchronized void setHandler(Handler handler, int message) {
            this.handler = handler;
            this.message = message;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Handler target;
            int what;
            synchronized (this) {
                target = handler;
                what = message;
                handler = null;
            }
            Point resolution = cameraResolution;
            if (target != null && resolution != null && data != null) {
                target.obtainMessage(what, resolution.x, resolution.y, data).sendToTarget();
            }
        }
    }
}
