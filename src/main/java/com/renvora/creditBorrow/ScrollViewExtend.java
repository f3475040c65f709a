/*
 * A ScrollView that does not take over a gesture once its summed horizontal travel is larger than
 * its vertical travel, so children that scroll sideways keep the touch.
 */
package com.renvora.creditBorrow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewExtend extends ScrollView {
	private float xDistance, yDistance, xLast, yLast;

	public ScrollViewExtend(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewExtend(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each new gesture starts its totals from zero at the touch-down point.
			xDistance = yDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:

			final float curX = ev.getX();
			final float curY = ev.getY();

			// xLast and yLast stay at the down point, so each move adds its distance from there;
			// down at (0,0), moves to (10,2) then (20,3) give 30 against 5, and the event is not
			// intercepted.
			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			// mostly horizontal movement is left to the child views
			if (xDistance > yDistance) {
				return false;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}
}
