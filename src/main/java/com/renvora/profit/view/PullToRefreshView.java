/*
 * Keeps the header's top margin as the one piece of position state for both pulls. The header
 * starts at minus its own height, which hides it. A pull down raises that margin, and a pull up
 * lowers it further, which shifts the content up and brings the footer into view.
 * onInterceptTouchEvent records where a touch went down, and on each move asks isRefreshViewScroll
 * whether the content sits at its matching edge. Once it does, pullState is set and the rest of
 * the gesture goes to onTouchEvent, which moves the margin and switches the hint text. A release
 * past the threshold sets the REFRESHING state and calls the listener, and touches are refused
 * until the matching complete method restores the margin and state.
 */
package com.renvora.profit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvora.mpos.R;

/**
 * Vertical container around one list or scroll view that refreshes when pulled down at the top
 * and loads more when pulled up at the bottom. A header above and a footer below the content
 * show the state; each ends with onHeaderRefreshComplete / onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    /**
     * headerState and footerState each move between PULL_TO_REFRESH and RELEASE_TO_REFRESH while
     * dragging across the threshold, then stay at REFRESHING until the matching complete method
     * resets them.
     */
    private static final int PULL_TO_REFRESH = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    /**
     * These are the values of pullState, which is 0 while no pull is in progress; they share
     * numbers with the state constants above but are kept in a different field.
     */
    private static final int PULL_UP = 1;
    private static final int PULL_DOWN = 2;
    /**
     * The margin moves by this fraction of finger travel, so a 100 px drag moves the header 40 px.
     */
    private static final float DRAG_RATE = 0.4f;

    private final int touchSlop;
    private final LinearLayout headerView;
    private final TextView headerText;
    private final TextView headerUpdateText;
    private final ProgressBar headerProgress;
    private final LinearLayout footerView;
    private final TextView footerText;
    private final ProgressBar footerProgress;
    /**
     * Measured with no constraints, and measured again when the last-update line is shown, because
     * that line makes the header taller.
     */
    private int headerHeight;
    private int footerHeight;
    private View contentView;
    private int headerState = PULL_TO_REFRESH;
    private int footerState = PULL_TO_REFRESH;
    private int pullState;
    private float lastY;
    private OnHeaderRefreshListener onHeaderRefreshListener;
    private OnFooterRefreshListener onFooterRefreshListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // A move shorter than this never starts a pull, so the small jitter of a tap still reaches
        // the content.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerView = createBar(context);
        headerProgress = (ProgressBar) headerView.getChildAt(0);
        LinearLayout headerTexts = new LinearLayout(context);
        headerTexts.setOrientation(VERTICAL);
        headerTexts.setGravity(Gravity.CENTER_HORIZONTAL);
        headerText = new TextView(context);
        headerText.setText(R.string.uiv_pull_to_refresh);
        headerUpdateText = new TextView(context);
        headerUpdateText.setTextSize(12);
        headerUpdateText.setVisibility(View.GONE);
        headerTexts.addView(headerText);
        headerTexts.addView(headerUpdateText);
        headerView.addView(headerTexts);

        footerView = createBar(context);
        footerProgress = (ProgressBar) footerView.getChildAt(0);
        footerText = new TextView(context);
        footerText.setText(R.string.uiv_pull_to_load);
        footerView.addView(footerText);

        headerHeight = measureHeight(headerView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        // A negative top margin equal to the height places the header just above the view's top
        // edge, out of sight.
        params.topMargin = -headerHeight;
        addView(headerView, params);
    }

    private static LinearLayout createBar(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        bar.setPadding(padding, padding, padding, padding);
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(View.GONE);
        progress.setPadding(0, 0, padding, 0);
        bar.addView(progress);
        return bar;
    }

    private static int measureHeight(View view) {
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated child after the header is the content; the footer goes below it.
        if (getChildCount() > 1) {
            contentView = getChildAt(1);
        }
        // The footer is measured and then added last, so it lies after the content and is only
        // seen when the header margin drops below -headerHeight.
        footerHeight = measureHeight(footerView);
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener onHeaderRefreshListener) {
        this.onHeaderRefreshListener = onHeaderRefreshListener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener onFooterRefreshListener) {
        this.onFooterRefreshListener = onFooterRefreshListener;
    }

    /**
     * Ends the refresh and hides the header.
     *
     * @param lastUpdated shown as the time of the last update, if not null
     */
    public void onHeaderRefreshComplete(String lastUpdated) {
        if (lastUpdated != null) {
            headerUpdateText.setText(getResources().getString(R.string.uiv_last_updated, lastUpdated));
            headerUpdateText.setVisibility(View.VISIBLE);
            // Remeasuring and writing the new height into the params keeps the hidden margin equal
            // to the header's real height, so no strip of it stays visible.
            headerHeight = measureHeight(headerView);
            headerView.getLayoutParams().height = headerHeight;
        }
        setHeaderTopMargin(-headerHeight);
        headerText.setText(R.string.uiv_pull_to_refresh);
        headerProgress.setVisibility(View.GONE);
        headerState = PULL_TO_REFRESH;
    }

    /**
     * Ends the loading of more and hides the footer.
     */
    public void onFooterRefreshComplete() {
        // A pull up works by making the header margin more negative, so putting it back at
        // -headerHeight slides the footer out of view again.
        setHeaderTopMargin(-headerHeight);
        footerText.setText(R.string.uiv_pull_to_load);
        footerProgress.setVisibility(View.GONE);
        footerState = PULL_TO_REFRESH;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        float y = e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN is only recorded and never intercepted, so the content keeps the
                // gesture until a move qualifies as a pull.
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is measured from the down point; once this returns true, the rest of
                // the gesture goes to onTouchEvent.
                return isRefreshViewScroll(y - lastY);
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While either end is refreshing, touches are refused, so a second pull cannot start
        // before the complete method is called.
        if (headerState == REFRESHING || footerState == REFRESHING) {
            return false;
        }
        float y = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float deltaY = y - lastY;
                // lastY moves with every event, so each step applies only the travel since the
                // previous move.
                lastY = y;
                if (pullState == PULL_DOWN) {
                    int top = changeHeaderTopMargin(deltaY);
                    // top >= 0 means the whole header is showing; with headerHeight 100 starting
                    // at -100, that needs 250 px of finger travel at the 0.4 rate.
                    if (top >= 0 && headerState != RELEASE_TO_REFRESH) {
                        headerText.setText(R.string.uiv_release_to_refresh);
                        headerState = RELEASE_TO_REFRESH;
                    } else if (top < 0 && headerState != PULL_TO_REFRESH) {
                        headerText.setText(R.string.uiv_pull_to_refresh);
                        headerState = PULL_TO_REFRESH;
                    }
                } else if (pullState == PULL_UP) {
                    int top = changeHeaderTopMargin(deltaY);
                    // The footer is fully shown once the margin reaches -(headerHeight +
                    // footerHeight); with a header of 100 and a footer of 80, that is -180 or
                    // lower.
                    if (Math.abs(top) >= headerHeight + footerHeight && footerState != RELEASE_TO_REFRESH) {
                        footerText.setText(R.string.uiv_release_to_load);
                        footerState = RELEASE_TO_REFRESH;
                    } else if (Math.abs(top) < headerHeight + footerHeight && footerState != PULL_TO_REFRESH) {
                        footerText.setText(R.string.uiv_pull_to_load);
                        footerState = PULL_TO_REFRESH;
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int top = getHeaderTopMargin();
                if (pullState == PULL_DOWN) {
                    // ACTION_CANCEL never starts a refresh, even past the threshold; the header
                    // springs back instead.
                    if (top >= 0 && event.getAction() == MotionEvent.ACTION_UP) {
                        headerRefreshing();
                    } else {
                        setHeaderTopMargin(-headerHeight);
                    }
                } else if (pullState == PULL_UP) {
                    if (Math.abs(top) >= headerHeight + footerHeight && event.getAction() == MotionEvent.ACTION_UP) {
                        footerRefreshing();
                    } else {
                        setHeaderTopMargin(-headerHeight);
                    }
                }
                // Clearing pullState means the next gesture must qualify again through
                // isRefreshViewScroll.
                pullState = 0;
                return true;
            default:
                return true;
        }
    }

    /**
     * Whether a move of deltaY pixels starts a pull: down at the top of the content, up at its
     * bottom, and only for a listener that will handle it.
     */
    private boolean isRefreshViewScroll(float deltaY) {
        if (headerState == REFRESHING || footerState == REFRESHING || contentView == null
                || Math.abs(deltaY) < touchSlop) {
            return false;
        }
        boolean atTop;
        boolean atBottom;
        if (contentView instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) contentView;
            View first = list.getChildAt(0);
            View last = list.getChildAt(list.getChildCount() - 1);
            // A list with no children counts as at the top; otherwise the first item must be
            // position 0 with its top not above the top padding, and an empty list is never at the
            // bottom.
            atTop = first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
            atBottom = last != null && list.getLastVisiblePosition() == list.getCount() - 1
                    && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
        } else if (contentView instanceof ScrollView) {
            View child = ((ScrollView) contentView).getChildAt(0);
            atTop = contentView.getScrollY() == 0;
            // A ScrollView is at the bottom when its child's height fits within the visible height
            // plus the current scroll.
            atBottom = child != null && child.getMeasuredHeight() <= contentView.getHeight() + contentView.getScrollY();
        } else {
            // Any other view is asked whether it can still scroll up (-1) or down (1).
            atTop = !contentView.canScrollVertically(-1);
            atBottom = !contentView.canScrollVertically(1);
        }
        // A positive delta is downward finger travel; a pull starts only when a listener is set
        // for that end.
        if (deltaY > 0 && atTop && onHeaderRefreshListener != null) {
            pullState = PULL_DOWN;
            return true;
        }
        if (deltaY < 0 && atBottom && onFooterRefreshListener != null) {
            pullState = PULL_UP;
            return true;
        }
        return false;
    }

    /**
     * Returns the new margin after truncation to int; for example a margin of -100 and deltaY of
     * 50 give -100 + 20 = -80.
     */
    private int changeHeaderTopMargin(float deltaY) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        float top = params.topMargin + deltaY * DRAG_RATE;
        // A pull only moves its own way: down never past the footer, up never past the header.
        if (pullState == PULL_UP && top > -headerHeight) {
            top = -headerHeight;
        } else if (pullState == PULL_DOWN && top < -headerHeight) {
            top = -headerHeight;
        }
        params.topMargin = (int) top;
        headerView.setLayoutParams(params);
        return params.topMargin;
    }

    private void headerRefreshing() {
        headerState = REFRESHING;
        // A margin of 0 keeps the whole header in view while the refresh runs.
        setHeaderTopMargin(0);
        headerText.setText(R.string.uiv_refreshing);
        headerProgress.setVisibility(View.VISIBLE);
        if (onHeaderRefreshListener != null) {
            onHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    private void footerRefreshing() {
        footerState = REFRESHING;
        // Holding the margin at -(headerHeight + footerHeight) keeps the footer in view while
        // loading.
        setHeaderTopMargin(-(headerHeight + footerHeight));
        footerText.setText(R.string.uiv_loading);
        footerProgress.setVisibility(View.VISIBLE);
        if (onFooterRefreshListener != null) {
            onFooterRefreshListener.onFooterRefresh(this);
        }
    }

    /**
     * setLayoutParams requests a new layout, so the margin change shows on screen.
     */
    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        params.topMargin = topMargin;
        headerView.setLayoutParams(params);
    }

    private int getHeaderTopMargin() {
        return ((LayoutParams) headerView.getLayoutParams()).topMargin;
    }
}
