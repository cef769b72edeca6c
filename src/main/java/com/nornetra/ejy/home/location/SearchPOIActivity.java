/*
 * Lets the user pick a place, either by typing a keyword or by choosing a category tab, and
 * returns the chosen place to the calling screen. init wires the views and sends handler message
 * 999, which loads categories from the local "type16" table on a worker thread; message 1000 then
 * fills the tab strip. A keyword search runs an asynchronous map-SDK POI search, and onPoiSearched
 * turns its hits into mData before sending message 1110. A tab click also sends 1110, which calls
 * getPoiInfoList to append server results; message 1111 then refreshes the list. mData, searchKey,
 * poi_labels, cityName and pendingPoiSearches are shared across these steps, and tapping a row
 * finishes with result code 1018.
 */
package com.nornetra.ejy.home.location;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.AppSQLite;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.home.adapter.POIAllAdapter;
import com.nornetra.ejy.home.interfaces.OnGridItemClickListener;
import com.nornetra.ejy.home.interfaces.OnItemClickListener;
import com.nornetra.ejy.home.location.model.PoiInfo;
import com.nornetra.ejy.home.model.POIAllItemData;
import com.nornetra.ejy.poi.SelectCityActivity;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.HttpUtils;
import com.nornetra.ejy.utils.LocationUtils;
import com.nornetra.ejy.utils.MyVolleyUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.widget.LQRRecyclerView;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索POI点
 */

