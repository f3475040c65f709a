package com.renvora.base.swipeback;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;

/**
 * Swipe-back gesture for one window: a drag that starts at the left edge moves the screen's
 * content to the right; let go past a third of the width, the screen closes, otherwise it slides
 * back. Screens with nothing below them (the first screen of the app) are not swiped.
 */
public class SwipeWindowHelper {

    private static final int EDGE_DP = 20;
    private static final long ANIM_MS = 200;

    private final Window window;
    private final int edgeSize;
    private final int touchSlop;
    private boolean edgeTouched;
    private boolean swiping;
    private float downX;
    private float downY;

    public SwipeWindowHelper(Window window) {
        this.window = window;
        edgeSize = (int) (EDGE_DP * window.getContext().getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(window.getContext()).getScaledTouchSlop();
    }

    /**
     * Returns true while the event belongs to a swipe, so it is not dispatched to the views.
     */
    public boolean processTouchEvent(MotionEvent ev) {
        if (!(window.getContext() instanceof Activity)) {
            return false;
        }
        final Activity activity = (Activity) window.getContext();
        View content = window.findViewById(android.R.id.content);
        if (content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                edgeTouched = downX <= edgeSize && ActivityLifecycleHelper.getPreviousActivity(activity) != null;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!edgeTouched) {
                    return false;
                }
                float dx = ev.getX() - downX;
                if (!swiping) {
                    if (dx <= touchSlop || dx <= Math.abs(ev.getY() - downY)) {
                        return false;
                    }
                    swiping = true;
                    // The views already saw the down event; they are told the gesture is theirs no more.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    window.superDispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                content.setTranslationX(Math.max(0, dx));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                edgeTouched = false;
                if (!swiping) {
                    return false;
                }
                swiping = false;
                int width = content.getWidth();
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && content.getTranslationX() > width / 3f) {
                    content.animate().translationX(width).setDuration(ANIM_MS).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        }
                    }).start();
                } else {
                    content.animate().translationX(0).setDuration(ANIM_MS).start();
                }
                return true;
            default:
                return swiping;
        }
    }
}
