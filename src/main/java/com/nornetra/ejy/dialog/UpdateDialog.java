/*
 * Shows a dialog with a title and a text field, passing the trimmed input to MyDialogListener.ok
 * or signalling cancel.
 */
package com.nornetra.ejy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nornetra.ejy.R;

public class UpdateDialog extends Dialog implements android.view.View.OnClickListener{

	private Button btnok, btncancle;
	/**
	 * Public so callers can read or preset the input, but it stays null until onCreate runs on the
	 * first show.
	 */
	public EditText tvMessage;
	private Context context;
	private String title, hint, ok, cancel;
	private MyDialogListener listener;
	private TextView tvtitle;

	public UpdateDialog(Context context, int theme, String title, String hint, String ok,
                        String cancel, MyDialogListener listener) {
		super(context, theme);
		this.context = context;
		this.title = title;
		this.hint = hint;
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
		setContentView(R.layout.dialog_edit_style);
		tvtitle = (TextView) findViewById(R.id.dialog_title);
		tvMessage = (EditText) findViewById(R.id.dialog_message);
		btnok = (Button) findViewById(R.id.dialog_ok);
		btncancle = (Button) findViewById(R.id.dialog_cancel);
		tvtitle.setText(title);
		tvMessage.setHint(hint);
		btnok.setText(ok);
		btncancle.setText(cancel);
		btncancle.setOnClickListener(this);
		btnok.setOnClickListener(this);

		// Touching outside cancels the dialog without reaching listener.cancel.
		setCanceledOnTouchOutside(true);
	}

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
				// Trimming turns blank input into an empty string before it reaches ok; the dialog
				// stays open unless the listener dismisses it.
				listener.ok(tvMessage.getText().toString().trim());
			}
			break;

		default:
			break;
		}
	}

	public interface MyDialogListener {
		public void ok(String content);

		public void cancel();
	}

}
