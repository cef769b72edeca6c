/*
 * Builds a black full-screen view in code, with the image fit to center and an optional caption at
 * the bottom, then animates the image in from the thumbnail's rectangle given in the intent. A
 * pinch scales the image between 1x and 4x around the fingers. A touch that ends without a second
 * finger, or the back key, resets the scale and plays the reverse animation before finishing with
 * no window transition. animateFromSource is static and reads only the intent extras and the
 * target view.
 */
package com.nornetra.ejy.gallery;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.utils.ImageLoaderUtils;

/**
 * 大图查看：从点击的小图位置放大进入，双指缩放，单击缩回原位退出。
 * extras：imgPath（imgType为"1"时是网址，否则是本地文件），imgDesc 说明，
 * locationX/locationY/width/height 小图在屏幕上的位置和大小
 */
public class SpaceImageDetailActivity extends BaseActivity {

	private ImageView mImage;
	/**
	 * Holds the current pinch zoom; onScale keeps it within [1, 4]. close resets the view's scale
	 * but leaves this field as it is.
	 */
	private float mScale = 1f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public void init() {
		Intent intent = getIntent();
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		mImage = new ImageView(this);
		mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		root.addView(mImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		String desc = intent.getStringExtra("imgDesc");
		if (desc != null && !"".equals(desc)) {
			TextView tvDesc = new TextView(this);
			tvDesc.setText(desc);
			tvDesc.setTextColor(Color.WHITE);
			tvDesc.setPadding(dp2px(12), dp2px(12), dp2px(12), dp2px(12));
			root.addView(tvDesc, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		setContentView(root);

		String path = intent.getStringExtra("imgPath");
		if (path != null && !"1".equals(intent.getStringExtra("imgType")) && !path.contains("://")) {
			path = "file://" + path;
		}
		ImageLoaderUtils.getInstance().loadImage(mImage, path);

		final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(this,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Multiplies by the gesture's factor and then clamps the result. At 3.5
						// with a factor of 1.5, the product 5.25 becomes 4; anything below 1 snaps
						// back to 1.
						mScale = Math.max(1f, Math.min(mScale * detector.getScaleFactor(), 4f));
						mImage.setPivotX(detector.getFocusX());
						mImage.setPivotY(detector.getFocusY());
						mImage.setScaleX(mScale);
						mImage.setScaleY(mScale);
						return true;
					}
				});
		mImage.setOnTouchListener(new View.OnTouchListener() {
			private boolean scaled;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scaleDetector.onTouchEvent(event);
				// Any event with two or more pointers marks the gesture as a pinch, so the
				// ACTION_UP that ends it does not close the viewer.
				if (event.getPointerCount() > 1) {
					scaled = true;
				}
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					if (!scaled) {
						// Any single-finger gesture, whether a tap or a drag, closes the viewer on
						// release.
						close();
					}
					// Reset so that the next gesture starts out counted as a tap.
					scaled = false;
				}
				return true;
			}
		});
		animateFromSource(intent, mImage, true, null);
	}

	@Override
	public void onBackPressed() {
		close();
	}

	private void close() {
		// The image goes back to 1x first, so the exit animation starts from the unzoomed image.
		mImage.setScaleX(1f);
		mImage.setScaleY(1f);
		animateFromSource(getIntent(), mImage, false, new Runnable() {
			@Override
			public void run() {
				finish();
				// No window animation is used, so shrinking back to the thumbnail is the only
				// transition.
				overridePendingTransition(0, 0);
			}
		});
	}

	/**
	 * 在小图（extras locationX/locationY/width/height）与全屏之间做缩放动画；
	 * enter为true时从小图放大到全屏，否则缩回小图，结束后执行end
	 */
	public static void animateFromSource(final Intent intent, final View target, final boolean enter, final Runnable end) {
		final int width = intent.getIntExtra("width", 0);
		final int height = intent.getIntExtra("height", 0);
		// The work is posted so the view has a size and a screen position first. If the extras are
		// missing or the view has zero size, the animation is skipped and end runs at once.
		target.post(new Runnable() {
			@Override
			public void run() {
				if (width <= 0 || height <= 0 || target.getWidth() == 0 || target.getHeight() == 0) {
					if (end != null) {
						end.run();
					}
					return;
				}
				int[] origin = new int[2];
				target.getLocationOnScreen(origin);
				// These scale factors and offsets map the full view onto the thumbnail. For
				// example, a 270 px wide thumbnail over a 1080 px view gives sx 0.25, and
				// locationX 40 with the view at x 0 gives tx 40.
				float sx = (float) width / target.getWidth();
				float sy = (float) height / target.getHeight();
				float tx = intent.getIntExtra("locationX", 0) - origin[0];
				float ty = intent.getIntExtra("locationY", 0) - origin[1];
				// The pivot moves to the top-left corner so that scale plus translation puts the
				// view's corner on the thumbnail's corner. This also replaces any pivot left over
				// from pinching.
				target.setPivotX(0);
				target.setPivotY(0);
				if (enter) {
					target.setScaleX(sx);
					target.setScaleY(sy);
					target.setTranslationX(tx);
					target.setTranslationY(ty);
					// On enter the view starts at the thumbnail transform and animates to identity
					// over 300 ms; on exit it animates the other way and only then runs end.
					target.animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0).setDuration(300);
				} else {
					target.animate().scaleX(sx).scaleY(sy).translationX(tx).translationY(ty).setDuration(300)
							.withEndAction(end);
				}
			}
		});
	}
}
