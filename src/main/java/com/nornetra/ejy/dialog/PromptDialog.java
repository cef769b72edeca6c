/*
 * Shows a two-button confirmation dialog with a caller-supplied message and button labels,
 * forwarding the clicks to a MyDialogListener.
 */
package com.nornetra.ejy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.nornetra.ejy.R;

public class PromptDialog extends Dialog implements android.view.View.OnClickListener{

	private Button btnok, btncancle;
	private TextView tvMessage;
	private Context context;
	private String message, ok, cancel;
	private MyDialogListener listener;

	public PromptDialog(Context context, int theme, String message, String ok,
                        String cancel, MyDialogListener listener) {
		super(context, theme);
		this.context = context;
		this.message = message;
		this.ok = ok;
		this.cancel = cancel;
		this.listener = listener;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.dialog_prompt_style);
		tvMessage = (TextView) findViewById(R.id.dialog_message);
		tvMessage.setText(message);
		btnok = (Button) findViewById(R.id.dialog_ok);
		btncancle = (Button) findViewById(R.id.dialog_cancel);
		btnok.setText(ok);
		btncancle.setText(cancel);
		btncancle.setOnClickListener(this);
		btnok.setOnClickListener(this);

		// Touching outside cancels the dialog without calling listener.cancel, since the listener
		// only sees button clicks.
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Neither button dismisses the dialog, so the listener must do so if it should close; with a
	 * null listener both buttons do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_cancel:
			if (listener != null) {
				listener.cancel();
			}
			break;
		case R.id.dialog_ok:
			if (listener != null) {
				listener.ok();
			}
			break;

		default:
			break;
		}
	}

	public interface MyDialogListener {
		public void ok();

		public void cancel();
	}

}
