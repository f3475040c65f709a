package com.renvora.vipcard;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

//recyclerview item间的距离
public class CardVipItemDecoration extends RecyclerView.ItemDecoration {
	/**
	 * Gap in pixels applied around each item; only position 0 gets a top offset, so neighbouring
	 * items are separated by one gap, not two.
	 */
	private int space;

	public CardVipItemDecoration(int space) {
		this.space = space;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
			RecyclerView.State state) {
		outRect.left = space;
		outRect.right = space;
		outRect.bottom = space;
		// Add top margin only for the first item to avoid double space between items
		if (parent.getChildPosition(view) == 0)
			outRect.top = space;
	}
}
