package com.renvora.view.pwdkeyboard;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Line icons of the number keyboard, drawn in code: a down arrow (hide), a backspace key and a
 * close cross.
 */
class KeyIconDrawable extends Drawable {

    static final int ARROW_DOWN = 0;
    static final int BACKSPACE = 1;
    static final int CLOSE = 2;

    private final int type;
    private final int size;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    /**
     * @param size width and height in pixels
     */
    KeyIconDrawable(int type, int size, int color) {
        this.type = type;
        this.size = size;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(Math.max(2f, size / 12f));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float l = b.left + b.width() * 0.15f;
        float r = b.right - b.width() * 0.15f;
        float t = b.top + b.height() * 0.25f;
        float btm = b.bottom - b.height() * 0.25f;
        float cy = b.exactCenterY();
        path.rewind();
        if (type == ARROW_DOWN) {
            path.moveTo(l, t + b.height() * 0.1f);
            path.lineTo(b.exactCenterX(), btm - b.height() * 0.1f);
            path.lineTo(r, t + b.height() * 0.1f);
        } else if (type == BACKSPACE) {
            float tip = l + (r - l) * 0.3f;
            path.moveTo(l, cy);
            path.lineTo(tip, t);
            path.lineTo(r, t);
            path.lineTo(r, btm);
            path.lineTo(tip, btm);
            path.close();
            float cx = (tip + r) / 2f;
            float d = (btm - t) * 0.2f;
            path.moveTo(cx - d, cy - d);
            path.lineTo(cx + d, cy + d);
            path.moveTo(cx + d, cy - d);
            path.lineTo(cx - d, cy + d);
        } else {
            path.moveTo(l, b.top + b.height() * 0.15f);
            path.lineTo(r, b.bottom - b.height() * 0.15f);
            path.moveTo(r, b.top + b.height() * 0.15f);
            path.lineTo(l, b.bottom - b.height() * 0.15f);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
