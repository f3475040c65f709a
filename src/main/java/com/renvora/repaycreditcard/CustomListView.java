/*
 * ListView that measures tall enough to show all of its rows at once.
 */
package com.renvora.repaycreditcard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CustomListView extends ListView {

    public CustomListView(Context context, AttributeSet attrs) {
            super(context, attrs);
    }

    /**
     * A very large AT_MOST height replaces the parent's limit, so the list reports its full
     * content height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
//        下面这个是这个控件展开的高度，2^29-1;
          super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST));
    }

}
