/*
 * The image is clipped to the largest circle centred in the view. When setOutsidColor enables it,
 * a 2 dp ring is stroked just inside that circle, over the image edge.
 */
package com.nornetra.ejy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image in a circle, with an optional coloured ring around it (used to
 * mark the member who is speaking).
 */
public class RoundImageView extends ImageView {

	private final Path mClip = new Path();
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mShowRing;

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setOutsidColor(int color, boolean show) {
		mRingPaint.setColor(color);
		mShowRing = show;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Uses the smaller half-side, so a 100x60 view gets a circle of radius 30.
		float radius = Math.min(cx, cy);
		mClip.reset();
		mClip.addCircle(cx, cy, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
		if (mShowRing) {
			// Drawn after restore so the clip does not cut it, and inset by half the stroke so the
			// stroke stays inside the circle.
			canvas.drawCircle(cx, cy, radius - mRingPaint.getStrokeWidth() / 2, mRingPaint);
		}
	}
}
