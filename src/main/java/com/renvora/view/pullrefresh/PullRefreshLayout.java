package com.renvora.view.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-to-refresh container around one scrolling child (a list). When the child is scrolled to
 * its top, pulling down moves it down and shows a spinner above it; letting go after the spinner
 * is fully out starts a refresh ({@link OnRefreshListener#onRefresh()}), which lasts until
 * {@code setRefreshing(false)}.
 */
public class PullRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        /** The user pulled far enough to refresh, or autoRefresh() ran. */
        void onRefresh();

        /** The content moved; the argument is how far it is pulled down, in pixels. */
        void onSroll(int offset);
    }

    private static final float DRAG_RATE = 0.5f;
    private static final int REFRESH_HEIGHT_DP = 64;
    private static final long ANIMATION_MS = 250L;

    private final int touchSlop;
    private final int refreshHeight;
    private final SpinnerView spinner;
    private View target;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing = false;
    private boolean beingDragged = false;
    private float initialDownY;
    private int offset = 0;
    private ValueAnimator offsetAnimator;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = (int) (REFRESH_HEIGHT_DP * getResources().getDisplayMetrics().density);
        spinner = new SpinnerView(context);
        addView(spinner);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Shows (true) or ends (false) the refreshing state. Showing it does not call onRefresh.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        animateOffsetTo(refreshing ? refreshHeight : 0);
        spinner.invalidate();
    }

    /**
     * Shows the refreshing state and calls onRefresh, as if the user had pulled. It runs on the
     * next pass of the main loop, so a listener set right after this call is the one called.
     */
    public void autoRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!refreshing) {
                    setRefreshing(true);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                }
            }
        });
    }

    private View getTarget() {
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != spinner) {
                    target = getChildAt(i);
                    break;
                }
            }
        }
        return target;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        View child = getTarget();
        if (child != null) {
            child.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        spinner.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(refreshHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getTarget();
        if (child != null) {
            child.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        spinner.layout(0, 0, getMeasuredWidth(), refreshHeight);
        applyOffset();
    }

    private boolean canChildScrollUp() {
        View child = getTarget();
        return child != null && child.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialDownY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged && ev.getY() - initialDownY > touchSlop && !canChildScrollUp()) {
                    beingDragged = true;
                    initialDownY += touchSlop;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialDownY = ev.getY();
                beingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - initialDownY;
                if (!beingDragged && dy > touchSlop) {
                    beingDragged = true;
                    initialDownY += touchSlop;
                    dy -= touchSlop;
                }
                if (beingDragged) {
                    setOffset((int) Math.max(0, Math.min(dy * DRAG_RATE, refreshHeight * 2)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (offset >= refreshHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        setRefreshing(true);
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh();
                        }
                    } else {
                        animateOffsetTo(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void animateOffsetTo(int to) {
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }
        offsetAnimator = ValueAnimator.ofInt(offset, to);
        offsetAnimator.setDuration(ANIMATION_MS);
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        offsetAnimator.start();
    }

    private void setOffset(int offset) {
        if (this.offset == offset) {
            return;
        }
        this.offset = offset;
        applyOffset();
        if (onRefreshListener != null) {
            onRefreshListener.onSroll(offset);
        }
    }

    private void applyOffset() {
        View child = getTarget();
        if (child != null) {
            child.setTranslationY(offset);
        }
        spinner.setTranslationY(offset - refreshHeight);
        spinner.invalidate();
    }

    /**
     * The spinner above the content: an arc that grows while pulling and turns while refreshing.
     */
    private class SpinnerView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF arcBounds = new RectF();
        private float rotation = 0f;

        SpinnerView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
            paint.setColor(0xFF2D8CF0);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (offset <= 0) {
                return;
            }
            float radius = getHeight() * 0.2f;
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
            float sweep;
            if (refreshing) {
                sweep = 270f;
                rotation = (rotation + 10f) % 360f;
                postInvalidateDelayed(16L);
            } else {
                sweep = 300f * Math.min(1f, (float) offset / refreshHeight);
                rotation = offset;
            }
            canvas.drawArc(arcBounds, rotation - 90f, sweep, false, paint);
        }
    }
}
