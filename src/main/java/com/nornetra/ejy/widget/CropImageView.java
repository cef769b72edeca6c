/*
 * Draws a drawable scaled to fit the view and centred, dims everything outside a crop rectangle,
 * and lets a drag move that rectangle within the image. placeImage() computes both rectangles. It
 * runs lazily whenever the frame is empty, which setDrawable() and onSizeChanged() force, so a new
 * image or a new view size centres the frame again. getCropImage() draws the scaled drawable into
 * a bitmap of the frame's size, so the result is at on-screen scale rather than the source
 * resolution.
 */
package com.nornetra.ejy.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows an image fitted into the view with a crop frame of a set size over it; the frame can be
 * dragged around the image, and getCropImage() returns what lies inside it.
 */
public class CropImageView extends View {

	private final Paint mShade = new Paint();
	private final Paint mBorder = new Paint();
	/**
	 * Bounds of the scaled image in view coordinates; mFrame is the crop rectangle and stays empty
	 * until placed.
	 */
	private final Rect mImage = new Rect();
	private final Rect mFrame = new Rect();
	private Drawable mDrawable;
	private int mCropWidth, mCropHeight;
	private float mLastX, mLastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Translucent black used for the four areas around the frame.
		mShade.setColor(0x99000000);
		mBorder.setColor(Color.WHITE);
		mBorder.setStyle(Paint.Style.STROKE);
		mBorder.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	/** The frame is cropWidth x cropHeight px, made smaller if the image is smaller. */
	public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
		mDrawable = drawable;
		mCropWidth = cropWidth;
		mCropHeight = cropHeight;
		// Emptying the frame makes the next draw or crop call placeImage() again.
		mFrame.setEmpty();
		invalidate();
	}

	/** Fits the image into the view (or takes its own size before layout) and centres the frame. */
	private void placeImage() {
		int dw = mDrawable.getIntrinsicWidth();
		int dh = mDrawable.getIntrinsicHeight();
		// Before layout the view size is 0, so the drawable's own size is used; the scale is then
		// 1 and the image is not resized.
		int vw = getWidth() > 0 ? getWidth() : dw;
		int vh = getHeight() > 0 ? getHeight() : dh;
		// Scales the whole image to fit: 1000x500 in a 400x400 view gives min(0.4, 0.8) = 0.4, a
		// 400x200 image placed 100px from the top.
		float scale = Math.min((float) vw / dw, (float) vh / dh);
		int w = (int) (dw * scale);
		int h = (int) (dh * scale);
		mImage.set((vw - w) / 2, (vh - h) / 2, (vw + w) / 2, (vh + h) / 2);
		mDrawable.setBounds(mImage);
		// The frame never exceeds the image, e.g. a 300x300 crop on that 400x200 image becomes
		// 300x200.
		int fw = Math.min(mCropWidth, w);
		int fh = Math.min(mCropHeight, h);
		// Right and bottom are written as left + fw and top + fh, so the frame keeps its exact
		// size even when fw or fh is odd.
		mFrame.set(mImage.centerX() - fw / 2, mImage.centerY() - fh / 2,
				mImage.centerX() - fw / 2 + fw, mImage.centerY() - fh / 2 + fh);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mFrame.setEmpty();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDrawable == null) {
			return;
		}
		if (mFrame.isEmpty()) {
			placeImage();
		}
		mDrawable.draw(canvas);
		// These four rectangles, above, below, left and right of the frame, shade everything
		// except the frame.
		canvas.drawRect(0, 0, getWidth(), mFrame.top, mShade);
		canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mShade);
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mShade);
		canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mShade);
		canvas.drawRect(mFrame, mBorder);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDrawable == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (event.getX() - mLastX);
			int dy = (int) (event.getY() - mLastY);
			// Limits the move to the range from image.left - frame.left to image.right -
			// frame.right, so the frame stays inside the image.
			dx = Math.max(mImage.left - mFrame.left, Math.min(mImage.right - mFrame.right, dx));
			dy = Math.max(mImage.top - mFrame.top, Math.min(mImage.bottom - mFrame.bottom, dy));
			mFrame.offset(dx, dy);
			// Only the applied move is added, so after the frame hits an edge the finger must
			// return to that point before the frame moves back.
			mLastX += dx;
			mLastY += dy;
			invalidate();
			break;
		}
		// Returning true keeps the move events of the gesture coming to this view.
		return true;
	}

	public Bitmap getCropImage() {
		if (mFrame.isEmpty()) {
			placeImage();
		}
		// Needs a drawable from setDrawable(); the frame size is at least 1px only while the
		// scaled image is.
		Bitmap bitmap = Bitmap.createBitmap(mFrame.width(), mFrame.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Shifts the canvas so the frame's top-left corner lands at the bitmap's origin.
		canvas.translate(-mFrame.left, -mFrame.top);
		mDrawable.draw(canvas);
		return bitmap;
	}
}
