/*
 * Envelope shapes fall from above the top edge to below the bottom edge during one 3-second run
 * started by startAnimation. Each envelope gets a random horizontal fraction and a random start
 * delay. The animator only stores its progress and invalidates. onDraw places every envelope from
 * that progress and its delay alone.
 */
package com.nornetra.ejy.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.Random;

/**
 * Red envelopes falling across the view once, for about three seconds.
 */
public class RedWalletAnim extends View {

	private static final int COUNT = 12;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final float[] mX = new float[COUNT];
	private final float[] mDelay = new float[COUNT];
	/**
	 * Starts above 1 so that onDraw draws nothing until the first animation frame.
	 */
	private float mProgress = 2f;

	public RedWalletAnim(Context context) {
		super(context);
	}

	public void startAnimation() {
		Random random = new Random();
		for (int i = 0; i < COUNT; i++) {
			mX[i] = random.nextFloat();
			// The delay is at most 0.6 of the fall. Because progress is scaled by 1.6, even the
			// latest envelope has left the view when progress reaches 1.
			mDelay[i] = random.nextFloat() * 0.6f;
		}
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(3000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mProgress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mProgress > 1f) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		float w = 24 * density;
		float h = 32 * density;
		for (int i = 0; i < COUNT; i++) {
			// Scaling by the width minus one envelope keeps the whole envelope inside the view
			// horizontally.
			float left = mX[i] * (getWidth() - w);
			// With delay 0.3, the top is -h at progress 0.1875, where 1.6 * p equals the delay. It
			// reaches the view height at progress 0.8125, where the factor becomes 1.
			float top = (mProgress * 1.6f - mDelay[i]) * (getHeight() + h) - h;
			mRect.set(left, top, left + w, top + h);
			mPaint.setColor(Color.parseColor("#e83a2f"));
			canvas.drawRoundRect(mRect, 3 * density, 3 * density, mPaint);
			mPaint.setColor(Color.parseColor("#f8d26a"));
			canvas.drawCircle(mRect.centerX(), top + h * 0.4f, w / 5, mPaint);
		}
	}
}
