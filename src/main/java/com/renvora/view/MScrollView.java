/*
 * Shows a marked child, by default the descendant with id module1, only once scrolling reaches its
 * top, and hides it otherwise. The view is looked up in the constructors, again on measure while
 * unset, and checked on every computeScroll.
 */
package com.renvora.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.renvora.mpos.R;

public class MScrollView extends ScrollView {
    public MScrollView(Context context) {
        super(context);
        init();
    }

    public MScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 滚动到其位置时才显示的栏目view
     */
    View v1;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Looks up module1 only while no view has been set, keeping any view set through setV1.
        if (v1 == null) {
            init();
        }
    }

    private void init() {
        // During XML inflation this runs before children are added, so it can return null here;
        // onMeasure repeats it.
        v1 = this.findViewById(R.id.module1);
    }

    public void setV1(View v1) {
        this.v1 = v1;
    }

    //这是一个相对较高频的方法,不要创建变量,节约内存资源
    @Override
    public void computeScroll() {
        //获取ScrollView滑出屏幕的距离（相对于屏幕原点，手机顶部为原点）
        if (getScrollY() >= this.v1.getTop()) {//滚动位置到达栏目顶部时显示
            // With getScrollY() at 300 and the view's top at 250 it shows; at 200 it is gone.
            v1.setVisibility(View.VISIBLE);
        } else {//否则隐藏
            v1.setVisibility(View.GONE);
        }
        super.computeScroll();
    }
}
