/*
 * Shows a city picker: a header with the located city and a grid of hot cities, placed above an
 * alphabetised list of area cities that a side letter bar can jump through and a search box can
 * filter. The area list comes from the cache key areaCitiesSort when it is present. Otherwise
 * getCities loads it from the cache key type1 or the type1 table on a worker thread, sorts it, and
 * hands it back to the main thread through handler, which caches and shows it. Location updates
 * start in init, stop in onPause, and restart in onResume until a fix arrives. Tapping the located
 * city or a list row finishes with result code 1018 and the chosen name in the city extra.
 */
package com.nornetra.ejy.poi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.AppSQLite;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.model.City;
import com.nornetra.ejy.utils.ACache;
import com.nornetra.ejy.utils.LocationUtils;
import com.nornetra.ejy.utils.PinyinUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.widget.AdaptiveGridView;
import com.nornetra.ejy.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SelectCityActivity extends BaseActivity implements LocationUtils.MyLocationListener {

	private TextView mTitle;
	private ListView mListView;
	private GridView mGridView;
	private View mHeadView;
	private EditText edtSearch;
	private ImageView btnDelete;
	private TextView tvShow;
	private TextView mTvCity;
	private HotCityAdapter hotAdapter;
	private AreaCityAdapter mAdapter;
	private ACache mCache;

	private SideBar sideBar;

	/**
	 * Full sorted list behind the adapter; the worker thread in getCities writes it, and
	 * searchCity and searchPosition read it on the main thread.
	 */
	private ArrayList<City> areaCities;
	/**
	 * Reused buffer for filter results, cleared at the start of each non-empty search.
	 */
	private ArrayList<City> searchCities = new ArrayList<City>();
	private String cityName;
	/**
	 * True while the list header is shown; it lets searchCity hide the header only once per run of
	 * non-empty input, while the header's height is still the measured one.
	 */
	private boolean isShowHead = true;
	/**
	 * locationPaused marks an onPause since the last onResume; locationFixed stays true after the
	 * first usable fix, so onResume does not restart location.
	 */
	private boolean locationPaused;
	private boolean locationFixed;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17:
				mCache.put("areaCitiesSort", areaCities, 172800);
				mAdapter.setList(areaCities);
				dismLoading();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		init();
	}

	@Override
	public void init() {
		setActionBarLayout(findViewById(R.id.actionBar));
		mTitle = (TextView) findViewById(R.id.tv_title);
		mListView = (ListView) findViewById(R.id.listview);
		sideBar = (SideBar) findViewById(R.id.sidebar);
		tvShow = (TextView) findViewById(R.id.tv_show_txt);

		mHeadView = getLayoutInflater().inflate(R.layout.list_head_city, null);
		mTvCity = (TextView) mHeadView.findViewById(R.id.tv_city);
		mGridView = (AdaptiveGridView) mHeadView.findViewById(R.id.gridview);

		edtSearch = (EditText) findViewById(R.id.edt_search);
		btnDelete = (ImageView) findViewById(R.id.btn_edt_delete);

		mCache = ACache.get(this);

		LocationUtils.start(1000L, false, this);

		mTitle.setText("选择城市");
		// The last saved city name is shown until a location fix replaces it.
		cityName = SharedPreferencesUtil.getCityName(this);
		if (!TextUtils.isEmpty(cityName)) {
			mTvCity.setText(cityName);
			mTvCity.setVisibility(View.VISIBLE);
		}

		// The header takes list position 0, so every adapter row sits one position higher; the
		// item click handler and searchPosition both apply this offset.
		mListView.addHeaderView(mHeadView);
		hotAdapter = new HotCityAdapter(this);
		mGridView.setAdapter(hotAdapter);
		mAdapter = new AreaCityAdapter(this);
		mListView.setAdapter(mAdapter);
		hotAdapter.setList((ArrayList<City>) mCache.getAsObject("type2"));

		// A cached sorted list skips the loading step; a missing or empty one triggers getCities.
		areaCities = (ArrayList<City>) mCache.getAsObject("areaCitiesSort");
		if (areaCities == null || areaCities.isEmpty()) {
			getCities();
		} else {
			mAdapter.setList(areaCities);
		}

		findViewById(R.id.btn_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edtSearch.setText("");
			}
		});
		mTvCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("city", cityName);
				setResult(1018, data);
				finish();
			}
		});

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				tvShow.setVisibility(View.VISIBLE);
				tvShow.setText(s);
				// The 热门 entry scrolls to the header at 0; other letters jump to the first city
				// whose pinyin starts with that letter, and -1 (no such city) leaves the scroll
				// position unchanged.
				int position = !"热门".equals(s) ? searchPosition(s) : 0;
				if (position >= 0) {
					mListView.setSelection(position);
				}
			}

			@Override
			public void onTouchCancel() {
				tvShow.setVisibility(View.GONE);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header and is ignored; for example, position 3 maps to adapter
				// item 2.
				if (position > 0) {
					String city = mAdapter.getItem(position - 1).cityName;
					Intent data = new Intent();
					data.putExtra("city", city);
					setResult(1018, data);
					finish();
				}
			}
		});

		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every change, deletions included, so the list always follows the trimmed
				// input.
				searchCity(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	private void getCities() {
		// Uses the cached type1 list if it exists; the thread reads the database only when this is
		// null.
		areaCities = (ArrayList<City>) mCache.getAsObject("type1");
		showLoading(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (areaCities == null) {
					AppSQLite appSQLite = new AppSQLite(SelectCityActivity.this);
					SQLiteDatabase mDB = appSQLite.getWritableDatabase();
					// The query returns rows by _id descending and the loop walks from the last
					// row back to the first, so cities are added in ascending _id order; ids 3, 2,
					// 1 are read as 1, 2, 3.
					Cursor cursor = mDB.query("type1", null, null,
							null, null, null, "_id DESC");
					areaCities = new ArrayList<City>();
					if (cursor.getCount() > 0) {
						for (boolean toLast = cursor.moveToLast(); toLast; toLast = cursor
								.moveToPrevious()) {
							String area_name = cursor.getString(cursor
									.getColumnIndex("area_name"));
							String city_name = cursor.getString(cursor
									.getColumnIndex("city_name"));
							areaCities.add(new City(area_name, city_name));
						}
					}
					cursor.close();
					mDB.close();
				}
				if (areaCities != null) {
					// Orders by the first pinyin letter only; Collections.sort is stable, so
					// cities that share a letter keep their loaded order.
					Collections.sort(areaCities, new Comparator<City>() {
						@Override
						public int compare(City lhs, City rhs) {
							return PinyinUtils.cn2py(lhs.cityName)
									.substring(0, 1)
									.compareTo(PinyinUtils.cn2py(rhs.cityName)
											.substring(0, 1));
						}
					});
					// Posting to handler moves the cache write and the adapter update back to the
					// main thread.
					handler.sendMessage(handler.obtainMessage(17));
				}
			}
		}).start();
	}

	protected void searchCity(String input) {
		// Empty input restores the full list and the header with zero padding, which undoes the
		// negative padding set below.
		if (input.equals("")) {
			btnDelete.setVisibility(View.INVISIBLE);
			isShowHead = true;
			mAdapter.setList(areaCities);
			mHeadView.setVisibility(View.VISIBLE);
			mHeadView.setPadding(0, 0, 0, 0);
		} else {
			if (isShowHead) {
				isShowHead = false;
				mHeadView.setVisibility(View.GONE);
				// Negative top padding equal to the header's own height pulls it up, so it takes
				// no space in the list.
				mHeadView
						.setPadding(0, -mHeadView.getHeight(), 0, 0);
			}
			btnDelete.setVisibility(View.VISIBLE);
			searchCities.clear();
			int size = areaCities.size();
			for (int i = 0; i < size; i++) {
				City city = areaCities.get(i);
				String pingYin = PinyinUtils.cn2py(city.cityName);
				String alpha = PinyinUtils.cn2py(city.cityName).substring(0, 1);
				// A city matches if its name starts with the input, or if its pinyin or pinyin
				// initial starts with it ignoring case; input "B" keeps a city whose pinyin begins
				// with "b".
				if (city.cityName.startsWith(input)
						|| pingYin.toLowerCase()
								.startsWith(input.toLowerCase())
						|| alpha.toLowerCase()
								.startsWith(input.toLowerCase())) {
					searchCities.add(city);
				}
			}
			mAdapter.setList(searchCities);
		}
	}

	private int searchPosition(String s) {
		for (int i = 0; i < areaCities.size(); i++) {
			City city = areaCities.get(i);
			// The side bar letter is compared with the upper-cased pinyin, and the returned index
			// adds 1 for the list header.
			if (PinyinUtils.cn2py(city.cityName).toUpperCase().startsWith(s))
				return i + 1;
		}
		return -1;
	}
	
	@Override
	protected void onPause() {
		// Location stops while the screen is paused; onResume restarts it only if no fix has
		// arrived yet.
		LocationUtils.stop();
		locationPaused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (locationPaused && !locationFixed) {
			LocationUtils.start(1000L, false, this);
		}
		locationPaused = false;
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null && location.getCity() != null) {
			cityName = location.getCity();
			// Strips one trailing 市, so "北京市" becomes "北京".
			if (cityName.endsWith("市")) {
				cityName = cityName.substring(0, cityName.lastIndexOf("市"));
			}
			mTvCity.setText(cityName);
			mTvCity.setVisibility(View.VISIBLE);
			// Records the fix so onResume will not restart location, then stops updates.
			locationFixed = true;
			LocationUtils.stop();
		}
	}

}
