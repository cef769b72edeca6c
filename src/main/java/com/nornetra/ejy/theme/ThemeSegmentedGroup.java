/*
 * The colour is read from the "styles" SharedPreferences and cached in mColor. After inflation,
 * updateBackground gives each child a state-list background and, for RadioButtons, removes the
 * radio circle and sets text colours. While the view is attached, a receiver for the theme
 * broadcast reads the colour again and restyles the children.
 */
package com.nornetra.ejy.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nornetra.ejy.R;

/**
 * RadioGroup drawn as a segmented control in the colour of the "styles" preference: the checked
 * button is filled with it, the others are outlined in it. Recoloured when the theme broadcast
 * arrives while the view is attached.
 */
public class ThemeSegmentedGroup extends RadioGroup {

	/**
	 * One receiver instance per view, so unregistering removes exactly the one that was
	 * registered.
	 */
	private BroadcastReceiver mReceiver = new MyReceiver();
	/**
	 * Shared by updateBackground and segment, so a new colour must be stored here before
	 * restyling.
	 */
	private int mColor;

	public ThemeSegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mColor = styleColor(context);
	}

	/** bg_style_0 to bg_style_8 for styles 0 to 8, otherwise default_color. */
	private int styleColor(Context context) {
		// -1 when the preference was never set, which falls to default_color.
		int styles = context.getSharedPreferences("styles", Context.MODE_PRIVATE).getInt("styles", -1);
		switch (styles) {
		case 0:
			return getResources().getColor(R.color.bg_style_0);
		case 1:
			return getResources().getColor(R.color.bg_style_1);
		case 2:
			return getResources().getColor(R.color.bg_style_2);
		case 3:
			return getResources().getColor(R.color.bg_style_3);
		case 4:
			return getResources().getColor(R.color.bg_style_4);
		case 5:
			return getResources().getColor(R.color.bg_style_5);
		case 6:
			return getResources().getColor(R.color.bg_style_6);
		case 7:
			return getResources().getColor(R.color.bg_style_7);
		case 8:
			return getResources().getColor(R.color.bg_style_8);
		default:
			return getResources().getColor(R.color.default_color);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		updateBackground();
	}

	private void updateBackground() {
		// 5dp in pixels; for example, density 3 gives 15px.
		float radius = 5 * getResources().getDisplayMetrics().density;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			float left = i == 0 ? radius : 0;
			float right = i == count - 1 ? radius : 0;
			// GradientDrawable takes x/y pairs for top-left, top-right, bottom-right and
			// bottom-left. With three children, child 0 gets {r,r,0,0,0,0,r,r} and child 2 gets
			// {0,0,r,r,r,r,0,0}; a single child is rounded on all corners.
			float[] radii = { left, left, right, right, right, right, left, left };
			StateListDrawable bg = new StateListDrawable();
			bg.addState(new int[] { android.R.attr.state_checked }, segment(mColor, radii));
			// The empty state set matches any state and StateListDrawable uses the first match, so
			// it must come after the checked state.
			bg.addState(new int[] {}, segment(Color.WHITE, radii));
			child.setBackground(bg);
			if (child instanceof RadioButton) {
				((RadioButton) child).setButtonDrawable((Drawable) null);
				((RadioButton) child).setTextColor(new ColorStateList(new int[][] {
						{ android.R.attr.state_checked }, {} }, new int[] { Color.WHITE, mColor }));
			}
		}
	}

	private GradientDrawable segment(int fill, float[] radii) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(fill);
		// A 1dp outline in the theme colour on both states, truncated to whole pixels; density 1.5
		// gives 1px.
		shape.setStroke((int) getResources().getDisplayMetrics().density, mColor);
		shape.setCornerRadii(radii);
		return shape;
	}

	@Override
	protected void onAttachedToWindow() {
		IntentFilter filter = new IntentFilter("NORNETRA_THEME_SETTING_BROADCAST");
		// Registered on each attach and removed on detach, so the receiver lives only while the
		// view is in a window.
		getContext().registerReceiver(mReceiver, filter);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		unregist();
		super.onDetachedFromWindow();
	}

	/** Swallows the exception thrown when the receiver is not registered. */
	private void unregist() {
		try {
			getContext().unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// registerReceiver without a handler delivers on the main thread, so views can be
			// restyled directly.
			mColor = styleColor(context);
			updateBackground();
		}
	}
}
