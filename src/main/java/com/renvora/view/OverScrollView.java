/*
 * Follows the finger with lastY across intercept and touch events. When the content already sits
 * at an edge and the drag pulls further past it, the single child is translated instead of
 * scrolled. On release or cancel, an animation returns the child to zero offset. All events still
 * reach the ScrollView, except moves that leave the content displaced.
 */
package com.renvora.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

/**
 * ScrollView with an elastic edge: pulled past its top or bottom, the content follows the finger
 * at half the distance and springs back when let go.
 */
public class OverScrollView extends ScrollView {

    private static final float DRAG_RATE = 0.5f;
    private static final long SPRING_BACK_MS = 300L;

    private float lastY;
    private boolean overScrolling;

    public OverScrollView(Context context) {
        super(context);
    }

    public OverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ScrollView may take over a gesture whose down event went to a child, so the baseline
        // must be recorded here for the first move to measure from.
        lastY = ev.getY();
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                // Stops a running spring-back, so a new drag starts from the current offset.
                content.animate().cancel();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getY() - lastY;
                lastY = ev.getY();
                float translation = content.getTranslationY();
                boolean atTop = !canScrollVertically(-1);
                boolean atBottom = !canScrollVertically(1);
                // Once displaced, the drag is followed in either direction, so the user can push
                // the content back towards its edge.
                if (overScrolling || (deltaY > 0 && atTop) || (deltaY < 0 && atBottom)) {
                    // Half the finger's travel: a 40 px move shifts the content 20 px.
                    float next = translation + deltaY * DRAG_RATE;
                    // The content may only be pulled away from the edge it is at.
                    if ((translation > 0 && next < 0) || (translation < 0 && next > 0)) {
                        next = 0;
                    }
                    // Reaching zero ends the pull, so normal scrolling resumes within the same
                    // gesture.
                    overScrolling = next != 0;
                    content.setTranslationY(next);
                    if (overScrolling) {
                        // Consumed so the ScrollView does not also scroll on this move.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The offset is checked too, so any displacement left over is animated away.
                if (overScrolling || content.getTranslationY() != 0) {
                    overScrolling = false;
                    content.animate().translationY(0).setDuration(SPRING_BACK_MS)
                            .setInterpolator(new DecelerateInterpolator()).start();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
