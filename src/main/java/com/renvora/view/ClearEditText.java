/*
 * Shows a clear icon in the field's right compound-drawable slot only while the field has focus
 * and holds text. Text and focus callbacks re-check that state after the superclass has handled
 * them. A touch released over the icon empties the text, and the text change then hides the icon
 * again through the same check.
 */
package com.renvora.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear button at its right end, shown while it has focus and holds text. A tap
 * on the button empties the text.
 */
public class ClearEditText extends EditText {

    /**
     * The one icon instance; whether it is shown is tested by identity against the right compound
     * slot, so it must stay the same object.
     */
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 18 dp in pixels, for example 36 px at density 2.0. Bounds are set here because
        // setCompoundDrawables draws with the drawable's own bounds.
        clearDrawable = new ClearDrawable((int) (18 * getResources().getDisplayMetrics().density));
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        updateClearIcon();
    }

    private void updateClearIcon() {
        // The EditText superclass constructor can trigger onTextChanged before init has run, while
        // the icon is still null.
        if (clearDrawable == null) {
            return;
        }
        boolean visible = hasFocus() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = visible ? clearDrawable : null;
        // Slot 2 is the right one (order: left, top, right, bottom); the identity check skips
        // redundant updates and keeps the other three slots as they were.
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a release is tested, and only while the icon is shown; every other event goes to
        // the normal EditText handling.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == clearDrawable) {
            int right = getWidth() - getPaddingRight();
            // The hit zone is the icon's width just inside the right padding, at any height: width
            // 300, padding 20 and icon 36 accept x from 244 to 280.
            if (event.getX() >= right - clearDrawable.getBounds().width() && event.getX() <= right) {
                setText("");
                // Consuming the release keeps the superclass from also handling it as a tap in the
                // text.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Grey disc with a white cross.
     */
    private static class ClearDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int size;

        ClearDrawable(int size) {
            this.size = size;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float radius = Math.min(b.width(), b.height()) / 2f;
            float cx = b.exactCenterX();
            float cy = b.exactCenterY();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFBBBBBB);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setColor(0xFFFFFFFF);
            paint.setStrokeWidth(radius / 5f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            float d = radius * 0.4f;
            canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
            canvas.drawLine(cx + d, cy - d, cx - d, cy + d, paint);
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
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
