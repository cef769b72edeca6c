/*
 * Hosts a two-tab search screen, 线路 and 吃住行, whose pages are a SearchLineFragment and a
 * SearchPOIFragment; each gets the tab position, user id and city in its arguments. The search box
 * never calls the fragments directly. Instead it sends the SEARCH_KEY_CONTENT_BROADCAST broadcast,
 * with the trimmed text in the search extra, when the keyboard search or go action fires, when the
 * box becomes empty, and when another tab is selected. The tab index comes from the position extra
 * at start and is updated on each tab change; it is kept in mPosition and exposed, with the city
 * and the text, through the public getters.
 */
package com.nornetra.ejy.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseFragmentActivity;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.widget.NoScrollViewPager;
import com.nornetra.ejy.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class GlobalSearchActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private SlidingTabLayout mSlidingTabLayout;
	private NoScrollViewPager mViewPager;
	private EditText edtSearch;
	private ImageView edtDelete;
	/**
	 * Tab titles; the array length sets both the page count and the offscreen page limit.
	 */
	private String[] searchs = { "线路", "吃住行" };
	private MyPagerAdapter mAdapter;
	private String userId;
	private String cityName;
	private int mPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_global_search);
		init();
	}

	@Override
	public void init() {
		setActionBarLayout(findViewById(R.id.actionBar));

		mViewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		edtSearch = (EditText) findViewById(R.id.edt_search);
		edtDelete = (ImageView) findViewById(R.id.img_edt_delete);
		
		List<Integer> noScroll = new ArrayList<Integer>();
		noScroll.add(0);
		noScroll.add(1);
		mViewPager.setNoScroll(noScroll);

		userId = SharedPreferencesUtil.getUserId(this);
		Intent intent = getIntent();
		// The position extra chooses the starting tab and defaults to 0.
		mPosition = intent.getIntExtra("position", 0);
		cityName = intent.getStringExtra("city");

		mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator,
				android.R.id.text1);
		mSlidingTabLayout.setDistributeEvenly(true);
		mSlidingTabLayout.setTextViewLisetener(true);

		mAdapter = new MyPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		// With two pages, a limit of 2 keeps both pages alive while the other one is showing.
		mViewPager.setOffscreenPageLimit(searchs.length);
		mViewPager.setCurrentItem(mPosition);
		mSlidingTabLayout.setViewPager(mViewPager);

		findViewById(R.id.btn_left).setOnClickListener(this);

		edtSearch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the search and go actions hide the keyboard and broadcast the text;
						// returning true consumes them, while any other action falls through to
						// default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| actionId == EditorInfo.IME_ACTION_GO) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									edtSearch.getWindowToken(), 0);

							Intent intent = new Intent(
									"SEARCH_KEY_CONTENT_BROADCAST");
							intent.putExtra("search", edtSearch.getText()
									.toString().trim());
							sendBroadcast(intent);
							return true;
						}
						return false;
					}
				});

		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String search = s.toString().trim();
				// Clearing the box broadcasts an empty search at once; non-empty typing only shows
				// the delete icon and broadcasts nothing until the keyboard action fires.
				if ("".equals(search)) {
					edtDelete.setVisibility(View.GONE);
					Intent intent = new Intent(
							"SEARCH_KEY_CONTENT_BROADCAST");
					intent.putExtra("search", search);
					sendBroadcast(intent);
				} else {
					edtDelete.setVisibility(View.VISIBLE);
				}
			}
		});

		mSlidingTabLayout
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						// Sends the current text again so the newly selected tab gets the same
						// query.
						mPosition = position;
						Intent intent = new Intent(
								"SEARCH_KEY_CONTENT_BROADCAST");
						intent.putExtra("search", edtSearch.getText()
								.toString().trim());
						sendBroadcast(intent);
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

		edtDelete.setOnClickListener(this);
	}

	class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 gives the line search page and any other position gives the POI page;
			// FragmentPagerAdapter calls this only when it holds no fragment for that position, so
			// the arguments carry userId and cityName as they are at that moment.
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new SearchLineFragment();
				break;
			default:
				fragment = new SearchPOIFragment();
				break;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			bundle.putString("userId", userId);
			bundle.putString("city", cityName);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return searchs[position];
		}

		@Override
		public int getCount() {
			return searchs.length;
		}
	}

	public void setSearchText(String text) {
		edtSearch.setText(text);
	}

	public String getSearchText() {
		return edtSearch.getText().toString().trim();
	}

	public String getCityName() {
		return cityName;
	}
	
	public int getPosition() {
		return mPosition;
	}

	@Override
	public void onClick(View v) {
		// One listener serves both the back button and the delete icon; clearing the text here
		// triggers afterTextChanged, which broadcasts the empty search.
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.img_edt_delete:
			edtSearch.setText("");
			break;
		}
	}
}
