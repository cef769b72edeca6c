/*
 * Shows three guide pages built in code, each with a centered title and description on a gradient
 * background, and a row of dots that marks the current page. The start button appears only on the
 * last page. Pressing it clears the first-open flag, opens MainActivity and finishes this screen.
 * PAGES and BACKGROUNDS are indexed by the same page position, and the number of dots comes from
 * PAGES.
 */
package com.nornetra.ejy.guide;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.utils.SharedPreferencesUtil;

/**
 * 首次打开的引导页：滑过各页后进入首页，并记下已不是首次打开
 */
public class ViewGroupActivity extends BaseActivity {

	/**
	 * Each row is {title, description}. A new row needs a matching entry in BACKGROUNDS, because
	 * instantiateItem indexes both arrays by position.
	 */
	private static final String[][] PAGES = {
			{ "发现身边好景点", "景点、门票、周边服务一手掌握" },
			{ "组队出行 实时对讲", "口令组队，共享位置，按住说话" },
			{ "精品线路 说走就走", "跟着线路出发，沿途寻宝赢好礼" } };
	private static final int[] BACKGROUNDS = { R.drawable.shape_of_gradient_color_style1_to_light,
			R.drawable.shape_of_gradient_color_style2_to_light, R.drawable.shape_of_gradient_color_style3_to_light };

	private LinearLayout layoutDots;
	private View btnStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_group_activity);
		init();
	}

	@Override
	public void init() {
		ViewPager viewPager = (ViewPager) findViewById(R.id.vp_guide);
		layoutDots = (LinearLayout) findViewById(R.id.layout_guide_dots);
		btnStart = findViewById(R.id.btn_guide_start);
		// Adds one 8 dp dot per page with 5 dp of margin on each side; showPage sets their colors
		// later.
		for (int i = 0; i < PAGES.length; i++) {
			View dot = new View(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp2px(8), dp2px(8));
			lp.setMargins(dp2px(5), 0, dp2px(5), 0);
			layoutDots.addView(dot, lp);
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is its own view, so instantiateItem returns the view it added
				// and destroyItem removes that same view.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				LinearLayout page = new LinearLayout(ViewGroupActivity.this);
				page.setOrientation(LinearLayout.VERTICAL);
				page.setGravity(Gravity.CENTER);
				page.setBackgroundResource(BACKGROUNDS[position]);
				TextView title = new TextView(ViewGroupActivity.this);
				title.setText(PAGES[position][0]);
				title.setTextSize(26);
				title.setTextColor(Color.WHITE);
				TextView desc = new TextView(ViewGroupActivity.this);
				desc.setText(PAGES[position][1]);
				desc.setTextSize(15);
				desc.setTextColor(Color.WHITE);
				desc.setPadding(0, dp2px(12), 0, 0);
				page.addView(title);
				page.addView(desc);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferencesUtil.setFristOpenApp(ViewGroupActivity.this, false);
				startActivity(new Intent(ViewGroupActivity.this, MainActivity.class));
				finish();
				overridePendingTransition(R.anim.anim_light_out, R.anim.anim_light_in);
			}
		});
		// onPageSelected does not fire for the first page, so the starting dots and button state
		// are set here.
		showPage(0);
	}

	private void showPage(int position) {
		for (int i = 0; i < layoutDots.getChildCount(); i++) {
			// The current dot is opaque white; the others are white with alpha 0x66, about 40%.
			layoutDots.getChildAt(i).setBackgroundColor(i == position ? Color.WHITE : 0x66FFFFFF);
		}
		// INVISIBLE, unlike GONE, keeps the button's space reserved in the layout.
		btnStart.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.INVISIBLE);
	}
}
