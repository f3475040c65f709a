/*
 * Transforms ViewPager pages by position. Pages on the left fade, with alpha floored at 0.4. Pages
 * on the right stay pinned while fading and shrinking toward 0.75 scale. Pages more than one width
 * away get alpha 0.
 */
package com.elrinex.mpos.anim;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * viewpager切换过渡动画
 */
public class ZoomPageTransformer implements ViewPager.PageTransformer {

private float MIN_SCALE = 0.75f;

	@SuppressLint("NewApi")
	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();

		if (position < -1) { // [-Infinity,-1) 页面已离开
			view.setAlpha(0);

		} else if (position <= 0) { // [-1,0] 从左侧进入的页面
			view.setAlpha(Math.max(1 + position, 0.4f));
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);

		} else if (position <= 1) { // (0,1] 从右侧进入的页面
			view.setAlpha(1 - position);
			// At position 0.5: alpha is 0.5, the shift is -pageWidth/2 so the page stays put, and
			// scale is 0.75 + 0.25 * 0.5 = 0.875.
			view.setTranslationX(pageWidth * -position);
			float scaleFactor = MIN_SCALE
					+ (1 - MIN_SCALE) * (1 - Math.abs(position));
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);

		} else { // (1,+Infinity] 页面已离开
			view.setAlpha(0);
			
		}

	}

}
