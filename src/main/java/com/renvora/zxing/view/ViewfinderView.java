package com.renvora.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.renvora.mpos.R;
import com.renvora.zxing.camera.CameraManager;

/**
 * Overlay above the camera preview: darkens everything outside the scanning frame, marks the
 * frame's corners, moves a scan line through it and shows a hint below it. The frame is the one
 * the decoder reads ({@link CameraManager#framingRect(int, int)} of this view's size, the view
 * covering the preview).
 */
public class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 20L;
    private static final int MASK_COLOR = 0x99000000;
    private static final int SCAN_LINE_STEP_DP = 3;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Colour of the corners and the scan line. */
    protected int frameColor = 0xFF2D8CF0;
    /** Text under the frame; null for none. */
    protected String hint;
    private final float density;
    private int scanLineTop = -1;
    private boolean stopDraw;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        hint = context.getString(R.string.uiv_scan_hint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        Rect frame = CameraManager.framingRect(width, height);
        if (frame.isEmpty()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        // Corner marks, 4 dp thick and 20 dp long.
        paint.setColor(frameColor);
        float thick = 4 * density;
        float length = 20 * density;
        canvas.drawRect(frame.left, frame.top, frame.left + length, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + length, paint);
        canvas.drawRect(frame.right - length, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + length, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + length, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - length, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - length, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - length, frame.right, frame.bottom, paint);

        if (hint != null) {
            paint.setColor(0xFFFFFFFF);
            paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(hint, width / 2f, frame.bottom + 30 * density, paint);
        }

        if (!stopDraw) {
            if (scanLineTop < frame.top || scanLineTop > frame.bottom - thick) {
                scanLineTop = frame.top;
            }
            paint.setColor(frameColor);
            canvas.drawRect(frame.left + thick, scanLineTop, frame.right - thick, scanLineTop + density * 2, paint);
            scanLineTop += (int) (SCAN_LINE_STEP_DP * density);
            postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    /**
     * Shows the moving scan line again (scanning restarted).
     */
    public void drawViewfinder() {
        stopDraw = false;
        invalidate();
    }

    /**
     * Stops the scan line, after a code was read.
     */
    public void setStopDraw() {
        stopDraw = true;
        invalidate();
    }
}
