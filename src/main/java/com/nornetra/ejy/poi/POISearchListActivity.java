/*
 * Searches POIs of one type by keyword and city, shows the results page by page in a
 * pull-to-refresh list, and opens a detail screen when a row is tapped. Network callbacks only
 * fill listData and post a message code; handleMessage then shows toasts, rebinds the adapter and
 * advances pages. A new search, from the keyboard action, a text change or a city change, goes
 * through message 153, which resets pages to 1 and reloads. Pull-down refresh also restarts at
 * page 1, while load-more asks for the current value of pages. Responses whose keyword or city no
 * longer match the current ones are dropped.
 */
package com.nornetra.ejy.poi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.data.POIType;
import com.nornetra.ejy.home.scenery.SceneryDetailsActivity;
import com.nornetra.ejy.model.GetSearchPOIList;
import com.nornetra.ejy.model.SearchPOI;
import com.nornetra.ejy.model.SearchPOIList;
import com.nornetra.ejy.utils.BaseRequestUtils;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.pulltorefresh.PullToRefreshLayout;
import com.nornetra.pulltorefresh.PullableListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目的地 POI 查询
 */
public class POISearchListActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView btnCity;
	private EditText edtSearch;
	private PullToRefreshLayout pullToRefreshLayout;
	private PullableListView mListView;
	private SearchPOIAdapter mAdapter;
	private ArrayList<SearchPOI> listData;
	private POIType poiType;
	private String cityName;
	private String searchKey;
	/**
	 * Next page to request. It is set to 1 before a fresh search or refresh, and raised in message
	 * 68 after a non-empty page arrives, so load-more asks for the page after the last one loaded.
	 */
	private int pages;
	/**
	 * Page size sent with every request.
	 */
	private int rows = 10;
	// 标题
	private String[] poiName = { "其他", "景点", "农家乐", "房车", "游艇", "酒店", "救援点", "自定义",
			"美食", "ATM", "医院", "洗手间", "房车营地", "检测线", "驾校", "渔具店", "自驾游基地", "加油站",
			"交通站点", "维养联网", "维养洗车", "技师解答", "集合点" };
	// 默认图标
	private int[] drawResId = { R.drawable.ic_launcher,
			R.drawable.ic_poi_drawable_1, R.drawable.ic_poi_drawable_2,
			R.drawable.ic_launcher,R.drawable.ic_poi_drawable_4,
			R.drawable.ic_poi_drawable_5,R.drawable.ic_poi_drawable_6,
			R.drawable.ic_launcher, R.drawable.ic_poi_drawable_8,
			R.drawable.ic_poi_drawable_9, R.drawable.ic_poi_drawable_10,
			R.drawable.ic_poi_drawable_11,R.drawable.ic_poi_drawable_12,
			R.drawable.ic_poi_drawable_13, R.drawable.ic_poi_drawable_14,
			R.drawable.ic_poi_drawable_15,R.drawable.ic_poi_drawable_16,
			R.drawable.ic_poi_drawable_17, R.drawable.ic_poi_drawable_18,
			R.drawable.ic_poi_drawable_19,R.drawable.ic_poi_drawable_20,
			R.drawable.ic_poi_drawable_21,R.drawable.ic_launcher};
	/**
	 * getList's callbacks only send codes here, and code 153 is the one entry point for a fresh
	 * search, so page resets and list rebinding all happen in this method.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
	  		switch (msg.what) {
			case 17:// success errCode 不是0，表示错误
				final String errCode = (String) msg.obj;
				showShortToast(ErrCodeUtils.getRrrCodeMsg(errCode));
				break;
			case 0:// fault 服务器异常或网络异常
				showShortToast("网络服务异常！");
				break;
	  		case 68:// 成功，加载数据
	  			// 适配器重新绑定 adapter
	  			mAdapter.setList(listData);
	  			// Only a non-empty page advances the counter. For example, after page 1 arrives,
	  			// pages becomes 2 for the next load-more; an empty or failed page leaves it
	  			// unchanged, so the same page is asked for again.
	  			pages++;
	  			break;
	  		case 85:// 服务器返回空值
	  			showShortToast("无更多搜索结果！");
				break;
	  		case 102: // 无搜索结果
	  			// Clears only the adapter's copy; listData itself is not touched here.
	  			mAdapter.clearList();
				showShortToast("无搜索结果！");
				break;
			case 153:// 获取第一页数据
				// Page 1 makes onResponse clear listData before adding results, so the new search
				// replaces the old rows.
				pages = 1;
				getList("");
				// 跳到 ListView 顶部
   				mListView.setSelection(0);
				break;
			default:
				break;
			}
		}
	};
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_search_list);
        init();
	}
	@Override
	public void init() {
		setActionBarLayout(findViewById(R.id.actionBar));
		edtSearch = (EditText) findViewById(R.id.edt_search);
		btnCity = (TextView) findViewById(R.id.btn_right);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		mListView = (PullableListView) findViewById(R.id.listview);
		// 获取值
		Intent intent = getIntent();
		// poiType must be present, because getList reads its typeValue on every request.
		poiType = (POIType) intent.getSerializableExtra("poiType");
		searchKey = intent.getStringExtra("search");
		cityName = intent.getStringExtra("city");
		
		// This text is set before the TextWatcher is added below, so it does not start a second
		// search.
		edtSearch.setText(searchKey);
		btnCity.setText(cityName);
		
		// 设置程序数据到 ListView
		mAdapter = new SearchPOIAdapter(this);
		mListView.setAdapter(mAdapter);
		// 初始化数据
		listData = new ArrayList<SearchPOI>();
		// The first load uses the empty type, which shows the blocking loading dialog instead of
		// the pull indicators.
		pages = 1;
		// 加载景点列表信息
		getList("");
		// 返回按钮
		findViewById(R.id.btn_left).setOnClickListener(this);
		// 切换城市
		btnCity.setOnClickListener(this);
		// 键盘动作
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	// Returning true for the search and go actions consumes them; other actions are
		    	// left to the default handling.
		    	boolean flag = false;
		        if(actionId == EditorInfo.IME_ACTION_SEARCH 
		        		|| actionId == EditorInfo.IME_ACTION_GO){
		        	// 关闭键盘
		            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
		        	// 搜索数据
		            searchKey = edtSearch.getText().toString().trim();
		            // Going through the handler lets message 153 do the page reset and the scroll
		            // to top in one place.
		            handler.sendMessage(handler.obtainMessage(153));
		            flag = true;
		        }
		        return flag;
		    }
		});
		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 搜索数据
				searchKey = s.toString().trim();
				// Every edit starts a new search, so typing several characters sends several
				// requests. The keyword and city check in onResponse drops answers for older
				// keywords.
				handler.sendMessage(handler.obtainMessage(153));
			}
		});
		// 刷新
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A refresh reloads page 1, which onResponse treats as a replacement for listData.
				pages = 1;
				getList("1");
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Load-more keeps the current value of pages, which message 68 has already moved
				// past the last loaded page.
				getList("0");
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击事件
				SearchPOI poiInfo = mAdapter.getItem(position);
				// 跳转到详情
				Intent intent = new Intent(POISearchListActivity.this,SceneryDetailsActivity.class);
				intent.putExtra("sceneryId", poiInfo.formatid);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 获取 POI 列表
	 * @param type "" 首次加载，"1" 下拉刷新，"0" 加载更多
	 */
	protected void getList(final String type) {
		// Only the first load shows the dialog; refresh and load-more use the pull layout's own
		// indicators. Each callback closes whichever of these the type opened.
		if("".equals(type)){
			showLoading(false);
		}
		// Keeps the keyword and city as they were when the request was sent, so onResponse can
		// tell whether a newer search has started since.
		final String key = searchKey;
		final String city = cityName;
		BaseRequestUtils.getInstance().getList(this, searchKey,
				"3", poiType.typeValue, pages, rows, "", "", cityName,
				new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The failure toast is queued first, then the indicator that matches type
						// is closed.
						handler.sendMessage(handler.obtainMessage(0));
						// 关闭对话框
						if("".equals(type)){
							dismLoading();
						}else if("1".equals(type)){// 下拉刷新
							pullToRefreshLayout.refreshFinish(0);
						}else if("0".equals(type)){// 加载更多数据
							pullToRefreshLayout.loadmoreFinish(0);
						}
					}

					@Override
					public void onResponse(String json) {
						// 把json转为一个JSONObject
						try {
							JSONObject jsonObj = new JSONObject(json);
							final String resCode = jsonObj
									.optString("resCode");
							// A stale answer changes neither listData nor the adapter, but the
							// indicator below is still closed for it.
							if (!TextUtils.equals(key, searchKey)
									|| !TextUtils.equals(city, cityName)) {
								// 旧查询的结果，忽略
							} else if ("0".equals(resCode)) {
								/** 请求成功 */
								/** 1.1、加载数据 */
								if (pages == 1) {
									// Page 1 replaces the list, and later pages are appended to
									// it.
									listData.clear();
								}
								// 把 json 转为 model实体类
								GetSearchPOIList getSearchPOIList = GsonUtils
										.parseJSON(json, GetSearchPOIList.class);
								SearchPOIList resData = getSearchPOIList.resData;
								// count is the total reported by the server. If it is above 0 but
								// this page's list is empty, code 85 reports that there are no
								// more results; if it is 0, code 102 reports that nothing was
								// found.
								int count = Integer.parseInt(resData.count);
								if(count>0){
									ArrayList<SearchPOI> list = resData.list;
									// 判断返回值是否为空
									if (!list.isEmpty()) {
										listData.addAll(list);
										handler.sendMessage(handler.obtainMessage(68));
									} else {
										// 更新视图，绑定UI
										handler.sendMessage(handler
												.obtainMessage(85));
									}
								}else{
									// 更新视图，绑定UI
									handler.sendMessage(handler.obtainMessage(102));
								}
							} else {
								/** 请求失败 */
								handler.sendMessage(handler.obtainMessage(17,
										jsonObj.optString("errCode")));
							}
						} catch (JSONException e) {
							// A response that cannot be parsed is only logged: no message is sent,
							// but the indicator is still closed below.
							e.printStackTrace();
						}
						// 关闭对话框
						if("".equals(type)){
							dismLoading();
						}else if("1".equals(type)){// 下拉刷新
							pullToRefreshLayout.refreshFinish(0);
						}else if("0".equals(type)){// 加载更多数据
							pullToRefreshLayout.loadmoreFinish(0);
						}
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.btn_left:
			finish();
			break;
		// 跳转到选择城市
		case R.id.btn_right:
			Intent intent = new Intent(this,SelectCityActivity.class);
			// This request code must match the one checked in onActivityResult.
			startActivityForResult(intent, 1037);
			break;
		}
	}
	
	/**
	 * 接收返回（选择城市）值
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request code, with result code 1018 and non-null data, counts as a chosen
		// city; any other result keeps the current city.
		if(requestCode==1037 
				&& resultCode==1018 && data!=null){
			// 获取城市名称
			cityName = data.getStringExtra("city");
			// The new city then starts a fresh search from page 1 through message 153.
			btnCity.setText(cityName);
			// 重新搜索
			handler.sendMessage(handler.obtainMessage(153));
		}
	}
	
	/**
	 * SearchPOIAdapter 的 ViewHolder
	 */
	class ViewHolder {
		private TextView title;// 标题
		private View spacing;// 标题间隔
		private TextView poiName;// 景点名称
		private TextView poiAddress;// 景点地址
		private ImageView thumbnail;// 默认图标
		
		/**
		 * Stores itself as the view's tag, so getView gets it back with getTag on recycled rows.
		 */
		public ViewHolder(View convertView){
			title = (TextView) convertView.findViewById(R.id.tv_title);
			spacing = convertView.findViewById(R.id.bg_spacing);
			poiName = (TextView) convertView.findViewById(R.id.tv_poi_name);
			poiAddress = (TextView) convertView.findViewById(R.id.tv_poi_address);
			thumbnail = (ImageView) convertView.findViewById(R.id.img_poi);
			convertView.setTag(this);
		}
	}
	
	/**
	 * 搜索结果 ListView 的 Adapter
	 */
	class SearchPOIAdapter extends BaseAdapter {
	 	/**
	 	 * Shallow copy of listData made in setList; it changes only through setList and clearList.
	 	 */
	 	private ArrayList<SearchPOI> mList;
		private Context context;

		public SearchPOIAdapter(Context context){
			this.context = context;
	    }
		
		/**
		 * A null list is ignored. The clone keeps later appends to listData out of the view until
		 * the next message 68.
		 */
		public void setList(ArrayList<SearchPOI> list){
			if(list!=null){
				mList = (ArrayList<SearchPOI>) list.clone();
				notifyDataSetChanged();
			}
		}
		
		public void clearList(){
			if(mList!=null){
				mList.clear();
			}
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// The list is null before the first setList, which reports as no rows.
			return mList==null?0:mList.size();
		}

		@Override
		public SearchPOI getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchPOI item = getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_poi_search, null);
				new ViewHolder(convertView);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// type_id picks both the title and the icon; for example, "8" gives poiName[8] and
			// drawResId[8]. Both arrays hold 23 entries, so the bound check on drawResId also
			// keeps poiName in range, and ids above 22 fall back to 0.
			int resId = Integer.parseInt(item.type_id);
			if(resId>drawResId.length-1){
	 			resId = 0;
	 		}
			holder.title.setText(POISearchListActivity.this.poiName[resId]);
			holder.poiName.setText(item.formatname);
			holder.poiAddress.setText(item.startplace);
			ImageLoaderUtils.getInstance().loadResImage(holder.thumbnail,
					item.imgsmall, POISearchListActivity.this.drawResId[resId]);
			// 隐藏头部
			holder.title.setVisibility(View.GONE);
			holder.spacing.setVisibility(View.GONE);
			return convertView;
		}
	}
}
