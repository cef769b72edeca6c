/*
 * Lays out tag chips left to right, wrapping to a new row when the next chip would pass the right
 * padding. setTags rebuilds every child from the model list: each child is a TagView holding its
 * Tag as its view tag, and all clicks go through onClick to the listener. onMeasure and onLayout
 * walk the children with the same wrapping rule and spacing, so the measured height matches where
 * the children are placed. setDeleteMode only changes labels built by later setTags calls.
 */
package com.nornetra.ejy.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.nornetra.ejy.model.Tag;

import java.util.List;

/**
 * Tags laid out in rows that wrap. Tapping a tag reports it; in delete mode each tag shows a
 * cross to say that a tap removes it.
 */
public class TagListView extends ViewGroup implements View.OnClickListener {

	public interface OnTagClickListener {
		void onTagClick(TagView tagView, Tag tag);
	}

	/**
	 * Gap in pixels between chips in a row and between rows; 8 dp is 16 px at density 2.
	 */
	private final int mSpacing;
	private boolean mDeleteMode;
	private OnTagClickListener mOnTagClickListener;

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpacing = dp(8);
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 12 dp at density 1.5 is 18, plus 0.5 gives 18.5, which
		// truncates to 18; at density 1.75 it is 21 + 0.5, giving 21.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setDeleteMode(boolean deleteMode) {
		mDeleteMode = deleteMode;
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		mOnTagClickListener = listener;
	}

	public void setTags(List<Tag> tags) {
		removeAllViews();
		for (Tag tag : tags) {
			TagView view = new TagView(getContext());
			// mDeleteMode is read here, so setDeleteMode must come before setTags for the cross to
			// show.
			view.setText(mDeleteMode ? tag.getTitle() + " ×" : tag.getTitle());
			view.setTextColor(Color.parseColor("#666666"));
			view.setPadding(dp(12), dp(5), dp(12), dp(5));
			// A background id of 0 means none is given, so a rounded grey outline is drawn
			// instead.
			if (tag.getBackgroundResId() != 0) {
				view.setBackgroundResource(tag.getBackgroundResId());
			} else {
				GradientDrawable bg = new GradientDrawable();
				bg.setCornerRadius(dp(14));
				bg.setStroke(dp(1), Color.parseColor("#cccccc"));
				view.setBackground(bg);
			}
			// A drawable id of 0 leaves that side without an image.
			view.setCompoundDrawablesWithIntrinsicBounds(tag.getLeftDrawableResId(), 0,
					tag.getRightDrawableResId(), 0);
			view.setTag(tag);
			view.setOnClickListener(this);
			addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		if (mOnTagClickListener != null) {
			// The casts hold because every child that setTags adds is a TagView with its Tag as
			// view tag.
			mOnTagClickListener.onTagClick((TagView) v, (Tag) v.getTag());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int maxRight = width - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child may be at most as wide as the space inside the padding; its height is
			// unconstrained.
			child.measure(MeasureSpec.makeMeasureSpec(maxRight - getPaddingLeft(), MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// The x > left-padding check keeps a chip wider than the row on a row of its own
			// instead of leaving an empty row first; with 300 px inside, x at 250 and a chip 80
			// wide, 330 > 300 moves it to the next row.
			if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			x += child.getMeasuredWidth() + mSpacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// Height is the top of the last row plus its tallest chip plus bottom padding; width is
		// taken from the spec as given.
		setMeasuredDimension(width, resolveSize(y + lineHeight + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Same wrapping rule as onMeasure, so chips land where the measured height allowed for
			// them.
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + mSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
