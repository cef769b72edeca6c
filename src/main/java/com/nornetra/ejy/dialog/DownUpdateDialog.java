/*
 * Download progress dialog whose layout is built in code in onCreate: a title, a horizontal bar
 * out of 100, a percent label and a button that forwards clicks to the listener. update may be
 * called before the views exist. The value is stored and applied when onCreate builds them.
 */
package com.nornetra.ejy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Download progress of a new version (update(percent)), with a button that the listener handles
 * (the callers cancel the download).
 */
public class DownUpdateDialog extends Dialog {

	private MyDialogListener listener;
	private ProgressBar progressBar;
	private TextView tvProgress;
	private int progress;

	public interface MyDialogListener {
		void onClick(View v);
	}

	public DownUpdateDialog(Context context, int theme, MyDialogListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 16 dp of padding converted with the density and truncated, giving 48 px at density 3.
		int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(getContext());
		title.setText("正在下载新版本");
		title.setGravity(Gravity.CENTER);
		root.addView(title);
		progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		progressBar.setPadding(0, pad, 0, 0);
		root.addView(progressBar);
		tvProgress = new TextView(getContext());
		tvProgress.setGravity(Gravity.END);
		root.addView(tvProgress);
		Button cancel = new Button(getContext());
		cancel.setText("取消下载");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener the button does nothing, and the dialog itself is never
				// dismissed here.
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		root.addView(cancel);
		setContentView(root);
		// Applies any percentage set before the views existed.
		update(progress);
	}

	public void update(int percent) {
		progress = percent;
		// Before onCreate the views are null, so only the stored value changes.
		if (progressBar != null) {
			progressBar.setProgress(percent);
			// There is no clamping in this method: 150 is shown as 150%, while the bar, limited by
			// its maximum of 100, stays full.
			tvProgress.setText(percent + "%");
		}
	}
}
