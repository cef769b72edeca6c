/*
 * Lets the user preview one of nine colour styles, numbered 0 to 8, and save the choice. init
 * loads the saved index from the private "styles" preferences into the styles field. Each swatch
 * click overwrites that field and recolours two layouts and the title as a preview, without saving
 * anything. Only the OK button writes the field back under the same key and then sends
 * NORNETRA_THEME_SETTING_BROADCAST, so the themed widgets re-read the preference. Cancel just
 * finishes and leaves the stored value as it was.
 */
package com.nornetra.ejy.theme;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;

/**
 * 界面风格设置
 *
 */
public class StylesSettingActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Preview targets: every swatch click gives both layouts the same background colour.
	 */
	private ThemeRelativelayout mLayout1;
	private ThemeRelativelayout mLayout2;
	/**
	 * The title's text colour is reset on every swatch click.
	 */
	private TextView mTitle;

	/**
	 * Index of the style chosen on this screen. It starts at 0, is replaced by the stored value in
	 * init, and is persisted only when OK is clicked.
	 */
	int styles = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_styles_setting);
		// init must run after setContentView, because every findViewById in it searches the
		// inflated layout.
		init();
	}

	@Override
	public void init() {
		setActionBarLayout(findViewById(R.id.actionBar));
		mTitle = (TextView) findViewById(R.id.tv_style_set_title);
		mLayout1 = (ThemeRelativelayout) findViewById(R.id.themeRelativelayout1);
		mLayout2 = (ThemeRelativelayout) findViewById(R.id.themeRelativelayout2);
		// Defaults to 0 when no style has been saved yet, so pressing OK without touching a swatch
		// stores 0.
		styles = getSharedPreferences("styles", MODE_PRIVATE).getInt("styles",
				0);
		// All nine swatches and both buttons share the onClick below, which tells them apart by
		// view id.
		findViewById(R.id.bg_style_set_0).setOnClickListener(this);
		findViewById(R.id.bg_style_set_1).setOnClickListener(this);
		findViewById(R.id.bg_style_set_2).setOnClickListener(this);
		findViewById(R.id.bg_style_set_3).setOnClickListener(this);
		findViewById(R.id.bg_style_set_4).setOnClickListener(this);
		findViewById(R.id.bg_style_set_5).setOnClickListener(this);
		findViewById(R.id.bg_style_set_6).setOnClickListener(this);
		findViewById(R.id.bg_style_set_7).setOnClickListener(this);
		findViewById(R.id.bg_style_set_8).setOnClickListener(this);
		findViewById(R.id.btn_style_cancel).setOnClickListener(this);
		findViewById(R.id.btn_style_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The preferences object is fetched on every click, but only the OK branch uses it.
		SharedPreferences sp = getSharedPreferences("styles", MODE_PRIVATE);
		switch (v.getId()) {
		case R.id.btn_style_cancel:
			finish();
			break;
		case R.id.btn_style_ok:
			// commit stores the value before the broadcast below goes out, so receivers that read
			// the "styles" key when it arrives get the new index.
			sp.edit().putInt("styles", styles).commit();
			// Every themed widget currently attached to a window has a receiver registered for
			// this action and recolours itself when it arrives.
			sendBroadcast(new Intent("NORNETRA_THEME_SETTING_BROADCAST"));
			finish();
			break;
		// Swatch cases share one pattern. For example, swatch 3 sets styles to 3, paints both
		// layouts with bg_style_3 and turns the title white. None of them saves anything.
		case R.id.bg_style_set_0:
			styles = 0;
			int bgcolor = getResources().getColor(R.color.bg_style_0);
			// The title text is white for every style; only the background differs.
			int tvcolor = getResources().getColor(R.color.white);
			mLayout1.setBackgroundColor(bgcolor);
			mLayout2.setBackgroundColor(bgcolor);
			mTitle.setTextColor(tvcolor);
			break;
		case R.id.bg_style_set_1:
			styles = 1;
			int bgcolor1 = getResources().getColor(R.color.bg_style_1);
			int tvcolor1 = getResources().getColor(R.color.white);
			mLayout1.setBackgroundColor(bgcolor1);
			mLayout2.setBackgroundColor(bgcolor1);
			mTitle.setTextColor(tvcolor1);
			break;
		case R.id.bg_style_set_2:
			styles = 2;
			int bgcolor2 = getResources().getColor(R.color.bg_style_2);
			int tvcolor2 = getResources().getColor(R.color.white);
			mLayout1.setBackgroundColor(bgcolor2);
			mLayout2.setBackgroundColor(bgcolor2);
			mTitle.setTextColor(tvcolor2);
			break;
		case R.id.bg_style_set_3:
			styles = 3;
			int bgcolor3 = getResources().getColor(R.color.bg_style_3);
			int tvcolor3 = getResources().getColor(R.color.white);
			mLayout1.setBackgroundColor(bgcolor3);
			mLayout2.setBackgroundColor(bgcolor3);
			mTitle.setTextColor(tvcolor3);
			break;
		case R.id.bg_style_set_4:
			styles = 4;
			int bgcolor4 = getResources().getColor(R.color.bg_style_4);
			int tvcolor4 = getResources().getColor(R.color.white);
			mLayout1.setBackgroundColor(bgcolor4);
			mLayout2.setBackgroundColor(bgcolor4);
			mTitle.setTextColor(tvcolor4);
			break;
		case R.id.bg_style_set_5:
			styles = 5;
			int bgcolor5 = getResources().getColor(R.color.bg_style_5);
			int tvcolor5 = getResources().getColor(R.color.white);
			mLayout1.setBackgroundColor(bgcolor5);
			mLayout2.setBackgroundColor(bgcolor5);
			mTitle.setTextColor(tvcolor5);
			break;
		case R.id.bg_style_set_6:
			styles = 6;
			int bgcolor6 = getResources().getColor(R.color.bg_style_6);
			int tvcolor6 = getResources().getColor(R.color.white);
			mLayout1.setBackgroundColor(bgcolor6);
			mLayout2.setBackgroundColor(bgcolor6);
			mTitle.setTextColor(tvcolor6);
			break;
		case R.id.bg_style_set_7:
			styles = 7;
			int bgcolor7 = getResources().getColor(R.color.bg_style_7);
			int tvcolor7 = getResources().getColor(R.color.white);
			mLayout1.setBackgroundColor(bgcolor7);
			mLayout2.setBackgroundColor(bgcolor7);
			mTitle.setTextColor(tvcolor7);
			break;
		case R.id.bg_style_set_8:
			styles = 8;
			int bgcolor8 = getResources().getColor(R.color.bg_style_8);
			int tvcolor8 = getResources().getColor(R.color.white);
			mLayout1.setBackgroundColor(bgcolor8);
			mLayout2.setBackgroundColor(bgcolor8);
			mTitle.setTextColor(tvcolor8);
			break;
		// Clicks from any other view change nothing.
		default:
			break;
		}

	}

}
