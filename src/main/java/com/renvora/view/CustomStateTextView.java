package com.renvora.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One piece of a progress timeline: a dot (type 0) or a connecting line (type 1) in one colour.
 */
public class CustomStateTextView extends View {

    private static final int TYPE_DOT = 0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int type = TYPE_DOT;

    public CustomStateTextView(Context context) {
        super(context);
        paint.setColor(0xFFCCCCCC);
    }

    public CustomStateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFCCCCCC);
    }

    /**
     * @param type 0 for a dot filling the view's shorter side, 1 for a line filling the view
     */
    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (type == TYPE_DOT) {
            canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        } else {
            canvas.drawRect(0, 0, width, height, paint);
        }
    }
}
