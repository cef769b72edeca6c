/*
 * Draws adapter item views in a column centred on the current item and moves them by a pixel
 * offset rather than by scrolling the view. A drag applies its movement directly through doScroll.
 * A fling starts a Scroller, and the animator runnable feeds its progress into doScroll frame by
 * frame. When movement ends, justify animates the offset to zero or on to the neighbour, and
 * finishScrolling then notifies listeners.
 */
package com.nornetra.ejy.order;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：上下拖动或甩动切换当前项，停下时对齐到最近的一项。
 * 当前项变化时通知OnWheelChangedListener，拖动开始和结束时通知OnWheelScrollListener。
 * 换了适配器后，下一次setCurrentItem总会通知变化
 */
public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int JUSTIFY_DURATION = 200;

	private WheelViewAdapter viewAdapter;
	/** -1：换了适配器后还没有当前项 */
	private int currentItem = -1;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private int itemHeight;
	/** 条目相对对齐位置向下偏移的像素 */
	private int scrollingOffset;
	private boolean isScrolling;
	private boolean justifying;
	private float lastTouchedY;
	private int lastScrollY;

	private final SparseArray<View> items = new SparseArray<View>();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Paint linePaint = new Paint();

	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			// The Scroller only computes positions; this runnable reposts itself each frame and
			// turns each new position into a delta. A finished fling leads to justify and a
			// finished snap to finishScrolling, so every fling ends aligned.
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more && !scroller.isFinished()) {
				postOnAnimation(this);
			} else if (justifying) {
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				justifying = false;
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				postOnAnimation(animator);
				return true;
			}
		});
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(2);
	}

	/** 显示的条数，小于1时用默认的5条 */
	public void setVisibleItems(int count) {
		visibleItems = count > 0 ? count : DEF_VISIBLE_ITEMS;
		requestLayout();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		items.clear();
		itemHeight = 0;
		currentItem = -1;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem < 0 ? 0 : currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Stopping the Scroller drops any fling or snap in progress, and zeroing the offset
		// centres the chosen item exactly. With 10 items, 12 is clamped to 9 and -3 to 0.
		scroller.forceFinished(true);
		scrollingOffset = 0;
		changeCurrentItem(Math.max(0, Math.min(index, count - 1)));
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void changeCurrentItem(int index) {
		// Listeners fire only on a real change. After a new adapter currentItem is -1, so any
		// index counts as a change and oldValue is -1.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private View getItemView(int index, int width) {
		View view = items.get(index);
		if (view == null) {
			view = viewAdapter.getItem(index, null, null);
			if (view == null) {
				return null;
			}
			items.put(index, view);
		}
		// Width is forced to the wheel's content width and height left free, so each item reports
		// its natural height. A view is re-measured only when the width changes or it asks for
		// layout.
		if (view.getMeasuredWidth() != width || view.isLayoutRequested()) {
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		return view;
	}

	private int getItemHeight(int width) {
		if (itemHeight == 0 && getItemsCount() > 0 && width > 0) {
			View view = getItemView(0, width);
			itemHeight = view == null ? 0 : view.getMeasuredHeight();
		}
		// Falls back to 40 dp (120 px at density 3) while there are no items or no width yet. The
		// fallback is not cached, so a measured height replaces it later.
		return itemHeight > 0 ? itemHeight : (int) (40 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			int max = 0;
			for (int i = 0, count = getItemsCount(); i < count; i++) {
				View view = viewAdapter.getItem(i, null, null);
				if (view != null) {
					view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					max = Math.max(max, view.getMeasuredWidth());
				}
			}
			width = resolveSize(max + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		}
		// Height fits visibleItems rows: five rows of 48 px with 10 px top and bottom padding ask
		// for 260 px.
		int height = getItemHeight(width - getPaddingLeft() - getPaddingRight()) * visibleItems
				+ getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (count == 0 || width <= 0) {
			return;
		}
		int h = getItemHeight(width);
		int center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
		int cur = getCurrentItem();
		// One extra row on each side covers rows sliding in during a scroll: with 5 visible and
		// current 7, rows 4 to 10 are considered.
		int half = visibleItems / 2 + 1;
		for (int i = Math.max(0, cur - half); i <= Math.min(count - 1, cur + half); i++) {
			// With h 100, centre 250 and offset 30, row cur+1 gets top 250 - 50 + 100 + 30 = 330.
			int top = center - h / 2 + (i - cur) * h + scrollingOffset;
			View view = getItemView(i, width);
			if (view == null || top > getHeight() || top + h < 0) {
				continue;
			}
			canvas.save();
			canvas.translate(getPaddingLeft(), top + (h - view.getMeasuredHeight()) / 2);
			view.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, center - h / 2, getWidth(), center - h / 2, linePaint);
		canvas.drawLine(0, center + h / 2, getWidth(), center + h / 2, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			removeCallbacks(animator);
			lastTouchedY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - lastTouchedY);
			if (delta != 0) {
				startScrolling();
				doScroll(delta);
				// Advancing by the pixels applied, instead of resetting to the event's y, carries
				// fractions over. From 100.0, a move to 100.7 changes nothing, and one to 101.4
				// scrolls 1 px and leaves 101.0.
				lastTouchedY += delta;
			}
			break;
		}
		// After a fling the detector reports the up event as handled, and the fling's animation
		// ends in justify; otherwise a released or cancelled drag is snapped here.
		if (!gestureDetector.onTouchEvent(event) && (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	private void startScrolling() {
		if (!isScrolling) {
			isScrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		justifying = false;
		if (isScrolling) {
			isScrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/** 移动条目；越过整条高度即换当前项，到两端时停住 */
	private void doScroll(int delta) {
		int h = getItemHeight(getWidth() - getPaddingLeft() - getPaddingRight());
		int count = getItemsCount();
		int cur = getCurrentItem();
		scrollingOffset += delta;
		// Integer division truncates toward zero, so only whole item heights change the item, in
		// either direction. With h 100, current 5 and offset 0, a delta of +230 gives 2 steps:
		// item 3, offset 30.
		int steps = scrollingOffset / h;
		int pos = cur - steps;
		// At the ends only the available steps are taken. With current 1, an offset of 250 wants 2
		// steps but takes 1, leaving item 0 with offset 150.
		if (pos < 0) {
			steps = cur;
			pos = 0;
		} else if (pos >= count) {
			steps = cur - count + 1;
			pos = count - 1;
		}
		scrollingOffset -= steps * h;
		// Beyond the first or last item the offset is capped at half a row and any fling stops, so
		// the 150 above becomes 50.
		if ((pos == 0 && scrollingOffset > h / 2) || (pos == count - 1 && scrollingOffset < -h / 2)) {
			scrollingOffset = scrollingOffset > 0 ? h / 2 : -h / 2;
			scroller.forceFinished(true);
		}
		changeCurrentItem(pos);
		invalidate();
	}

	/** 对齐到最近的一项 */
	private void justify() {
		int h = getItemHeight(getWidth() - getPaddingLeft() - getPaddingRight());
		int cur = getCurrentItem();
		int distance;
		// Past half a row the wheel snaps on to an existing neighbour. h 100 and offset 70 give
		// distance 30, which doScroll turns into the previous item with offset 0. Otherwise it
		// returns to the current slot: offset 30 gives -30.
		if (scrollingOffset > h / 2 && cur > 0) {
			distance = h - scrollingOffset;
		} else if (scrollingOffset < -h / 2 && cur < getItemsCount() - 1) {
			distance = -h - scrollingOffset;
		} else {
			distance = -scrollingOffset;
		}
		if (distance == 0) {
			finishScrolling();
			return;
		}
		justifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		postOnAnimation(animator);
	}
}
