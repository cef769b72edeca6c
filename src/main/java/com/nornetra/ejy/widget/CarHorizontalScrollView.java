/*
 * Shows a horizontal row of user head images held in one LinearLayout child, built from Userbean
 * entries whose ids are stored as view tags. Callers can rebuild or extend the row, remove an
 * entry, clear every ring, or ring one user and scroll to it. addHeadImageList and addHeadImage
 * both attach the row with addView and then call resetScrollWidth with the speaker id, which
 * measures the items and scrolls. Every lookup matches the view tag against the user id and stops
 * at the first match, so ids are expected to be unique.
 */
package com.nornetra.ejy.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.nornetra.ejy.R;
import com.nornetra.ejy.data.Userbean;
import com.nornetra.ejy.utils.DeviceUtil;
import com.nornetra.ejy.utils.ImageLoaderUtils;

import java.util.LinkedList;

public class CarHorizontalScrollView extends HorizontalScrollView {
	private LinearLayout headView;
	/**
	 * Width available for the centering check: screen width minus 90dp, set only by the
	 * two-argument constructor and 0 otherwise.
	 */
	private int mWitdh;
	private int mScreenWitdh;

	public CarHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			headView = new LinearLayout(context);
			headView.setOrientation(LinearLayout.HORIZONTAL);
		}

	}

	public CarHorizontalScrollView(Context context) {
		super(context);
		if (!isInEditMode()) {
			headView = new LinearLayout(context);
			headView.setOrientation(LinearLayout.HORIZONTAL);
		}
	}

	public CarHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			headView = new LinearLayout(context);
			headView.setOrientation(LinearLayout.HORIZONTAL);
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			mScreenWitdh = outMetrics.widthPixels;
			mWitdh = mScreenWitdh - DeviceUtil.dip2px(context, 90.0f);
		}

	}

	public void resetScrollWidth(String userId) {

		int width = 0;
		ViewGroup linear = (ViewGroup) getChildAt(0);
		// A null or empty id, a missing row, or an empty row leaves nothing to highlight.
		if (userId == null || "".equals(userId) || linear == null
				|| linear.getChildCount() < 1) {
			return;
		}

		int index = 0;
		boolean isExist = false;

		for (int i = 0; i < linear.getChildCount(); i++) {
			View v = linear.getChildAt(i);
			// UNSPECIFIED specs make each item report its natural width even before layout; the
			// widths summed up to and including the match give that item's right edge.
			v.measure(
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			width += v.getMeasuredWidth();
			String tag = (String) v.getTag();
			index = i;
			if (userId.equals(tag)) {
				isExist = true;
				break;
			}
		}
		if (isExist) {
			RoundImageView roundImageView = (RoundImageView) linear.getChildAt(
					index).findViewById(R.id.head_image);
			roundImageView.setOutsidColor(Color.parseColor("#2dcf75"), true);
			// Scrolls so the match's right edge lines up with the viewport's right edge. Example:
			// three 100px items with the match second gives width 200; a 150px viewport scrolls to
			// 50, a 250px viewport stays at 0.
			if (width < getWidth()) {
				smoothScrollTo(0, 0);
			} else {
				smoothScrollTo(width - getWidth(), 0);
			}
		}

	}

	public void reset() {
		ViewGroup linear = (ViewGroup) getChildAt(0);
		if (linear != null) {
			for (int i = 0; i < linear.getChildCount(); i++) {
				View v = linear.getChildAt(i);
				// Each child is assumed to contain a head_image view; its ring is set to white
				// with the flag cleared.
				RoundImageView roundImageView = (RoundImageView) v
						.findViewById(R.id.head_image);
				roundImageView
						.setOutsidColor(Color.rgb(255, 255, 255), false);
			}
		}

	}

	public void removeHeadImage(String userId) {
		ViewGroup linear = (ViewGroup) getChildAt(0);
		if (userId == null || "".equals(userId) || linear == null
				|| linear.getChildCount() < 1) {
			return;
		}
		int index = 0;
		boolean isExist = false;
		for (int i = 0; i < linear.getChildCount(); i++) {
			View v = linear.getChildAt(i);
			String tag = (String) v.getTag();
			index = i;
			if (userId.equals(tag)) {
				isExist = true;
				break;
			}
		}
		if (isExist) {
			// Only the first item tagged with this id is removed.
			linear.removeViewAt(index);
		}

	}

	public void removeAllHeadImage() {
		try {
			ViewGroup linear = (ViewGroup) getChildAt(0);
			if (linear != null && linear.getChildCount() > 0) {
				// Emptying headView and then detaching it from this view lets addView attach it
				// again; any exception thrown here is caught and ignored.
				linear.removeAllViews();
			}
			removeAllViews();
		} catch (Exception e) {
		}

	}

	public void addHeadImageList(LinkedList<Userbean> headImages, Activity context, String speakId) {
		removeAllHeadImage();
		int index = 0;
		int total = 0;
		int count = headImages.size();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		for (Userbean user : headImages) {

			String headUrl = user.headUrl;
			final String userId = user.id;
			View viewContent = context.getLayoutInflater().inflate(
					R.layout.item_head, null);
			RoundImageView roundImageView = (RoundImageView) viewContent
					.findViewById(R.id.head_image);
			roundImageView.setTag(userId);
			roundImageView.setOnClickListener(user.lister);
			viewContent.setTag(userId);
			// A local icon resource takes priority over the URL; with neither, the image keeps
			// whatever the item layout shows.
			if (user.ico_id > 0) {
				roundImageView.setImageResource(user.ico_id);
			}else if (headUrl != null
					&& !"".equals(headUrl)) {

				ImageLoaderUtils.getInstance().loadHeadImage(roundImageView,
						headUrl);

			}

			if (index == 0) {

				int w = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				viewContent.measure(w, h);
				// Only the first item is measured, plus 2px, and every item is assumed to be that
				// wide. Example: a 60px item gives 62; five users need 310, so the row is centered
				// only if mWitdh exceeds 310.
				total = viewContent.getMeasuredWidth() + 2;
				if (mWitdh > total * count) {
					lp.gravity = Gravity.CENTER;
				}
			}
			index++;
			headView.addView(viewContent);

		}

		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		if (mWitdh > total * count) {
			flp.gravity = Gravity.CENTER;
		}

		addView(headView, flp);

		if (speakId != null && !"".equals(speakId)) {
			resetScrollWidth(speakId);
		}
	}

	/**
	 * Appends one item to the existing row without clearing it first; unlike addHeadImageList it
	 * sets no click listener and no tag on the image, and the centering check compares against one
	 * item's width.
	 */
	public void addHeadImage(Userbean user, Activity context, String speakId) {
		int index = 0;
		int total = 0;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		String headUrl = user.headUrl;
		final String userId = user.id;
		View viewContent = context.getLayoutInflater().inflate(
				com.nornetra.ejy.R.layout.item_head, null);
		RoundImageView roundImageView = (RoundImageView) viewContent
				.findViewById(R.id.head_image);
		viewContent.setTag(userId);

		ImageLoaderUtils.getInstance().loadHeadImage(roundImageView, headUrl);

		if (index == 0) {

			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			viewContent.measure(w, h);
			total = viewContent.getMeasuredWidth() + 2;
			if (mWitdh > total) {
				lp.gravity = Gravity.CENTER;
			}
		}
		headView.addView(viewContent);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		if (mWitdh > total) {
			flp.gravity = Gravity.CENTER;
		}
		// headView is already this view's child, and adding a view that has a parent throws, so it
		// is detached first.
		removeAllViews();
		addView(headView, flp);
		if (speakId != null && !"".equals(speakId)) {
			resetScrollWidth(speakId);
		}

	}

}
