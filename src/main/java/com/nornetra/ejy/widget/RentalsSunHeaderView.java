/*
 * A header draws a sun that rises with the pull and spins its rays while refreshing, with a
 * skyline drawn over it. The pull frame drives it through PtrUIHandler calls. Position changes set
 * the sun height and fade the bars given to setActionBar. Refresh begin starts a self-reposting
 * spin that stops when the frame set by setPtrFrameLayout stops refreshing or the refresh
 * completes. Reset puts everything back.
 */
package com.nornetra.ejy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Pull-to-refresh header: a sun rises over the skyline as the list is pulled down and turns while
 * it refreshes. The action bars given to it fade out while the header shows and come back when
 * it closes.
 */
public class RentalsSunHeaderView extends View implements PtrUIHandler {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private PtrFrameLayout mPtrFrameLayout;
	private View mRealActionBar, mTitleBar;
	private float mPercent;
	private float mRotation;

	/**
	 * Turns the rays 12 degrees every 40 ms, which is 300 degrees a second. It reposts itself only
	 * while the frame reports refreshing, so without a frame it turns once.
	 */
	private final Runnable mSpin = new Runnable() {
		@Override
		public void run() {
			mRotation += 12;
			invalidate();
			if (mPtrFrameLayout != null && mPtrFrameLayout.isRefreshing()) {
				postDelayed(this, 40);
			}
		}
	};

	public RentalsSunHeaderView(Context context) {
		super(context);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setPtrFrameLayout(PtrFrameLayout layout) {
		mPtrFrameLayout = layout;
	}

	public void setActionBar(View realActionBar, View titleBar) {
		mRealActionBar = realActionBar;
		mTitleBar = titleBar;
	}

	private void setBarsAlpha(float alpha) {
		if (mRealActionBar != null) {
			mRealActionBar.setAlpha(alpha);
		}
		if (mTitleBar != null) {
			mTitleBar.setAlpha(alpha);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The content height is a fixed 80 dp plus padding, whatever height the parent offers.
		int height = (int) (80 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				height + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		int width = getWidth();
		int bottom = getHeight() - getPaddingBottom();
		int top = getPaddingTop();
		canvas.drawColor(Color.parseColor("#8fd3f4"));
		float radius = 14 * density;
		float cx = width / 2f;
		// At percent 0 the sun's bottom touches the bottom edge. At percent 1 its centre sits two
		// radii below the top padding, since bottom - radius - (bottom - top - 3 * radius) = top +
		// 2 * radius.
		float cy = bottom - radius - mPercent * (bottom - top - 3 * radius);
		mPaint.setColor(Color.parseColor("#ffd54f"));
		mPaint.setStrokeWidth(2 * density);
		canvas.save();
		canvas.rotate(mRotation, cx, cy);
		// Eight rays, 45 degrees apart, run from 1.3 to 1.7 radii out. The canvas is restored
		// afterwards so the circle and skyline are not rotated.
		for (int i = 0; i < 8; i++) {
			canvas.drawLine(cx, cy - radius * 1.3f, cx, cy - radius * 1.7f, mPaint);
			canvas.rotate(45, cx, cy);
		}
		canvas.restore();
		canvas.drawCircle(cx, cy, radius, mPaint);
		// Skyline in front of the sun.
		mPaint.setColor(Color.parseColor("#5c6bc0"));
		float x = 0;
		int i = 0;
		while (x < width) {
			// Sizes cycle through fixed patterns: the first buildings are 16, 23 and 30 dp wide
			// and 14, 25 and 36 dp tall. Buildings are added until one passes the right edge.
			float w = (16 + (i * 7) % 20) * density;
			float h = (14 + (i * 11) % 26) * density;
			canvas.drawRect(x, bottom - h, x + w, bottom, mPaint);
			x += w + 2 * density;
			i++;
		}
	}

	@Override
	public void onUIReset(PtrFrameLayout frame) {
		mPercent = 0;
		mRotation = 0;
		setBarsAlpha(1f);
		invalidate();
	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		// Removing first keeps a second begin from running two spin loops at double speed.
		removeCallbacks(mSpin);
		post(mSpin);
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
		removeCallbacks(mSpin);
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
			PtrIndicator ptrIndicator) {
		// Capped at 1 so an overpull neither lifts the sun past its top position nor makes the
		// bars' alpha negative.
		mPercent = Math.min(1f, ptrIndicator.getCurrentPercent());
		setBarsAlpha(1f - mPercent);
		invalidate();
	}
}
