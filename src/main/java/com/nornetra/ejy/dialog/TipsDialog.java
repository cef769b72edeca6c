/*
 * Shows a tip dialog with a fixed title and one button that dismisses it. setMsg stores the text
 * and also updates the view once onCreate has built it, and onCreate copies the stored text into
 * the new view, so the latest message shows whether setMsg is called before or after the dialog is
 * shown.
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
import android.widget.TextView;

/**
 * Shows a tip (setMsg) with a button that closes it.
 */
public class TipsDialog extends Dialog {

	/**
	 * This stays null until onCreate runs, so a setMsg call made before show() only stores the
	 * text.
	 */
	private TextView tvMessage;
	private String message;

	public TipsDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(getContext());
		title.setText("提示");
		title.setGravity(Gravity.CENTER);
		root.addView(title);
		tvMessage = new TextView(getContext());
		tvMessage.setPadding(0, pad, 0, pad);
		tvMessage.setText(message);
		root.addView(tvMessage);
		Button ok = new Button(getContext());
		ok.setText("知道了");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		root.addView(ok);
		setContentView(root);
		// Touching outside closes the tip, the same as the button does.
		setCanceledOnTouchOutside(true);
	}

	public void setMsg(String msg) {
		message = msg;
		if (tvMessage != null) {
			tvMessage.setText(msg);
		}
	}
}
