package com.renvora.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewParent;

import com.renvora.bean.LuckyGiftBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Lucky wheel: one sector per gift (name and picture), drawn on its own thread. luckyStart spins
 * it; luckyEnd makes it slow down and stop with the chosen gift under the pointer at the top.
 */
public class LuckyPanView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private static final int[] SECTOR_COLORS = {0xFFFFC300, 0xFFF17E01};
    /** Spinning speed, degrees per second. */
    private static final float SPIN_SPEED = 720f;
    /** Time from luckyEnd until the wheel stands still. */
    private static final long STOP_DURATION_MS = 2500L;
    private static final long FRAME_MS = 20L;

    private final List<LuckyGiftBean> gifts = new ArrayList<LuckyGiftBean>();
    private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF range = new RectF();
    private final Path textPath = new Path();
    private Thread drawThread;
    private volatile boolean running;
    /** Filled behind the wheel: the surface lies under the window, so it cannot be see-through. */
    private int backgroundColor = 0xFFFFFFFF;

    /** Current rotation of the wheel in degrees. */
    private float startAngle = 0f;
    private boolean spinning = false;
    private boolean shouldEnd = false;
    private int targetIndex;
    /** While stopping: the angle the wheel stops at, where it was, and when stopping began. */
    private float stopFrom;
    private float stopTo;
    private long stopStartTime;
    private long lastFrameTime;

    public LuckyPanView(Context context, List<LuckyGiftBean> gifts) {
        super(context);
        if (gifts != null) {
            this.gifts.addAll(gifts);
        }
        init();
    }

    public LuckyPanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getHolder().addCallback(this);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(side, side);
    }

    /**
     * Starts spinning; the wheel will stop on the gift at the given index after luckyEnd.
     */
    public synchronized void luckyStart(int index) {
        targetIndex = gifts.isEmpty() ? 0 : Math.max(0, Math.min(index, gifts.size() - 1));
        spinning = true;
        shouldEnd = false;
        lastFrameTime = System.currentTimeMillis();
    }

    /**
     * Makes the spinning wheel slow down and stop on the chosen gift.
     */
    public synchronized void luckyEnd() {
        if (!spinning || shouldEnd) {
            return;
        }
        float sweep = gifts.isEmpty() ? 360f : 360f / gifts.size();
        // The pointer is at the top (270 degrees); the gift's sector centre must end there.
        float wanted = 270f - (targetIndex + 0.5f) * sweep;
        float current = normalize(startAngle);
        float distance = normalize(wanted - current) + 360f * 2;
        stopFrom = startAngle;
        stopTo = startAngle + distance;
        stopStartTime = System.currentTimeMillis();
        shouldEnd = true;
    }

    /**
     * Whether the wheel is turning (started and not yet stopped).
     */
    public synchronized boolean isStart() {
        return spinning;
    }

    /**
     * Whether the wheel is slowing down towards its stop.
     */
    public synchronized boolean isShouldEnd() {
        return shouldEnd;
    }

    private static float normalize(float angle) {
        float a = angle % 360f;
        return a < 0 ? a + 360f : a;
    }

    private synchronized void advance() {
        long now = System.currentTimeMillis();
        if (shouldEnd) {
            float t = Math.min(1f, (float) (now - stopStartTime) / STOP_DURATION_MS);
            // Ease out: full speed at first, none at the end.
            float eased = 1f - (1f - t) * (1f - t);
            startAngle = stopFrom + (stopTo - stopFrom) * eased;
            if (t >= 1f) {
                startAngle = normalize(stopTo);
                spinning = false;
                shouldEnd = false;
            }
        } else if (spinning) {
            startAngle = normalize(startAngle + SPIN_SPEED * (now - lastFrameTime) / 1000f);
        }
        lastFrameTime = now;
    }

    @Override
    public void run() {
        while (running) {
            long frameStart = System.currentTimeMillis();
            advance();
            drawFrame();
            long rest = FRAME_MS - (System.currentTimeMillis() - frameStart);
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void drawFrame() {
        Canvas canvas = null;
        try {
            canvas = getHolder().lockCanvas();
            if (canvas != null) {
                drawWheel(canvas);
            }
        } finally {
            if (canvas != null) {
                getHolder().unlockCanvasAndPost(canvas);
            }
        }
    }

    private void drawWheel(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        int size = Math.min(getWidth(), getHeight());
        float padding = size * 0.05f;
        range.set(padding, padding, size - padding, size - padding);
        float radius = range.width() / 2f;
        int count = Math.max(1, gifts.size());
        float sweep = 360f / count;
        float angle;
        synchronized (this) {
            angle = startAngle;
        }
        for (int i = 0; i < count; i++) {
            sectorPaint.setColor(SECTOR_COLORS[i % SECTOR_COLORS.length]);
            canvas.drawArc(range, angle, sweep, true, sectorPaint);
            if (i < gifts.size()) {
                LuckyGiftBean gift = gifts.get(i);
                String name = gift.getGiftName() == null ? "" : gift.getGiftName();
                textPath.rewind();
                textPath.addArc(range, angle, sweep);
                float textWidth = textPaint.measureText(name);
                float arcLength = (float) (Math.PI * range.width() * sweep / 360f);
                canvas.drawTextOnPath(name, textPath, (arcLength - textWidth) / 2f, radius / 6f, textPaint);
                Bitmap bitmap = gift.getGiftBitmap();
                if (bitmap != null) {
                    float imageSize = radius / 4f;
                    double middle = Math.toRadians(angle + sweep / 2f);
                    float x = (float) (range.centerX() + radius / 2f * Math.cos(middle));
                    float y = (float) (range.centerY() + radius / 2f * Math.sin(middle));
                    canvas.drawBitmap(bitmap, null, new RectF(x - imageSize / 2f, y - imageSize / 2f,
                            x + imageSize / 2f, y + imageSize / 2f), null);
                }
            }
            angle += sweep;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The colour of the first parent with an opaque plain background, so the corners match.
        for (ViewParent parent = getParent(); parent instanceof View; parent = parent.getParent()) {
            Drawable background = ((View) parent).getBackground();
            if (background instanceof ColorDrawable && ((ColorDrawable) background).getAlpha() == 255) {
                backgroundColor = ((ColorDrawable) background).getColor();
                break;
            }
        }
        running = true;
        drawThread = new Thread(this, "LuckyPanView");
        drawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
        if (drawThread != null) {
            drawThread.interrupt();
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            drawThread = null;
        }
    }
}
