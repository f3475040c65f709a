// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): the classic header, a spinner
// and a line of text telling the user to pull, release, or wait for the refresh.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * Unlike the library's classic header, this stub shows only a spinner and one line of text. It has
 * no arrow image, no last-update time and no finished text after a refresh.
 */
public class ClassicsHeader extends RelativeLayout implements RefreshHeader {

    private final ProgressBar mProgress;
    private final TextView mTitle;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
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
        onStateChanged(RefreshState.None);
    }

    /**
     * Called by SmartRefreshLayout with the colours of setPrimaryColorsId: background, then text.
     */
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
        if (colors.length > 1) {
            mTitle.setTextColor(colors[1]);
        }
    }

    /**
     * Called by SmartRefreshLayout whenever its state changes.
     */
    public void onStateChanged(RefreshState state) {
        mProgress.setVisibility(state == RefreshState.Refreshing ? View.VISIBLE : View.GONE);
        if (state == RefreshState.ReleaseToRefresh) {
            mTitle.setText("释放立即刷新");
        } else if (state == RefreshState.Refreshing) {
            mTitle.setText("正在刷新...");
        } else {
            mTitle.setText("下拉可以刷新");
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
