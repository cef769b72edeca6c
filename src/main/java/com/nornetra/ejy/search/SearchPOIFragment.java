/*
 * Shows one page of a paged global search: a banner of cached place types above a list of search
 * results for one city. The hosting GlobalSearchActivity broadcasts each new key, and only the
 * fragment whose position matches the activity's current page sends a request. The response
 * callback regroups the results by type_id into listData, then posts UPDATE_UI so the handler
 * pushes that list to the adapter. Errors and empty results go through the same handler, which
 * clears the list or shows a toast only on the visible page.
 */
package com.nornetra.ejy.search;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseFragment;
import com.nornetra.ejy.data.POIType;
import com.nornetra.ejy.home.scenery.SceneryDetailsActivity;
import com.nornetra.ejy.model.GetSearchPOIList;
import com.nornetra.ejy.model.MoreType;
import com.nornetra.ejy.model.SearchPOI;
import com.nornetra.ejy.model.SearchPOIList;
import com.nornetra.ejy.utils.ACache;
import com.nornetra.ejy.utils.BaseRequestUtils;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.Indicator;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据不同类型进行分屏显示
 */
public class SearchPOIFragment extends BaseFragment {
	/**
	 * Message codes for the handler; each callback result is turned into one of these and handled
	 * in handleMessage.
	 */
	private static final int SERVER_ERR = 0;
	private static final int SEARCH_LIST_ERR = 17;
	private static final int UPDATE_UI = 68;
	private static final int NO_DATA = 102;

	private ListView mListView;
	private SearchPOIAdapter mAdapter;
	private BroadcastReceiver mReceiver;
	
	/**
	 * Scratch list reused by each pass of sortData to hold the entries of the type being grouped.
	 */
	private ArrayList<SearchPOI> searchList = new ArrayList<SearchPOI>();
	/**
	 * Results in grouped order, built by sortData and handed to the adapter on UPDATE_UI.
	 */
	private ArrayList<SearchPOI> listData;
	
	private ViewPager mBanner;
	private POIBannerAdapter mBAdapter;
	private Indicator mIndicator;
	

	private View mHeadView;//listview头布局
	
	/**
	 * This fragment's page index, compared with the activity's current page so only the visible
	 * page reacts or toasts.
	 */
	private int position;
	
	private String cityName;
	
