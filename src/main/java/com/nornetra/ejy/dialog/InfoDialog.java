/*
 * Shows a message with OK and cancel buttons and forwards taps on either button to a
 * MyDialogListener. The listener can tell the buttons apart by the view it receives. A separate
 * back button only dismisses the dialog and does not notify the listener.
 */
package com.nornetra.ejy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.nornetra.ejy.R;

public class InfoDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private String message;
	private MyDialogListener listener;
	private Button btncancle;
	private Button btnok;
	private TextView tvMessage;

	public interface MyDialogListener {
		void onClick(View v);
	}

	/**
	 * Leaves message and listener unset; only the four-argument constructor supplies them.
	 */
	public InfoDialog(Context context) {
		super(context);
		this.context = context;
	}

	public InfoDialog(Context context, int theme, String message,
			MyDialogListener listener) {
		super(context, theme);
		this.context = context;
		this.message = message;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			// 设置透明状态栏
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.info_dialog);
		btncancle = (Button) findViewById(R.id.btn_my_cancel);
		btnok = (Button) findViewById(R.id.btn_my_ok);
		tvMessage = (TextView) findViewById(R.id.text_message);
		tvMessage.setText(message);
		btncancle.setOnClickListener(this);
		btnok.setOnClickListener(this);

		// This button is handled inline rather than through onClick, so the listener never sees
		// it.
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InfoDialog.this.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		listener.onClick(v);

	}
}