public class SearchPOIActivity extends BaseActivity implements View.OnClickListener,
		PoiSearch.OnPoiSearchListener {

	/**
	 * Shows the current city; onActivityResult compares the picked city with this text to tell
	 * whether anything changed.
	 */
	private TextView btnCity;
	private EditText edtSearch;
	private ImageView btnSearch;
	private ImageView btnTextDel;
	private LinearLayout layoutTab;
	private POITabAdapter tAdapter;
	private ImageView btnAll;
	private ListView mListView;
	private MyAdapter mAdapter;

	private PoiSearch poiSearch;
	private PoiSearch.Query query;
	/**
	 * Holds the trimmed text of the search box, updated in afterTextChanged. When empty, no
	 * keyword search starts. It is also sent to the server as searchKeyWord.
	 */
	private String searchKey = "";
	/**
	 * Holds the menu_name of the selected tab, or empty when none is selected. When set, a city
	 * change reruns the server request instead of the map search.
	 */
	private String poi_labels = "";
	/**
	 * Counts map searches started but not yet called back. It is incremented before each
	 * searchPOIAsyn and decremented in onPoiSearched. For two quick searches it reaches 2; the
	 * first callback drops it to 1 and returns, and only the second callback, at 0, goes on.
	 */
	private int pendingPoiSearches = 0;
	private String cityName;
	private PopupWindow popupWinPOI;
	private POIAllAdapter allAdapter;

	/**
	 * Backs MyAdapter. Map results come first, then server results are appended after them. The
	 * list is cleared before each new search.
	 */
	private ArrayList<PoiInfo> mData = new ArrayList<PoiInfo>();
	/**
	 * Flat list of category items in the order they were read; an item's index is its tab
	 * position, which the popup uses to map a choice back to a tab.
	 */
	private ArrayList<POIAllItemData> type16_1 = new ArrayList<POIAllItemData>();// 数据
	/**
	 * Maps a group index (0, 1, 2, …, consecutive) to that group's items, and feeds the popup's
	 * adapter.
	 */
	private Map<Integer, ArrayList<POIAllItemData>> type16_2 = new HashMap<Integer, ArrayList<POIAllItemData>>();// 数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_poi);
		init();
	}

	@Override
	protected void init() {
		setActionBarLayout(findViewById(R.id.actionBar));

		btnCity = (TextView) findViewById(R.id.btnCity);
		edtSearch = (EditText) findViewById(R.id.edtSearch);
		btnSearch = (ImageView) findViewById(R.id.btnSearch);
		btnTextDel = (ImageView) findViewById(R.id.btnTextDel);
		layoutTab = (LinearLayout) findViewById(R.id.layoutTab);
		mRv = (LQRRecyclerView) layoutTab.findViewById(R.id.slidingTabs);
		btnAll = (ImageView) layoutTab.findViewById(R.id.btnAll);
		mListView = (ListView) findViewById(R.id.listView);

		tAdapter = new POITabAdapter(this);
		mAdapter = new MyAdapter();
		mRv.setAdapter(tAdapter);
		mListView.setAdapter(mAdapter);

		findViewById(R.id.btnBack).setOnClickListener(this);
		btnCity.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnTextDel.setOnClickListener(this);
		btnAll.setOnClickListener(this);

		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard's search or go key acts like the search button. It returns true, so
				// the key is consumed even when the keyword is empty.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_GO) {
					if(!TextUtils.isEmpty(searchKey)){
						showLoading(false);
						// Takes the first page (0) of 5 results with no city restriction; only the
						// city-change path passes cityName.
						query = new PoiSearch.Query(searchKey, "", "");
						query.setPageSize(5);
						query.setPageNum(0);
						poiSearch = new PoiSearch(SearchPOIActivity.this, query);
						poiSearch.setOnPoiSearchListener(SearchPOIActivity.this);
						// Incremented before the search starts so that the matching decrement in
						// onPoiSearched always has a count to balance.
						pendingPoiSearches++;
						poiSearch.searchPOIAsyn();
					}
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
				// Trimmed, so a box holding only spaces counts as empty and brings the tab strip
				// back.
				searchKey = s.toString().trim();
				if (TextUtils.isEmpty(searchKey)) {
					btnTextDel.setVisibility(View.GONE);
					btnSearch.setVisibility(View.VISIBLE);
					layoutTab.setVisibility(View.VISIBLE);
					// Passes -1, the value the tab click listener below treats as "no tab chosen".
					tAdapter.selectItem(-1);
				} else {
					btnSearch.setVisibility(View.GONE);
					btnTextDel.setVisibility(View.VISIBLE);
					// The strip is hidden and its selection reset only on the switch from empty to
					// non-empty text, not on every keystroke.
					if (layoutTab.getVisibility() == View.VISIBLE) {
						layoutTab.setVisibility(View.GONE);
						tAdapter.selectItem(-1);
					}
				}
			}
		});

		tAdapter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				// A real tab uses its menu_name as the server label and asks for 10 items through
				// message 1110. A negative position clears the label and empties the list.
				if (position >= 0) {
					mRv.smoothMoveToPosition(position);
					POIAllItemData item = tAdapter.getItem(position);
					poi_labels = item.menu_name;
					showLoading(false);
					mData.clear();
					handler.sendMessage(handler
							.obtainMessage(1110, "10"));
				} else {
					poi_labels = "";
					mData.clear();
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The name, address and coordinates of the tapped row go back to the caller under
				// result code 1018, the same code this screen expects from the city picker.
				PoiInfo item = mAdapter.getItem(position);
				Intent data =new Intent();
				data.putExtra("name", item.formatname);
				data.putExtra("address", item.startplace);
				data.putExtra("longitude", item.gXaxis);
				data.putExtra("latitude", item.gYaxis);
				setResult(1018, data);
				finish();
			}
		});

		// The stored city fills the button, and message 999 starts loading the categories for the
		// tabs.
		cityName = SharedPreferencesUtil.getCityName(this);
		btnCity.setText(cityName);
		handler.sendEmptyMessage(999);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnSearch:
			// Same search as the keyboard action in init: 5 results, no city restriction.
			if(!TextUtils.isEmpty(searchKey)){
				showLoading(false);
				query = new PoiSearch.Query(searchKey, "", "");
				query.setPageSize(5);
				query.setPageNum(0);
				poiSearch = new PoiSearch(this, query);
				poiSearch.setOnPoiSearchListener(this);
				pendingPoiSearches++;
				poiSearch.searchPOIAsyn();
			}
			break;
		case R.id.btnCity:
			Intent intent = new Intent(this, SelectCityActivity.class);
			// Request code 1037 is matched in onActivityResult together with result code 1018.
			startActivityForResult(intent, 1037);
			break;
		case R.id.btnTextDel:
			// Clearing the text fires afterTextChanged with an empty key, which restores the
			// search icon and the tab strip.
			edtSearch.setText(null);
			break;
		case R.id.btnAll:
			showPOIPopWin(v);
			break;
		// The dimmed background of the category popup; showPOIPopWin registers this activity as
		// its click listener.
		case R.id.popupWinBg:
			if (popupWinPOI != null) {
				popupWinPOI.dismiss();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1037
				&& resultCode == 1018 && data != null) {
			cityName = data.getStringExtra("city");
			// Picking the city already shown leaves the current results untouched.
			if (cityName.equals(btnCity.getText().toString().trim())) {
				return;
			}
			btnCity.setText(cityName);
			// A selected tab takes precedence over a keyword. With a label, the server request
			// reruns with count 10; otherwise the keyword map search reruns, this time restricted
			// to the new city.
			if (!TextUtils.isEmpty(poi_labels)) {
				showLoading(false);
				mData.clear();
				handler.sendMessage(handler
						.obtainMessage(1110, "10"));
			} else if (!TextUtils.isEmpty(searchKey)) {
				showLoading(false);
				query = new PoiSearch.Query(searchKey, "", cityName);
				query.setPageSize(5);
				query.setPageNum(0);
				poiSearch = new PoiSearch(this, query);
				poiSearch.setOnPoiSearchListener(this);
				pendingPoiSearches++;
				poiSearch.searchPOIAsyn();
			}
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem item, int code) {

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Only the last pending callback goes on, so one server fetch follows.
		if (--pendingPoiSearches > 0) {
			return;
		}
		// Cleared before any check, so results from an earlier search are gone even when this
		// search fails.
		mData.clear();
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Hits are added only if they belong to the query most recently stored in the
				// query field.
				if (result.getQuery().equals(query)) {// 是否是同一条
					List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					if (poiItems != null && poiItems.size() > 0) {
						// 隐藏软键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
						// 显示列表
						for (PoiItem poiItem : poiItems) {
							// Map hits are tagged with fromType 1, which makes MyAdapter use the
							// map-row layout.
							mData.add(new PoiInfo(poiItem.getTitle(), poiItem
									.getSnippet(), poiItem.getLatLonPoint()
									.getLongitude(), poiItem.getLatLonPoint()
									.getLatitude(), (short) 1));
						}
						
					}
				}
			}
		}
		// This runs even when the map search failed, once all pending searches have called back. The server list is then
		// requested with count "5" and appended after any map results already in mData.
		handler.sendMessage(handler
				.obtainMessage(1110, "5"));
	}

	/**
	 * Builds the popup and its adapter on the first call only and reuses them after that. Focus,
	 * animation and background are reapplied on every show. On Android N and later it is placed at
	 * the button's y position in the window; on older versions it drops down with an offset of
	 * minus the button's height. The button stays selected until the popup is dismissed.
	 */
	private void showPOIPopWin(View parent) {
		if (popupWinPOI == null) {
			View poiView = getLayoutInflater().inflate(
					R.layout.popwin_layout_poi, null);
			popupWinPOI = new PopupWindow(poiView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			allAdapter = new POIAllAdapter(this, type16_2);
			((TextView) poiView.findViewById(R.id.tvName)).setText("全部分类");
			ListView listView = (ListView) poiView.findViewById(R.id.listView);
			poiView.findViewById(R.id.popupWinBg).setOnClickListener(this);
			popupWinPOI.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					parent.setSelected(false);
				}
			});
			allAdapter
					.setOnGridItemClickListener(new OnGridItemClickListener() {
						@Override
						public void onItemClick(POIAllItemData poi, int group,
								int position) {
							if (popupWinPOI != null) {
								popupWinPOI.dismiss();
							}
							// Finds the first tab whose menu_name matches the chosen grid item and
							// selects it. If none matches, no tab changes.
							int size = type16_1.size();
							for (int i = 0; i < size; i++) {
								if (poi.menu_name.equals(type16_1.get(i).menu_name)) {
									tAdapter.selectItem(i);
									break;
								}
							}
						}
					});
			listView.setAdapter(allAdapter);
		}
		popupWinPOI.setFocusable(true);
		popupWinPOI.setAnimationStyle(R.style.PopupWindowAnimation);
		popupWinPOI.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(
				getResources().getColor(R.color.color_bg_black));
		popupWinPOI.setBackgroundDrawable(dw);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			int[] location = new int[2];
			parent.getLocationInWindow(location);
			popupWinPOI.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, location[1]);
		} else {
			popupWinPOI.showAsDropDown(parent,0, -parent.getHeight()); // PopupWindow顶部与按钮顶部对齐
		}
		parent.setSelected(true);
	}

	/**
	 * count is the number of items to request as a string: "10" after a tab click and "5" after a
	 * map search.
	 */
	private void getPoiInfoList(String count) {
		// The server search uses the current position as its center, so without a known location
		// it is skipped and only the map results already in mData are shown.
		if(LocationUtils.myLocation == null){
			// When the map search already filled mData, the finishing message carries an empty
			// string instead of the no-data text.
			handler.sendMessage(handler.obtainMessage(1111, mData.isEmpty() ? "暂无数据，请稍后再试" : ""));
			return;
		}
		try {
			showLoading(false);
			Map<String, String> params = new HashMap<String, String>();
			String url = "http://poi-api.example/CarFormat_Server/search/getPoiInfoList";
			showLoading(false);
			params.put("type","");
			params.put("city",cityName);
			params.put("xAxis",String.valueOf(LocationUtils.myLocation.getLongitude()));
			params.put("yAxis",String.valueOf(LocationUtils.myLocation.getLatitude()));
			params.put("poi_labels", poi_labels);
			params.put("distance", "5000");
			params.put("searchKeyWord", searchKey);
			params.put("pages","1");
			params.put("count", count);
			// The hash is computed over the raw values, and only afterwards are city, poi_labels
			// and searchKeyWord replaced with their UTF-8 URL-encoded forms. Reordering these
			// steps would change the signed input.
			String hash = HttpUtils.getHash(params,"YOUR_HASH_KEY");
			params.put("city", URLEncoder.encode(cityName,"utf-8"));
			params.put("poi_labels", URLEncoder.encode(poi_labels,"utf-8"));
			params.put("searchKeyWord", URLEncoder.encode(searchKey,"utf-8"));
			// Added after signing, so the hash is not part of its own input.
			params.put("hash",hash);
			String URL = HttpUtils.getURL(params, url);
			MyVolleyUtils.get(this, URL, new VolleyListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					handler.sendMessage(handler.obtainMessage(1111,
							"网络服务异常"));
				}

				@Override
				public void onResponse(String json) {
					try {
						JSONObject jsonObj = new JSONObject(json);
						String resCode = jsonObj.optString("resCode");
						// A resCode of "0" means success. The "list" array is parsed by Gson into
						// PoiInfo objects and appended after any map results.
						if ("0".equals(resCode)) {
							JSONObject resData = jsonObj.optJSONObject("resData");
							if (resData != null
									&& resData.has("list")) {
								Type type = new TypeToken<ArrayList<PoiInfo>>() {
								}.getType();
								ArrayList<PoiInfo> list = GsonUtils
										.parseJSONArray(resData.optJSONArray("list").toString(), type);
								mData.addAll(list);
								// Checks the combined list, so map results alone are enough to
								// avoid the no-data message.
								if (mData.isEmpty()) {
									handler.sendMessage(handler.obtainMessage(
											1111, "暂无数据，请稍后再试"));
								} else {
									handler.sendMessage(handler.obtainMessage(
											1111, ""));
								}
							} else {
								handler.sendMessage(handler.obtainMessage(
										1111, "暂无数据，请稍后再试"));
							}
						} else {
							handler.sendMessage(handler.obtainMessage(1111,
									"暂无数据，请稍后再试"));
						}
					} catch (JSONException e) {
						handler.sendMessage(handler.obtainMessage(1111,
								"暂无数据，请稍后再试"));
						e.printStackTrace();
					}
				}
			});
		} catch (UnsupportedEncodingException e) {
			handler.sendMessage(handler.obtainMessage(1111,
					"暂无数据，请稍后再试"));
			e.printStackTrace();
		}
	}

	/**
	 * Message codes: 999 loads categories, 1000 hands them to the tabs, 1110 runs the server
	 * request with msg.obj as the count, and 1111 ends a search with msg.obj as the toast text.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 999:
				showLoading(false);
				// The database read runs off the main thread and the lists are filled there;
				// message 1000 hands the results back to the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						SQLiteOpenHelper dbHelper = new AppSQLite(
								SearchPOIActivity.this);
						SQLiteDatabase mDB = dbHelper.getWritableDatabase();
						type16_1.clear();
						type16_2.clear();
						// Rows are ordered by _id descending and then walked from last to first,
						// so items are visited in ascending _id order.
						Cursor cursor = mDB.query("type16", null, null, null,
								null, null, "_id DESC");
						if (cursor.getCount() > 0) {
							boolean toLast = cursor.moveToLast();
							ArrayList<POIAllItemData> list = new ArrayList<POIAllItemData>();
							String group_name = null;
							int position = 0;
							while (toLast) {
								String menu_id = cursor.getString(cursor
										.getColumnIndex("menu_id"));
								String menu_name = cursor.getString(cursor
										.getColumnIndex("menu_name"));
								String menu_img = cursor.getString(cursor
										.getColumnIndex("menu_img"));
								String menu_color = cursor.getString(cursor
										.getColumnIndex("menu_color"));
								short menu_type = Short.parseShort(cursor
										.getString(cursor
												.getColumnIndex("menu_type")));
								String menu_url = cursor.getString(cursor
										.getColumnIndex("menu_url"));
								String menu_icon = cursor.getString(cursor
										.getColumnIndex("menu_icon"));
								String parent_id = cursor.getString(cursor
										.getColumnIndex("parent_id"));
								String parent_name = cursor.getString(cursor
										.getColumnIndex("parent_name"));
								String parent_color = cursor.getString(cursor
										.getColumnIndex("parent_color"));
								// Only menu types 0 and 1 become categories; rows of any other
								// type are skipped and never start a new group.
								if (menu_type == 0 || menu_type == 1) {
									// The first kept row names the first group.
									if (group_name == null) {
										group_name = parent_name;
									}
									short parent_type = Short
											.parseShort(cursor
													.getString(cursor
															.getColumnIndex("parent_type")));
									// A new group starts whenever parent_name differs from the
									// previous kept row. Rows of one parent must therefore be
									// contiguous: parents A, A, B, A give groups 0:[A, A], 1:[B]
									// and 2:[A].
									if (!parent_name.equals(group_name)) {
										// 分组
										type16_2.put(position, list);
										list = new ArrayList<POIAllItemData>();
										group_name = parent_name;
										position++;
									}
									POIAllItemData item = new POIAllItemData(
											menu_id, menu_name, menu_img,
											menu_color, menu_type, menu_url,
											menu_icon, parent_id, parent_name,
											parent_color, parent_type);
									type16_1.add(item);
									list.add(item);
								}
								toLast = cursor.moveToPrevious();
							}
							// 最后一组
							type16_2.put(position, list);
						}
						cursor.close();
						mDB.close();
						handler.sendEmptyMessage(1000);
					}
				}).start();
				break;
			case 1000:
				tAdapter.setList(type16_1);
				dismLoading();
				break;

			case 1110:
				getPoiInfoList((String)msg.obj);
				break;
			case 1111:
				// Refreshes the list after mData was changed and hides the loading indicator.
				showShortToast((String) msg.obj);
				mAdapter.notifyDataSetChanged();
				dismLoading();
				break;

			default:
				break;
			}
		}
	};

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public PoiInfo getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Row views come in two kinds: map rows with fromType 1 and server rows with any other
			// value. ListView expects each type value to be below this count, so fromType must be
			// 0 or 1.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).fromType;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PoiInfo item = getItem(position);
			ViewHolder holder = null;
			// Recycled views arrive per view type, so a reused view already has the layout that
			// matches the item's fromType.
			if (convertView == null) {
				switch (item.fromType) {
				case 1:
					convertView = getLayoutInflater().inflate(
							R.layout.list_item_of_search_map_poi, null);
					break;
				default:
					convertView = getLayoutInflater().inflate(
							R.layout.list_item_of_search_poi, null);
					break;
				}
				holder = new ViewHolder(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvName.setText(item.formatname);
			holder.tvAddress.setText(item.startplace);
			return convertView;
		}
	}

	class ViewHolder {
		TextView tvName, tvAddress;

		/**
		 * Stores itself as the view's tag, so later getView calls can reuse the looked-up text
		 * views.
		 */
		public ViewHolder(View convertView) {
			tvName = (TextView) convertView.findViewById(R.id.tvName);
			tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			convertView.setTag(this);
		}
	}

	/**
	 * The horizontal tab strip, found inside layoutTab in init.
	 */
	private LQRRecyclerView mRv;

}
