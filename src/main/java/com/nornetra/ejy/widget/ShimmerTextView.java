/*
 * The text is drawn through a gradient that goes from the base colour to white at its middle and
 * back to the base colour. An animator moves the gradient right while the view is attached. The
 * animator only records an offset; onDraw shifts the gradient by that offset before the text is
 * drawn.
 */
package com.nornetra.ejy.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView with a band of light that keeps sweeping across its text while it is on screen.
 */
public class ShimmerTextView extends TextView {

	private final Matrix mMatrix = new Matrix();
	private LinearGradient mGradient;
	private ValueAnimator mAnimator;
	private float mOffset;

	public ShimmerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int base = getCurrentTextColor();
		// The gradient spans x from -w to 0 and clamps. With no offset, the whole text is in the
		// base colour and the white band lies left of the view.
		mGradient = new LinearGradient(-w, 0, 0, 0, new int[] { base, Color.WHITE, base },
				new float[] { 0f, 0.5f, 1f }, Shader.TileMode.CLAMP);
		getPaint().setShader(mGradient);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAnimator = ValueAnimator.ofFloat(0f, 2f).setDuration(1500);
		mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The offset runs from 0 to twice the width every 1.5 s. For a 200 px view the
				// white centre moves from -100 to 300, crossing the text in the middle half of
				// each cycle.
				mOffset = (Float) animation.getAnimatedValue() * getWidth();
				invalidate();
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		mAnimator.cancel();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mGradient != null) {
			mMatrix.setTranslate(mOffset, 0);
			mGradient.setLocalMatrix(mMatrix);
		}
		super.onDraw(canvas);
	}
}
