// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): a layout around one content
// view that refreshes on a pull down at the top and loads more on a pull up at the end, showing the
// header/footer made by the default creators, until the caller says the work is finished.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    private final View mHeader;
    private final View mFooter;
    private final int mTouchSlop;
    private int[] mPrimaryColors;
    private RefreshState mState = RefreshState.None;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mNoMoreData;
    /** Distance the content is dragged: positive while pulling down, negative while pulling up. */
    private int mDragOffset;
    private float mDownY;
    private boolean mDragging;
    private boolean mPullingDown;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        RefreshHeader header = sHeaderCreator != null
                ? sHeaderCreator.createRefreshHeader(context, this) : new ClassicsHeader(context);
        RefreshFooter footer = sFooterCreator != null
                ? sFooterCreator.createRefreshFooter(context, this) : new ClassicsFooter(context);
        mHeader = (View) header;
        mFooter = (View) footer;
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        applyColors();
        setState(RefreshState.None);
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    @Override
    public RefreshLayout setPrimaryColorsId(int... primaryColorId) {
        int[] colors = new int[primaryColorId.length];
        for (int i = 0; i < primaryColorId.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), primaryColorId[i]);
        }
        mPrimaryColors = colors;
        applyColors();
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    /**
     * Setting a load-more listener is what enables pulling up.
     */
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    /**
     * Starts a refresh as if the user had pulled down, unless something is already running.
     */
    public boolean autoRefresh() {
        if (mState != RefreshState.None) {
            return false;
        }
        // This stub jumps straight to Refreshing. The library's autoRefresh animates the header
        // open before it calls the listener.
        startRefresh();
        return true;
    }

    /**
     * In this stub, finishRefresh drops straight to None and snaps the content back. The library's
     * finishRefresh first shows a finished state and then animates the header closed.
     */
    public SmartRefreshLayout finishRefresh() {
        if (mState == RefreshState.Refreshing) {
            mDragOffset = 0;
            setState(RefreshState.None);
            requestLayout();
        }
        return this;
    }

    /**
     * In this stub, finishLoadMore drops straight to None and snaps the content back. The
     * library's finishLoadMore first shows a finished state and then animates the footer closed.
     */
    public SmartRefreshLayout finishLoadMore() {
        if (mState == RefreshState.Loading) {
            mDragOffset = 0;
            setState(RefreshState.None);
            requestLayout();
        }
        return this;
    }

    /**
     * Ends the load-more and marks the end of the data: later pulls up show the footer but load nothing.
     */
    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        return setNoMoreData(true);
    }

    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        setState(mState);
        return this;
    }

    public RefreshState getState() {
        return mState;
    }

    private void startRefresh() {
        mDragOffset = 0;
        setState(RefreshState.Refreshing);
        requestLayout();
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        mDragOffset = 0;
        setState(RefreshState.Loading);
        requestLayout();
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
    }

    private void setState(RefreshState state) {
        mState = state;
        // Only the classic header and footer are told of state changes here. The library passes
        // every state change to any header or footer through their interfaces.
        if (mHeader instanceof ClassicsHeader) {
            ((ClassicsHeader) mHeader).onStateChanged(state);
        }
        if (mFooter instanceof ClassicsFooter) {
            ((ClassicsFooter) mFooter).onStateChanged(state, mNoMoreData);
        }
    }

    private void applyColors() {
        if (mPrimaryColors == null) {
            return;
        }
        // Colours reach only the classic header and footer in this stub. The library hands primary
        // colours to any header or footer.
        if (mHeader instanceof ClassicsHeader) {
            ((ClassicsHeader) mHeader).setPrimaryColors(mPrimaryColors);
        }
        if (mFooter instanceof ClassicsFooter) {
            ((ClassicsFooter) mFooter).setPrimaryColors(mPrimaryColors);
        }
    }

    /** The content is the child the layout file puts inside, i.e. any child but header and footer. */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader && child != mFooter) {
                return child;
            }
        }
        return null;
    }

    private int currentOffset() {
        if (mState == RefreshState.Refreshing) {
            return mHeader.getMeasuredHeight();
        }
        if (mState == RefreshState.Loading) {
            return -mFooter.getMeasuredHeight();
        }
        return mDragOffset;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        View content = getContent();
        int contentWidth = 0;
        int contentHeight = 0;
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            contentWidth = content.getMeasuredWidth();
            contentHeight = content.getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(contentWidth + horizontalPadding, widthMeasureSpec),
                resolveSize(contentHeight + verticalPadding, heightMeasureSpec));
        int innerWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - horizontalPadding, MeasureSpec.EXACTLY);
        int anyHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mHeader.measure(innerWidth, anyHeight);
        mFooter.measure(innerWidth, anyHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + currentOffset();
        View content = getContent();
        int contentHeight = 0;
        if (content != null) {
            contentHeight = content.getMeasuredHeight();
            content.layout(left, top, left + content.getMeasuredWidth(), top + contentHeight);
        }
        mHeader.layout(left, top - mHeader.getMeasuredHeight(), left + mHeader.getMeasuredWidth(), top);
        mFooter.layout(left, top + contentHeight, left + mFooter.getMeasuredWidth(),
                top + contentHeight + mFooter.getMeasuredHeight());
    }

    /** Whether a move of dy from the touch-down point starts a pull. */
    private boolean startsPull(float dy) {
        if (mState != RefreshState.None) {
            return false;
        }
        View content = getContent();
        if (dy > mTouchSlop && (content == null || !content.canScrollVertically(-1))) {
            mPullingDown = true;
            return true;
        }
        if (dy < -mTouchSlop && mLoadMoreListener != null && (content == null || !content.canScrollVertically(1))) {
            mPullingDown = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && startsPull(ev.getY() - mDownY)) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - mDownY;
                if (!mDragging) {
                    mDragging = startsPull(dy);
                }
                if (mDragging) {
                    if (mPullingDown) {
                        mDragOffset = Math.max(0, (int) (dy / 2));
                        setState(mDragOffset >= mHeader.getMeasuredHeight()
                                ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                    } else {
                        mDragOffset = Math.min(0, (int) (dy / 2));
                        setState(!mNoMoreData && -mDragOffset >= mFooter.getMeasuredHeight()
                                ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                    }
                    requestLayout();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mState == RefreshState.ReleaseToRefresh && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else if (mState == RefreshState.ReleaseToLoad && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startLoadMore();
                    } else {
                        // A pull released short, or a cancelled one, snaps back at once in this
                        // stub. The library animates the content back into place.
                        mDragOffset = 0;
                        setState(RefreshState.None);
                        requestLayout();
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
