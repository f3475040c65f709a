package com.renvora.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

/**
 * ExpandableListView that asks for the next page when it is scrolled to its end, like
 * {@link LoadMoreListView}.
 */
public class LoadMoreExpandListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface IloadListner {
        void onLoad();
    }

    private final View footerContent;
    private IloadListner loadListener;
    private boolean loading = false;
    private int lastVisibleItem;
    private int totalItemCount;

    public LoadMoreExpandListView(Context context) {
        this(context, null);
    }

    public LoadMoreExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout footer = new LinearLayout(context);
        footerContent = LoadMoreListView.createFooterContent(context);
        footer.addView(footerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footerContent.setVisibility(View.GONE);
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setLoadListener(IloadListner loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * The requested page has arrived (or failed): hides the footer and allows the next load.
     */
    public void loadComplete() {
        loading = false;
        footerContent.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && lastVisibleItem >= totalItemCount
                && !loading && loadListener != null) {
            loading = true;
            footerContent.setVisibility(View.VISIBLE);
            loadListener.onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }
}
