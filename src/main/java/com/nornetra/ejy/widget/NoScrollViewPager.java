package com.nornetra.ejy.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager that cannot be swiped while it shows one of the listed pages; its pages then get the
 * touches (e.g. a map). Pages still change through setCurrentItem.
 */
public class NoScrollViewPager extends ViewPager {

	private List<Integer> mNoScroll = new ArrayList<Integer>();

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNoScroll(List<Integer> noScroll) {
		mNoScroll = noScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !mNoScroll.contains(getCurrentItem()) && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !mNoScroll.contains(getCurrentItem()) && super.onInterceptTouchEvent(ev);
	}
}
