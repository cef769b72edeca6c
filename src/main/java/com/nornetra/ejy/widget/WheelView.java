/*
 * A vertical text wheel with 40 dp rows, showing offset rows above and below the selected one.
 * setItems pads the list with offset blank rows at each end, so the scroll position selectedIndex
 * * itemHeight puts item selectedIndex in the middle row. onScrollChanged derives the selection
 * from the scroll position and recolours the rows; after a touch ends, settle snaps to the
 * selected row 300 ms later. setSeletion defers its scroll to the next layout through
 * pendingScroll, because the rows have no positions before that.
 */
package com.nornetra.ejy.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字滚轮：选中项上下各显示offset项，松手后对齐到最近的一项
 */
public class WheelView extends ScrollView {

	private LinearLayout container;
	private List<String> items = new ArrayList<String>();
	/**
	 * Call setOffset before setItems: it fixes how many blank rows are added and how tall the view
	 * measures.
	 */
	private int offset = 1;
	private int selectedIndex;
	private int itemHeight;
	private boolean pendingScroll;

	private final Runnable settle = new Runnable() {
		@Override
		public void run() {
			smoothScrollTo(0, selectedIndex * itemHeight);
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		addView(container);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setSeletion(int position) {
		// Negative positions become 0; there is no upper clamp here, and only setItems clamps to
		// the list size.
		selectedIndex = Math.max(0, position);
		pendingScroll = true;
		requestLayout();
	}

	public int getSeletedIndex() {
		return selectedIndex;
	}

	public void setItems(List<String> list) {
		items = new ArrayList<String>(list);
		container.removeAllViews();
		for (int i = 0; i < offset; i++) {
			container.addView(newItem(""));
		}
		for (String item : items) {
			container.addView(newItem(item));
		}
		for (int i = 0; i < offset; i++) {
			container.addView(newItem(""));
		}
		// Keeps the earlier selection inside the new list; an empty list makes it 0.
		selectedIndex = Math.min(selectedIndex, Math.max(0, items.size() - 1));
		setSeletion(selectedIndex);
		refreshColors();
	}

	private TextView newItem(String text) {
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setText(text);
		return tv;
	}

	private void refreshColors() {
		// Child i shows item i - offset, so only the row for item selectedIndex turns black.
		for (int i = 0; i < container.getChildCount(); i++) {
			((TextView) container.getChildAt(i)).setTextColor(i - offset == selectedIndex ? Color.BLACK : Color.LTGRAY);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is exactly 2 * offset + 1 rows; offset 1 with 40 dp rows gives 120 dp.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pendingScroll) {
			pendingScroll = false;
			scrollTo(0, selectedIndex * itemHeight);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (items.isEmpty()) {
			return;
		}
		// Picks the row nearest the scroll position, clamped to the item range; t = 70 with 40 px
		// rows rounds 1.75 up to 2.
		int index = Math.max(0, Math.min(Math.round((float) t / itemHeight), items.size() - 1));
		if (index != selectedIndex) {
			selectedIndex = index;
			refreshColors();
		}
	}

	@Override
	public void fling(int velocityY) {
		// Only a third of the fling speed is passed on, so flings travel a shorter distance.
		super.fling(velocityY / 3);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// Removing first leaves at most one pending snap, timed from the latest release.
			removeCallbacks(settle);
			postDelayed(settle, 300);
		}
		return handled;
	}
}
