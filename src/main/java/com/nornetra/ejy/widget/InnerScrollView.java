package com.nornetra.ejy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * ScrollView inside a scrolling parent: while the finger moves it the parent keeps still, until
 * this view reaches its end in the direction of the move.
 */
public class InnerScrollView extends ScrollView {

	protected ViewGroup mParentView;
	private float mLastY;

	public InnerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParentScrollView(ScrollView parentScrollView) {
		mParentView = parentScrollView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mParentView != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getY();
				mParentView.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - mLastY;
				mLastY = ev.getY();
				boolean atEnd = dy > 0 ? !canScrollVertically(-1) : dy < 0 && !canScrollVertically(1);
				mParentView.requestDisallowInterceptTouchEvent(!atEnd);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mParentView.requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
