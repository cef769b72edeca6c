/*
 * A dialog that builds its own view in onCreate: a padded vertical column on a rounded, mostly
 * opaque black background, holding an indeterminate spinner above a white label. The theme given
 * to the constructor styles the window around it.
 */
package com.nornetra.uploading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wait indicator: a spinner with "加载中…".
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		float density = getContext().getResources().getDisplayMetrics().density;
		// 20 dp of padding, which is 40 px at density 2.
		int pad = (int) (20 * density);
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		// Alpha 0xCC is about 80% opacity.
		bg.setColor(0xCC000000);
		bg.setCornerRadius(8 * density);
		root.setBackground(bg);
		root.addView(new ProgressBar(getContext()));
		TextView text = new TextView(getContext());
		text.setText("加载中…");
		text.setTextColor(Color.WHITE);
		root.addView(text);
		setContentView(root);
	}
}
