/*
 * Tints the selected-tab indicator of a sliding tab strip from a style index saved in the "styles"
 * preferences file. It applies the index again each time the theme-setting broadcast arrives while
 * the view is attached. The constructor sets the first color, onAttachedToWindow registers the
 * inner receiver, and onDetachedFromWindow removes it, so only views in a window get updates. The
 * receiver rereads the preference instead of reading the intent, so a sender must save the new
 * index before broadcasting.
 */
package com.nornetra.ejy.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.nornetra.ejy.R;
import com.nornetra.ejy.widget.SlidingTabLayout;

public class ThemeSlidingTab extends SlidingTabLayout {
	private BroadcastReceiver mReceiver = new MyReceiver();

	public ThemeSlidingTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		SharedPreferences sp = context.getSharedPreferences("styles", Context.MODE_PRIVATE);
		// Starting at -1 means a missing preferences object or key falls through to the default
		// color branch.
		int styles = -1;
		if(sp != null) 
			styles = sp.getInt("styles", -1);
		int color;
		// Indices 0 through 8 map to bg_style_0 through bg_style_8. Any other value, such as -1 or
		// 9, uses default_color.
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
		this.setSelectedIndicatorColors(color);
	}

	@Override
	protected void onAttachedToWindow() {
		IntentFilter filter = new IntentFilter("NORNETRA_THEME_SETTING_BROADCAST");
		// Registration is tied to attachment and undone on detach, so the receiver is registered
		// only while the view is in a window.
		getContext().registerReceiver(mReceiver, filter);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		unregist();
		super.onDetachedFromWindow();
	}

	public void unregist(){
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. Catching it makes a second call, or a call before attach, do nothing.
		try{
			getContext().unregisterReceiver(mReceiver);
		}catch (Exception e) {
		}
	}
	
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast carries no color and only signals a change, so the index is read from
			// preferences as it stands now.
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
			ThemeSlidingTab.this.setSelectedIndicatorColors(color);
		}

	}
}
