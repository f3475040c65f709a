/*
 * Pages a ViewPager through a caller-supplied list of ready-made views. Each view is its own page
 * key, so instantiateItem adds and returns the view and isViewFromObject compares by identity.
 */
package com.renvora.pay.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ChooseCardPagerAdapter extends PagerAdapter{
	
	private List<View>	mListViews;
	
	public ChooseCardPagerAdapter(List<View> lists) {
		mListViews = lists;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removal looks the view up by position, so the list order must stay fixed while pages are
		// shown.
		container.removeView(mListViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mListViews.get(position), 0);
		return mListViews.get(position);
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
