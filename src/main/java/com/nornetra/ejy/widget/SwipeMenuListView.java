/*
 * The caller's adapter is wrapped so that each row is a MenuRow holding the caller's row view plus
 * a button strip, built once per row by the SwipeMenuCreator. A mostly horizontal drag past the
 * touch slop on a swipeable row drags that row. Lifting past half the menu width opens the menu;
 * while a menu is open, any other touch only closes it. At most one row is open, tracked in
 * mOpenRow, and openMenu and closeMenu keep it and the state listener in step.
 */
package com.nornetra.ejy.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.nornetra.ejy.model.SwipeMenuItem;

import java.util.List;

/**
 * ListView whose rows slide sideways to show a menu of buttons built by a SwipeMenuCreator. With
 * direction 1 the menu sits at the right and opens by swiping left; with -1 it sits at the left.
 * Positions given to the listeners are the caller's adapter positions (headers not counted).
 * Rows are swipeable unless the adapter is a BaseSwipListAdapter that says otherwise.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		/** Returns true to keep the menu open. */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	public interface OnMenuStateChangeListener {
		void onMenuOpen(int position);

		void onMenuClose(int position);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private OnSwipeListener mOnSwipeListener;
	private OnMenuStateChangeListener mOnMenuStateChangeListener;
	/**
	 * 1 puts the menu at the right and -1 at the left; the sign sets which way the row slides
	 * open.
	 */
	private int mDirection = 1;

	private final int mTouchSlop;
	/**
	 * mDownX is moved to where the swipe starts, so the row does not jump by the slop.
	 * mStartOffset holds the row's offset at that moment, so dragging an already open row
	 * continues from where it is.
	 */
	private float mDownX, mDownY, mStartOffset;
	/**
	 * mBlocked is set when a down only closed an open menu; the rest of that gesture is then
	 * swallowed.
	 */
	private boolean mSwiping, mBlocked;
	private MenuRow mTouchRow, mOpenRow;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setSwipeDirection(int direction) {
		mDirection = direction;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		mOnSwipeListener = listener;
	}

	public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
		mOnMenuStateChangeListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/** Opens the menu of the row at this adapter position if the row is on screen. */
	public void smoothOpenMenu(int position) {
		// Adapter position plus header count minus first visible position gives the child index:
		// position 5 with one header and first visible 3 is child 3. An off-screen row has no
		// child, so nothing happens.
		View child = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
		if (child instanceof MenuRow) {
			openMenu((MenuRow) child);
		}
	}

	private void openMenu(MenuRow row) {
		if (mOpenRow != null && mOpenRow != row) {
			closeMenu(mOpenRow);
		}
		// With direction 1 and a 180 px menu the target is -180, moving the content left to
		// uncover the menu.
		row.animateTo(-mDirection * row.menuWidth());
		mOpenRow = row;
		if (mOnMenuStateChangeListener != null) {
			mOnMenuStateChangeListener.onMenuOpen(row.position);
		}
	}

	private void closeMenu(MenuRow row) {
		row.animateTo(0);
		if (mOpenRow == row) {
			mOpenRow = null;
		}
		if (mOnMenuStateChangeListener != null) {
			mOnMenuStateChangeListener.onMenuClose(row.position);
		}
	}

	private MenuRow rowAt(float x, float y) {
		// pointToPosition and child indices both count headers, so no header adjustment is needed.
		// Header and footer views are not MenuRows and give null.
		int position = pointToPosition((int) x, (int) y);
		if (position == INVALID_POSITION) {
			return null;
		}
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof MenuRow ? (MenuRow) child : null;
	}

	/** Starts a sideways swipe once the finger has moved far enough, mostly horizontally. */
	private boolean startSwipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		// With a 16 px slop, dx 30 and dy 10 start a swipe, but dx 20 and dy 25 do not, so
		// vertical scrolling wins on diagonal drags. A row with no menu items never starts a
		// swipe.
		if (mTouchRow == null || !mTouchRow.swipeEnabled || mTouchRow.menuWidth() == 0
				|| Math.abs(dx) < mTouchSlop || Math.abs(dx) < Math.abs(ev.getY() - mDownY)) {
			return false;
		}
		mSwiping = true;
		mDownX = ev.getX();
		mStartOffset = mTouchRow.offset;
		if (mOpenRow != null && mOpenRow != mTouchRow) {
			closeMenu(mOpenRow);
		}
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (mOnSwipeListener != null) {
			mOnSwipeListener.onSwipeStart(mTouchRow.position);
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			mBlocked = false;
			mTouchRow = rowAt(ev.getX(), ev.getY());
			// A touch anywhere but on the open menu's buttons only closes that menu.
			if (mOpenRow != null && !(mOpenRow == mTouchRow && mOpenRow.inMenu(ev.getX()))) {
				closeMenu(mOpenRow);
				mBlocked = true;
				// Intercepting sends the rest of the gesture to onTouchEvent, where mBlocked
				// swallows it.
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Intercepting cancels the touched child's press, and the following moves reach
			// onTouchEvent with mSwiping set.
			if (!mSwiping && startSwipe(ev)) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mBlocked) {
			return true;
		}
		int action = ev.getActionMasked();
		if (!mSwiping) {
			if (action == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
				// A swipe that begins here first gives ListView a cancel, so it drops its pressed
				// row and scroll tracking.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			return super.onTouchEvent(ev);
		}
		MenuRow row = mTouchRow;
		int menuWidth = row.menuWidth();
		// Clamped to the menu's range. With direction 1, a 180 px menu and start 0: dx -120 gives
		// -120, dx -250 gives -180, and dx 30 gives 0.
		float offset = mStartOffset + ev.getX() - mDownX;
		if (mDirection == 1) {
			offset = Math.max(-menuWidth, Math.min(0, offset));
		} else {
			offset = Math.max(0, Math.min(menuWidth, offset));
		}
		if (action == MotionEvent.ACTION_MOVE) {
			row.setOffset(offset);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mSwiping = false;
			// Uses integer half-width: a 180 px menu opens past 90 px, so -100 opens and -80
			// springs back.
			if (Math.abs(offset) > menuWidth / 2) {
				openMenu(row);
			} else if (mOpenRow == row) {
				closeMenu(row);
			} else {
				// A row that was not open just springs back, without a close event.
				row.animateTo(0);
			}
			if (mOnSwipeListener != null) {
				mOnSwipeListener.onSwipeEnd(row.position);
			}
		}
		return true;
	}

	/** A list row: the caller's row view with the menu buttons beside it. */
	private class MenuRow extends ViewGroup {
		/**
		 * content sits at child index 0 and menuView after it, so the menu draws above the
		 * content.
		 */
		final SwipeMenu menu;
		final LinearLayout menuView;
		View content;
		/**
		 * Holds the adapter position of the current binding. It is read when a button is clicked,
		 * so a recycled row reports its new item.
		 */
		int position;
		boolean swipeEnabled;
		float offset;
		private ValueAnimator mAnimator;

		MenuRow(Context context, View content, SwipeMenu menu) {
			super(context);
			this.menu = menu;
			menuView = new LinearLayout(context);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				SwipeMenuItem item = items.get(i);
				TextView button = new TextView(context);
				button.setGravity(Gravity.CENTER);
				button.setText(item.getTitle());
				button.setTextColor(item.getTitleColor());
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				button.setBackground(item.getBackground());
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnMenuItemClickListener == null
								|| !mOnMenuItemClickListener.onMenuItemClick(position, MenuRow.this.menu, index)) {
							closeMenu(MenuRow.this);
						}
					}
				});
				// Each button takes its item's width, and menuWidth sums the same widths, so the
				// strip's width matches the drag range.
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
						LayoutParams.MATCH_PARENT));
			}
			addView(menuView);
			setContent(content);
		}

		void setContent(View view) {
			if (content != null) {
				removeView(content);
			}
			content = view;
			addView(view, 0);
			setOffset(offset);
		}

		int menuWidth() {
			int width = 0;
			for (SwipeMenuItem item : menu.getMenuItems()) {
				width += item.getWidth();
			}
			return width;
		}

		boolean inMenu(float x) {
			float local = x - getLeft();
			// Converts the list x to row coordinates: with direction 1, a 1080 wide row and offset
			// -180, the menu counts from x 900.
			return mDirection == 1 ? local >= getWidth() + offset : local <= offset;
		}

		void setOffset(float value) {
			offset = value;
			// Both children move together and layout is untouched, so only translation opens the
			// menu.
			content.setTranslationX(value);
			menuView.setTranslationX(value);
		}

		void animateTo(float target) {
			if (mAnimator != null) {
				// Cancelling first keeps an older animation from overwriting the new one's
				// offsets.
				mAnimator.cancel();
			}
			mAnimator = ValueAnimator.ofFloat(offset, target).setDuration(200);
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					setOffset((Float) animation.getAnimatedValue());
				}
			});
			mAnimator.start();
		}

		/** The caller's adapters keep their view holders on the row view they made. */
		@Override
		public Object getTag() {
			return content.getTag();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			LayoutParams lp = content.getLayoutParams();
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightMeasureSpec, 0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
			int height = content.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			content.layout(0, 0, width, content.getMeasuredHeight());
			// The menu is laid out just outside the row on its side, at x = width or at
			// -menuWidth, so only the translation brings it into view.
			int left = mDirection == 1 ? width : -menuView.getMeasuredWidth();
			menuView.layout(left, 0, left + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
		}
	}

	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row;
			if (convertView instanceof MenuRow) {
				row = (MenuRow) convertView;
				// The caller's adapter receives the old content as its convertView, so its own
				// recycling still works. If it returns a different view, that view replaces the
				// content.
				View content = mAdapter.getView(position, row.content, parent);
				if (content != row.content) {
					row.setContent(content);
				}
				// A recycled row is reset to closed unless it is the open row still showing the
				// same position. If the open row now shows another item, mOpenRow is cleared so
				// the open state does not follow it.
				if (row != mOpenRow || row.position != position) {
					if (row == mOpenRow) {
						mOpenRow = null;
					}
					row.setOffset(0);
				}
			} else {
				// Menus are built only for new rows. ListView recycles a row only within its view
				// type, so the type stored here stays right for that row. Without a creator the
				// menu is empty and the row cannot swipe.
				SwipeMenu menu = new SwipeMenu(mAdapter.getItemViewType(position));
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				row = new MenuRow(getContext(), mAdapter.getView(position, null, parent), menu);
			}
			row.position = position;
			// Recomputed on every bind, since a recycled row may now show a position with a
			// different setting.
			row.swipeEnabled = !(mAdapter instanceof BaseSwipListAdapter)
					|| ((BaseSwipListAdapter) mAdapter).getSwipEnableByPosition(position);
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go straight to the caller's adapter, so its notifyDataSetChanged reaches
			// the list.
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
