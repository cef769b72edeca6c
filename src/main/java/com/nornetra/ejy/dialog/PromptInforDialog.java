/*
 * Builds a white, padded vertical layout in code when the dialog is created: a centered title, the
 * message rendered as HTML, then a row with the cancel and ok buttons side by side. All text and
 * the listener are fixed by the constructor and are read only in onCreate.
 */
package com.nornetra.ejy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two-button prompt with a title and an HTML message. The buttons only forward to the listener;
 * dismissing is left to the caller.
 */
public class PromptInforDialog extends Dialog {

	private String title, message, ok, cancel;
	private MyDialogListener listener;

	public interface MyDialogListener {
		void ok();

		void cancel();
	}

	public PromptInforDialog(Context context, int theme, String title, String message, String ok,
			String cancel, MyDialogListener listener) {
		super(context, theme);
		this.title = title;
		this.message = message;
		this.ok = ok;
		this.cancel = cancel;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status bar flag is only added on API 19 and above, because the flag does
		// not exist on older versions.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// Converts 16 dp to pixels; at a density of 2.0 this gives 32 px, and the int cast drops
		// any fraction.
		int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad);
		TextView tvTitle = new TextView(getContext());
		tvTitle.setText(title);
		tvTitle.setGravity(Gravity.CENTER);
		root.addView(tvTitle);
		TextView tvMessage = new TextView(getContext());
		tvMessage.setPadding(0, pad, 0, pad);
		// Html.fromHtml lets the message carry tags such as <b> and turns them into styled text.
		tvMessage.setText(Html.fromHtml(message));
		root.addView(tvMessage);
		LinearLayout buttons = new LinearLayout(getContext());
		Button btnCancel = new Button(getContext());
		btnCancel.setText(cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener the button does nothing at all.
				if (listener != null) {
					listener.cancel();
				}
			}
		});
		// A width of 0 with weight 1 on each button splits the row evenly, with cancel on the left
		// and ok on the right.
		buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button btnOk = new Button(getContext());
		btnOk.setText(ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.ok();
				}
			}
		});
		buttons.addView(btnOk, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);
		// Touching outside cancels the dialog without calling either listener method.
		setCanceledOnTouchOutside(true);
	}
}
