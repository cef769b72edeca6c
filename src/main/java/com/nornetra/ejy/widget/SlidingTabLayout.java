/*
 * One tab view per page of a ViewPager is kept in a TabStrip inside a horizontal scroll view, and
 * both stay in step with the pager. setViewPager builds the tabs from the pager's current adapter
 * and registers an internal page listener. That listener moves the strip's indicator, scrolls the
 * row and marks the selected title, then forwards each call to the listener given by
 * setOnPageChangeListener. Custom tab layout and even distribution take effect only at the next
 * setViewPager, since tabs are built only there.
 */
package com.nornetra.ejy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tabs, one for each page of a ViewPager, with a bar under the selected tab
 * that follows the pager while it scrolls. Tapping a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private final TabStrip mTabStrip;
	/**
	 * 0 means no custom layout, so plain centred TextViews are made instead.
	 */
	private int mTabViewLayoutId;
	private int mTabViewTextViewId;
	private boolean mDistributeEvenly;
	private boolean mSelectTitles;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
	private final InternalViewPagerListener mPageListener = new InternalViewPagerListener();

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Tab i's bar uses colors[i % colors.length], so a single colour serves every tab.
	 */
	public void setSelectedIndicatorColors(int... colors) {
		mTabStrip.mColors = colors;
		mTabStrip.invalidate();
	}

	/** Tabs are inflated from this layout and their titles set on the given TextView. */
	public void setCustomTabView(int layoutResId, int textViewId) {
		mTabViewLayoutId = layoutResId;
		mTabViewTextViewId = textViewId;
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		mDistributeEvenly = distributeEvenly;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mViewPagerPageChangeListener = listener;
	}

	/** When true, the selected tab's title view is marked selected, so its colours can follow. */
	public void setTextViewLisetener(boolean select) {
		mSelectTitles = select;
	}

	public void setViewPager(ViewPager viewPager) {
		// The old pager's listener is removed so that pager no longer drives this strip. Tabs are
		// rebuilt only here, so a change in page count needs another call. The pager must already
		// have an adapter.
		mTabStrip.removeAllViews();
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(mPageListener);
		}
		mViewPager = viewPager;
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(mPageListener);
			populateTabStrip();
		}
	}

	private void populateTabStrip() {
		PagerAdapter adapter = mViewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = null;
			TextView title = null;
			if (mTabViewLayoutId != 0) {
				tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
				title = (TextView) tabView.findViewById(mTabViewTextViewId);
				// A custom layout whose root is itself the TextView works without a separate text
				// view id.
				if (title == null && tabView instanceof TextView) {
					title = (TextView) tabView;
				}
			}
			// Without a usable title view, the inflated view is dropped and a default padded
			// TextView becomes the tab.
			if (title == null) {
				int pad = (int) (12 * getResources().getDisplayMetrics().density);
				title = new TextView(getContext());
				title.setGravity(Gravity.CENTER);
				title.setPadding(pad, pad, pad, pad);
				tabView = title;
			}
			// Zero width with weight 1 gives every tab an equal share. Otherwise tabs keep their
			// own widths and the row may scroll.
			if (mDistributeEvenly) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
						LayoutParams.MATCH_PARENT, 1);
				tabView.setLayoutParams(lp);
			}
			title.setText(adapter.getPageTitle(i));
			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			mTabStrip.addView(tabView);
		}
		// Places the bar under the pager's current page at once, before any scroll callback
		// arrives.
		int current = mViewPager.getCurrentItem();
		mTabStrip.onViewPagerPageChanged(current, 0f);
		selectTitle(current);
	}

	private void selectTitle(int position) {
		if (!mSelectTitles) {
			return;
		}
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			View tab = mTabStrip.getChildAt(i);
			// Falls back to the tab itself when no view with the title id is found.
			View title = tab.findViewById(mTabViewTextViewId);
			(title != null ? title : tab).setSelected(i == position);
		}
	}

	private void scrollToTab(int tabIndex, int positionOffset) {
		View selectedChild = mTabStrip.getChildAt(tabIndex);
		if (selectedChild != null) {
			int targetScrollX = selectedChild.getLeft() + positionOffset;
			// At rest on the first tab the row scrolls to 0. Otherwise it backs off half a tab: a
			// tab at left 300 that is 120 wide scrolls to 240.
			if (tabIndex > 0 || positionOffset > 0) {
				// Leaves part of the previous tab in view.
				targetScrollX -= selectedChild.getWidth() / 2;
			}
			scrollTo(targetScrollX, 0);
		}
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
		private int mScrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the page at the left of the visible area, and positionOffset is how far
			// it has moved toward the next page. This lets the bar and the scroll follow the
			// finger.
			if (position < mTabStrip.getChildCount()) {
				mTabStrip.onViewPagerPageChanged(position, positionOffset);
				View selectedTitle = mTabStrip.getChildAt(position);
				scrollToTab(position, (int) (positionOffset * selectedTitle.getWidth()));
			}
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrolled(position, positionOffset,
						positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			mScrollState = state;
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// While dragging or settling, onPageScrolled already moves the bar, so only a page
			// change with the pager idle needs it set here.
			if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
				mTabStrip.onViewPagerPageChanged(position, 0f);
				scrollToTab(position, 0);
			}
			selectTitle(position);
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageSelected(position);
			}
		}
	}

	/** The row of tabs; draws the selection bar under them. */
	private static class TabStrip extends LinearLayout {
		private final Paint mPaint = new Paint();
		private final int mThickness;
		int[] mColors = { 0xFF33B5E5 };
		private int mSelectedPosition;
		private float mSelectionOffset;

		TabStrip(Context context) {
			super(context);
			// LinearLayout skips onDraw unless this is cleared, and the bar is drawn there.
			setWillNotDraw(false);
			mThickness = (int) (3 * getResources().getDisplayMetrics().density);
		}

		void onViewPagerPageChanged(int position, float positionOffset) {
			mSelectedPosition = position;
			mSelectionOffset = positionOffset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int height = getHeight();
			int count = getChildCount();
			if (count == 0) {
				return;
			}
			// Clamped in case the position runs past the last tab.
			View selected = getChildAt(Math.min(mSelectedPosition, count - 1));
			int left = selected.getLeft();
			int right = selected.getRight();
			// The colour comes from the left tab only and does not blend during a scroll.
			int color = mColors[mSelectedPosition % mColors.length];
			if (mSelectionOffset > 0f && mSelectedPosition < count - 1) {
				View next = getChildAt(mSelectedPosition + 1);
				// Both edges move linearly toward the next tab. With left 0, right 100, the next
				// tab at 100 to 260 and offset 0.25, the bar runs from 25 to 140.
				left = (int) (mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left);
				right = (int) (mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right);
			}
			mPaint.setColor(color);
			canvas.drawRect(left, height - mThickness, right, height, mPaint);
		}
	}
}
