package com.nornetra.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView laid out as one horizontal row (it sets its own layout manager).
 */
public class LQRRecyclerView extends RecyclerView {

	private final LinearLayoutManager mLayoutManager;

	public LQRRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		setLayoutManager(mLayoutManager);
	}

	/** Scrolls the item at this position to the start of the row, or as near as it can. */
	public void smoothMoveToPosition(int position) {
		int first = mLayoutManager.findFirstVisibleItemPosition();
		int last = mLayoutManager.findLastVisibleItemPosition();
		if (position <= first || position > last) {
			smoothScrollToPosition(position);
		} else {
			smoothScrollBy(getChildAt(position - first).getLeft(), 0);
		}
	}
}
