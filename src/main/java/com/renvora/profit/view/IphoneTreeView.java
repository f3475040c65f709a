package com.renvora.profit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose group row stays pinned at the top while that group's children scroll
 * under it, and is pushed up by the next group's row. The adapter decides per position (see
 * {@link IphoneTreeHeaderAdapter}); the pinned row is the adapter's own group view. Tapping the
 * pinned row acts like tapping the group row.
 */
public class IphoneTreeView extends ExpandableListView implements AbsListView.OnScrollListener {

    /** Header states returned by getTreeHeaderState. */
    private static final int TREE_HEADER_GONE = 0;
    private static final int TREE_HEADER_PUSHED_UP = 2;

    public interface IphoneTreeHeaderAdapter {
        /**
         * How the pinned header looks with this position at the top: 0 hidden, 1 shown, 2 shown
         * and pushed up by the next group (the last child of its group).
         *
         * @param childPosition -1 for the group row itself
         */
        int getTreeHeaderState(int groupPosition, int childPosition);

        /**
         * Lets the adapter fill the pinned header for a group.
         *
         * @param alpha 255, less while the header is pushed up
         */
        void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

        /**
         * The pinned header was tapped and its group expanded (status 1) or collapsed (0).
         */
        void onHeadViewClick(int groupPosition, int status);

        /**
         * The status last passed to onHeadViewClick for the group, 0 if none.
         */
        int getHeadViewClickStatus(int groupPosition);
    }

    private IphoneTreeHeaderAdapter headerAdapter;
    private ExpandableListAdapter listAdapter;
    private OnGroupClickListener onGroupClickListener;
    private View headerView;
    private int headerGroup = -1;
    private boolean headerVisible;
    private boolean headerTouched;

    public IphoneTreeView(Context context) {
        this(context, null);
    }

    public IphoneTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        listAdapter = adapter;
        headerAdapter = adapter instanceof IphoneTreeHeaderAdapter ? (IphoneTreeHeaderAdapter) adapter : null;
        headerView = null;
        headerGroup = -1;
    }

    @Override
    public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener) {
        super.setOnGroupClickListener(onGroupClickListener);
        this.onGroupClickListener = onGroupClickListener;
    }

    /**
     * Expands every group.
     */
    public void expandGroup() {
        if (listAdapter == null) {
            return;
        }
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            expandGroup(i);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        configureHeaderView();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        configureHeaderView();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Positions (or hides) the pinned header for the row now at the top.
     */
    private void configureHeaderView() {
        headerVisible = false;
        if (headerAdapter == null || listAdapter == null || listAdapter.getGroupCount() == 0 || getChildCount() == 0) {
            return;
        }
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
            return;
        }
        int group = getPackedPositionGroup(packed);
        int child = getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD ? getPackedPositionChild(packed) : -1;
        int state = headerAdapter.getTreeHeaderState(group, child);
        if (state == TREE_HEADER_GONE) {
            return;
        }
        if (headerView == null || group != headerGroup) {
            headerView = listAdapter.getGroupView(group, true, headerView, this);
            headerGroup = group;
            headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        int height = headerView.getMeasuredHeight();
        int top = 0;
        int alpha = 255;
        if (state == TREE_HEADER_PUSHED_UP) {
            int bottom = getChildAt(0).getBottom();
            if (bottom < height) {
                top = bottom - height;
                alpha = 255 * (height + top) / Math.max(1, height);
            }
        }
        headerAdapter.configureTreeHeader(headerView, group, child, alpha);
        headerView.layout(0, top, getWidth(), top + height);
        headerVisible = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible && headerView != null) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            headerTouched = isOnHeader(ev);
        }
        return headerTouched || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (headerTouched) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_UP) {
                headerTouched = false;
                if (isOnHeader(ev)) {
                    onHeaderClick();
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                headerTouched = false;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnHeader(MotionEvent ev) {
        return headerVisible && headerView != null && ev.getY() >= headerView.getTop() && ev.getY() <= headerView.getBottom();
    }

    private void onHeaderClick() {
        int group = headerGroup;
        if (group < 0 || (onGroupClickListener != null
                && onGroupClickListener.onGroupClick(this, headerView, group, listAdapter.getGroupId(group)))) {
            return;
        }
        if (isGroupExpanded(group)) {
            collapseGroup(group);
            headerAdapter.onHeadViewClick(group, 0);
        } else {
            expandGroup(group);
            headerAdapter.onHeadViewClick(group, 1);
        }
        setSelectedGroup(group);
    }
}
