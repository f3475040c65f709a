/*
 * Keeps a view's layout height equal to the bottom of the window's visible area, so content
 * shrinks when the soft keyboard covers part of the screen. assistActivity registers a
 * global-layout listener, and the listener keeps the instance alive. Each layout pass measures the
 * visible frame and resizes only when the height has changed.
 */
package com.renvora.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 解决全屏模式下，当软件盘弹出时，获取焦点的EditText底下部分看不到的问题
 */

public class AndroidBug5497Workaround {

    public static void assistActivity (View rootView) {
        new AndroidBug5497Workaround(rootView);
    }

    private View mChildOfContent;
    private int usableHeightPrevious;
    private ViewGroup.LayoutParams frameLayoutParams;

    private AndroidBug5497Workaround(View rootView) {
        // With a null view, nothing is registered and the instance does nothing.
        if (rootView == null) return;
        mChildOfContent = rootView;
        this.mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        // The same params object is kept and its height changed in place on later passes.
        frameLayoutParams = mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // requestLayout triggers another layout pass, which measures the same height and stops
        // here, avoiding a loop. Example: bottom goes from 1920 to 1100 when the keyboard opens,
        // so the height becomes 1100.
        if (usableHeightNow != usableHeightPrevious) {
            frameLayoutParams.height = usableHeightNow;
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return r.bottom;    // 全屏模式下：return r.bottom，非全屏下，return r.bottom - r.top
    }

}
