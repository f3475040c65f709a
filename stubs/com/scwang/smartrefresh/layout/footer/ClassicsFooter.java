// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): the classic footer, a spinner
// and a line of text telling the user to pull up, release, wait for loading, or that no more data exists.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public class ClassicsFooter extends RelativeLayout implements RefreshFooter {

    private final ProgressBar mProgress;
    private final TextView mTitle;
    /** Set by setAccentColorId; it wins over the text colour given by setPrimaryColors. */
    private boolean mAccentSet;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(dp(60));
        LinearLayout center = new LinearLayout(context);
        center.setOrientation(LinearLayout.HORIZONTAL);
        center.setGravity(Gravity.CENTER_VERTICAL);
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(View.GONE);
        center.addView(mProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = dp(10);
        center.addView(mTitle, titleParams);
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(center, centerParams);
        onStateChanged(RefreshState.None, false);
    }

    /**
     * Size of the loading spinner, in dp.
     */
    public ClassicsFooter setDrawableSize(float size) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mProgress.getLayoutParams();
        params.width = dp(size);
        params.height = dp(size);
        mProgress.setLayoutParams(params);
        return this;
    }

    /**
     * Colour resource of the footer text.
     */
    public ClassicsFooter setAccentColorId(int colorId) {
        mTitle.setTextColor(ContextCompat.getColor(getContext(), colorId));
        mAccentSet = true;
        return this;
    }

    /**
     * Called by SmartRefreshLayout with the colours of setPrimaryColorsId: background, then text.
     */
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
        if (colors.length > 1 && !mAccentSet) {
            mTitle.setTextColor(colors[1]);
        }
    }

    /**
     * Called by SmartRefreshLayout whenever its state or its no-more-data mark changes.
     */
    public void onStateChanged(RefreshState state, boolean noMoreData) {
        mProgress.setVisibility(state == RefreshState.Loading ? View.VISIBLE : View.GONE);
        if (noMoreData) {
            mTitle.setText("没有更多数据了");
        } else if (state == RefreshState.ReleaseToLoad) {
            mTitle.setText("释放立即加载");
        } else if (state == RefreshState.Loading) {
            mTitle.setText("正在加载...");
        } else {
            mTitle.setText("上拉加载更多");
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
