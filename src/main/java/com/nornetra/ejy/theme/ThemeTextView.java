/*
 * Colors a TextView's text from the style index in the "styles" preferences file, and recolors it
 * whenever the theme-setting broadcast arrives while the view is attached. The constructor applies
 * the saved color once, and attach and detach register and unregister the inner receiver. The
 * receiver rereads the preference rather than the intent, so the index must be stored before the
 * broadcast is sent.
 */
package com.nornetra.ejy.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nornetra.ejy.R;

public class ThemeTextView extends TextView {

	private BroadcastReceiver mReceiver = new MyReceiver();

	public ThemeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Yields -1 when the key is absent, which selects default_color below.
		int styles = context.getSharedPreferences("styles", Context.MODE_PRIVATE)
				.getInt("styles", -1);
		int color;
		// Index 0 maps to bg_style_0 and index 8 to bg_style_8. Anything outside 0 to 8 gets
		// default_color.
		switch (styles) {
		case 0:
			color = getResources().getColor(R.color.bg_style_0);
			break;
		case 1:
			color = getResources().getColor(R.color.bg_style_1);
			break;
		case 2:
			color = getResources().getColor(R.color.bg_style_2);
			break;
		case 3:
			color = getResources().getColor(R.color.bg_style_3);
			break;
		case 4:
			color = getResources().getColor(R.color.bg_style_4);
			break;
		case 5:
			color = getResources().getColor(R.color.bg_style_5);
			break;
		case 6:
			color = getResources().getColor(R.color.bg_style_6);
			break;
		case 7:
			color = getResources().getColor(R.color.bg_style_7);
			break;
		case 8:
			color = getResources().getColor(R.color.bg_style_8);
			break;
		default:
			color = getResources().getColor(R.color.default_color);
			break;
		}
		this.setTextColor(color);
	}

	@Override
	protected void onAttachedToWindow() {
		IntentFilter filter = new IntentFilter("NORNETRA_THEME_SETTING_BROADCAST");
		// Tying registration to attachment means a detached view neither receives updates nor
		// keeps a registration.
		getContext().registerReceiver(mReceiver, filter);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		unregist();
		super.onDetachedFromWindow();
	}

	private void unregist() {
		// Catches the exception that unregisterReceiver raises for a receiver that is not
		// registered, so a detach without a matching attach ends quietly.
		try {
			getContext().unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent only signals a change, and the color comes from the preference value
			// stored at this moment.
			int styles = context.getSharedPreferences("styles", Context.MODE_PRIVATE)
					.getInt("styles", -1);
			int color;
			switch (styles) {
			case 0:
				color = getResources().getColor(R.color.bg_style_0);
				break;
			case 1:
				color = getResources().getColor(R.color.bg_style_1);
				break;
			case 2:
				color = getResources().getColor(R.color.bg_style_2);
				break;
			case 3:
				color = getResources().getColor(R.color.bg_style_3);
				break;
			case 4:
				color = getResources().getColor(R.color.bg_style_4);
				break;
			case 5:
				color = getResources().getColor(R.color.bg_style_5);
				break;
			case 6:
				color = getResources().getColor(R.color.bg_style_6);
				break;
			case 7:
				color = getResources().getColor(R.color.bg_style_7);
				break;
			case 8:
				color = getResources().getColor(R.color.bg_style_8);
				break;
			default:
				color = getResources().getColor(R.color.default_color);
				break;
			}
			ThemeTextView.this.setTextColor(color);
		}

	}

}