	private ACache mCache;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Error toasts show only when this page is the one on screen; NO_DATA clears the adapter
		// on every page. A SERVER_ERR message leaves the list as it is.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SEARCH_LIST_ERR:
				String errCode = (String) msg.obj;
				if (getActivity() != null && ((GlobalSearchActivity) getActivity()).getPosition() == position) {
					showShortToast(ErrCodeUtils.getRrrCodeMsg(errCode));
				}
				break;
			case SERVER_ERR:
				break;
			case NO_DATA:
				if (getActivity() != null && ((GlobalSearchActivity) getActivity()).getPosition() == position) {
					showShortToast("没有搜索结果！");
				}
				mAdapter.clearList();
				break;
			case UPDATE_UI:
				mAdapter.setList(listData);
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is kept, so init runs once per fragment instance even when the view
		// is recreated.
		if (mLayout == null) {
			mLayout = inflater.inflate(R.layout.fragment_search_poi, container,
					false);
			init();
		}
		// 获取广播
		mReceiver = new MyReceiver();
		// A receiver is registered each time the view is created and unregistered in
		// onDestroyView, so the two calls stay paired.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("SEARCH_KEY_CONTENT_BROADCAST");
		getActivity().registerReceiver(mReceiver, myIntentFilter);
		return mLayout;
	}

	@Override
	public void init() {
		mCache = ACache.get(getActivity());
		mListView = (ListView) mLayout.findViewById(R.id.listview);
		mHeadView = mInflater.inflate(R.layout.list_head_search_poi, null);
		mBanner = (ViewPager) mHeadView.findViewById(R.id.viewpager_banner);
		mIndicator = (Indicator) mHeadView.findViewById(R.id.indicator);
		
		Bundle arguments = getArguments();
		// Falls back to page 1 when no position argument is given.
		position = arguments.getInt("position", 1);
		cityName = arguments.getString("city");
		
		mListView.addHeaderView(mHeadView);
		
		mAdapter = new SearchPOIAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		
		listData = new ArrayList<SearchPOI>();
		
		mBAdapter = new POIBannerAdapter(getChildFragmentManager());
		mBanner.setAdapter(mBAdapter);
		
		readMoreTypeFromSql();
		
		mBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {}
			
			@Override
			public void onPageScrolled(int position, float percent, int arg2) {
				mIndicator.updateOffset(position, percent);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The banner header takes list row 0, so taps on it are dropped and adapter index
				// is position minus one.
				if (position < mListView.getHeaderViewsCount()) {
					return;
				}
				SearchPOI poiInfo = mAdapter.getItem(position-1);
				String formatid = poiInfo.formatid;
				Intent intent = new Intent(getActivity(),SceneryDetailsActivity.class);
				intent.putExtra("sceneryId", formatid);
				startActivity(intent);
			}
		});
	}
	
	private void readMoreTypeFromSql() {
		ArrayList<POIType> moreList = new ArrayList<POIType>();
		// Types come from the on-device cache under key "type3"; a null or empty entry gives an
		// empty banner.
		ArrayList<MoreType> moretype = (ArrayList<MoreType>) mCache.getAsObject("type3");
		
		if (moretype!=null && !moretype.isEmpty()){
			POIType poiType;
			MoreType more;
			int size = moretype.size();
			for (int i = 0; i < size; i++) {
				more = moretype.get(i);
				// Each cached type becomes a POIType with fixed "1" and "" as its first two
				// values.
				poiType = new POIType(
								"1",
								"",
								more.typeName,
								more.typeValue,
								more.isMap,
								more.isDetail,//是否跳转详情
								more.typeImg//图片地址
								);
				moreList.add(poiType);
			}
		}
			
		mBAdapter.setList(moreList);
		// Rounds size/5 up: 12 types give (12+4)/5 = 3, 5 give 1, 0 give 0.
		mIndicator.setNum((moreList.size()+4)/5);
		mIndicator.setVisibility(View.VISIBLE);
	}

	/**
	 * 搜索列表
	 * @param searchKey 搜索关键字
	 */
	protected void getList(String searchKey) {
		// Searches for the key in cityName; the result lands in onResponse or onErrorResponse.
		BaseRequestUtils.getInstance().getList(
				getActivity(), 
				searchKey,
				"3",
				"",
				1,
				10,
				"",
				"",
				cityName,
				new VolleyListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendMessage(handler.obtainMessage(SERVER_ERR));
					}
					
					@Override
					public void onResponse(String json) {
						try {
							JSONObject jsonObj = new JSONObject(json);
							String resCode = jsonObj.optString("resCode");
							// Only resCode "0" counts as success; any other code posts
							// SEARCH_LIST_ERR with the server's errCode.
							if ("0".equals(resCode)) {
								// Cleared before regrouping so old results don't mix with new
								// ones.
								listData.clear();
								
								GetSearchPOIList getSearchPOIList = GsonUtils.parseJSON(json, GetSearchPOIList.class);
								SearchPOIList resData = getSearchPOIList.resData;
								
								// A zero count or an empty list both post NO_DATA.
								final int count = Integer.parseInt(resData.count);
								if (count > 0) {
									final ArrayList<SearchPOI> list = resData.list;
									if (!list.isEmpty()) {
										// Grouping runs here on the main thread; the result reaches
										// the adapter through the handler.
										sortData(list);
									} else {
										handler.sendMessage(handler.obtainMessage(NO_DATA));
									}
								} else {
									handler.sendMessage(handler.obtainMessage(NO_DATA));
								}
							} else {
								handler.sendMessage(handler.obtainMessage(SEARCH_LIST_ERR, jsonObj.optString("errCode")));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Groups entries by type_id in the order each type first appears: types A, B, A, C give
	 * listData A, A, B, C. Each pass takes the first entry's type, moves all matches into listData
	 * and removes them from list, then recurses on the rest. The list must be non-empty on entry.
	 */
	protected void sortData(ArrayList<SearchPOI> list) {
		SearchPOI BasePOI = list.get(0);
		searchList.clear();
		SearchPOI searchPOI;
		int j = list.size();
		for (int i = 0; i < j; i++) {
			searchPOI = list.get(i);
			if(BasePOI.type_id.equals(searchPOI.type_id)){
				searchList.add(searchPOI);
			}
		}
		listData.addAll(searchList);
		list.removeAll(searchList);
		// The last pass posts UPDATE_UI once all groups are appended.
		if(list.isEmpty()){
			handler.sendMessage(handler.obtainMessage(UPDATE_UI));
		}else{
			sortData(list);
		}
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView.
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Sets the support Fragment's private child manager field to null through reflection
			// after detach; any reflection failure is only printed.
			Field childFragmentManager = Fragment.class
				.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Reacts to the key broadcast only when this fragment's page is the current one: a non-empty
	 * key starts a search, while a null or empty key clears the results.
	 */
	class MyReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (((GlobalSearchActivity) getActivity()).getPosition() == position) {
				String key = intent.getStringExtra("search");
				if (key != null && !"".equals(key)) {
					getList(key);
				} else {
					listData.clear();
					mAdapter.clearList();
				}
			}
		}
	}
}
