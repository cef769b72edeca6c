/*
 * Shows a paged list of tourism lines fetched from a URL and a parameter map that the launching
 * Intent supplies. getFormatList sends the request with the current page number, and its Volley
 * callback parses the reply into formats before posting a numbered message to handler, which
 * updates the adapter on the UI thread. Pull-to-refresh restarts from page 1, while load-more asks
 * for the current pages value. When a search limited to a start city returns nothing, the handler
 * drops the city filter and reloads. Tapping a row opens its itinerary for a result, and the like
 * count sent back is written into the tapped entry.
 */
package com.nornetra.ejy.line;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.login.LoginActivity;
import com.nornetra.ejy.model.ClubFormat;
import com.nornetra.ejy.model.ClubFormatList;
import com.nornetra.ejy.model.GetClubFormatList;
import com.nornetra.ejy.utils.ClubFormatInfoUtils;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.pulltorefresh.PullToRefreshLayout;
import com.nornetra.pulltorefresh.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TourismLineActivity extends BaseActivity {

	/**
	 * Page number sent with the next request. It starts at 1 and is reset to 1 on refresh, and
	 * handler case 34 raises it only after a page with rows arrives, so a failed or empty
	 * load-more asks for the same page again.
	 */
	private int pages = 1;
	private PullToRefreshLayout pullToRefreshLayout;
	private String urlpath;
	private TextView mTitle;
	private TextView btnCreate;
	private ListView mListView;
	private TourismLineAdapter mAdapter;
	/**
	 * Request parameters from the Intent, sent with every request; handler case 68 may blank its
	 * "startPlace" entry.
	 */
	private HashMap<String,String> map;
	/**
	 * All rows loaded so far across pages, cleared when a successful reply for page 1 arrives; the
	 * adapter displays a copy of it.
	 */
	private ArrayList<ClubFormat> formats=new ArrayList<ClubFormat>();
	/**
	 * Index of the row last tapped, used in onActivityResult to find the entry whose like count
	 * changed.
	 */
	private int mPosition=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refresh_listview);
		init();


	}

	@Override
	public void onBackPressed() {
		// Only the back key reports 1017 to the caller; the title bar's back button calls finish()
		// without setting a result.
		setResult(1017);
		super.onBackPressed();
	}

	@Override
	protected void init() {
		setActionBarLayout(findViewById(R.id.actionBar));
		mTitle = (TextView) findViewById(R.id.tv_title);
		btnCreate = (TextView) findViewById(R.id.btn_right);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		mListView = (PullableListView) findViewById(R.id.listview);

		showLoading(false);

		Intent intent=getIntent();
		String title=intent.getStringExtra("title");
		mTitle.setText(title);
		//url
		urlpath=intent.getStringExtra("urlpath");
		//参数
		map=(HashMap<String, String>) intent.getSerializableExtra("map");

		//设置适配器
		mAdapter=new TourismLineAdapter(TourismLineActivity.this,map.get("formatType")==null?"" : map.get("formatType"));
		mListView.setAdapter(mAdapter);

		// Only formatType "0" shows the create button.
		if ("0".equals(map.get("formatType"))) {
			btnCreate.setText("创建");
			btnCreate.setVisibility(View.VISIBLE);
		}
		//返回按钮
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        //创建按钮
		btnCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// An empty stored user id means nobody is logged in, so the login screen opens
				// instead of the create screen.
				if (TextUtils.isEmpty(SharedPreferencesUtil.getUserId(TourismLineActivity.this))) {
					startActivity(new Intent(TourismLineActivity.this, LoginActivity.class));
				}else {
					startActivity(new Intent(TourismLineActivity.this, CreateLineActivity.class));
				}
			}
		});

		//设置列表Item点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPosition=position;
				Intent intent=new Intent(TourismLineActivity.this,TourItineraryActivity.class);
				intent.putExtra("formatid", mAdapter.getItem(position).formatId);
				startActivityForResult(intent, 1039);
			}
		});
		//设置刷新加载数据
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pages=1;
				// The type string only tells the reply callback which indicator to close: "1" ends
				// a refresh, "0" ends a load-more, and "" (initial or handler reloads) closes
				// neither.
				getFormatList("1");
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				getFormatList("0");
			}
		});
		pages=1;
		getFormatList("");
	}


	/**
	 * Receives what the network callbacks post: 0 is a network or parse failure, 17 a server error
	 * code carried in obj, 34 new rows, 51 a positive count with an empty list, 68 a zero count,
	 * and 153 a reload from page 1.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				dismLoading();
				showShortToast("网络服务异常！");
				break;
			case 17:
				String errCode=(String) msg.obj;
				showShortToast(ErrCodeUtils.getRrrCodeMsg(errCode));
				break;
			case 34:
				mAdapter.setList(formats);
				// Advanced only here, after rows are shown; after page 1 loads, pages becomes 2,
				// so the next load-more requests page 2.
				pages++;
				break;
			case 51:
				showShortToast("无更多线路！");
				break;
			case 68:
				mAdapter.clearList();
				/**当没有找到数据时就进行重新加载*/
				if (map.get("startPlace")!=null&&!"".equals(map.get("startPlace"))) {
					showLongToast("当前城市暂无此类线路");
					map.put("startPlace", "");
					pages=1;
					getFormatList("");
					mListView.setSelection(0);
				}else {
					showShortToast("暂无线路！");
				}

				break;
			case 153://刷新数据
				pages=1;
				getFormatList("");
				mListView.setSelection(0);
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Sends one request for the current pages value with map as parameters. Results reach the UI
	 * only through handler messages, and the callback also closes the pull indicator named by
	 * type.
	 */
	private void getFormatList(final String type) {
		ClubFormatInfoUtils.getInstance().getList(TourismLineActivity.this, urlpath, map,pages,  new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendMessage(handler.obtainMessage(0));
				if ("1".equals(type)) {
					pullToRefreshLayout.refreshFinish(0);
				}
				if ("0".equals(type)) {
					pullToRefreshLayout.loadmoreFinish(0);
				}
			}

			@Override
			public void onResponse(String json) {

				try {
					JSONObject jsonobj=new JSONObject(json);
					String resCode=jsonobj.optString("resCode");
					if ("0".equals(resCode)) {

						// A reply for page 1 replaces earlier rows instead of appending to them.
						if (pages==1) {
							formats.clear();
						}
						GetClubFormatList myGroupList=GsonUtils.parseJSON(json, GetClubFormatList.class);
						ClubFormatList formatList=myGroupList.resData;

						int count=Integer.parseInt(formatList.count);

						if (count>0) {
							ArrayList<ClubFormat> list=formatList.list;
							if (list.size()>0) {

								formats.addAll(list);
								handler.sendMessage(handler.obtainMessage(34));
							}else {
								handler.sendMessage(handler.obtainMessage(51));
							}
						}else {
							handler.sendMessage(handler.obtainMessage(68));
						}

					}else {
						handler.sendMessage(handler.obtainMessage(17, jsonobj.optString("errCode")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(0));
				}
				// Runs after every reply, whether success, server error or parse failure, so the
				// pull header or footer always closes.
				if ("1".equals(type)) {
					pullToRefreshLayout.refreshFinish(0);
				}
				if ("0".equals(type)) {
					pullToRefreshLayout.loadmoreFinish(0);
				}
				dismLoading();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 1039 is the request code used on item click; 1018 means a like was added, 1017 that it
		// was removed.
		if (requestCode==1039) {
			if (resultCode==1018) {//添加喜欢
				ClubFormat clubFormat=formats.get(mPosition);
				if (data!=null) {

					// Uses the count returned by the itinerary screen. If that extra is absent,
					// the old count plus one is used, so "12" becomes "13".
					clubFormat.interested_num=String.valueOf(data.getIntExtra("interested_num", Integer.parseInt(clubFormat.interested_num)+1));

					mAdapter.setList(formats);
				}
			}else if (resultCode==1017) {//取消喜欢
				ClubFormat clubFormat=formats.get(mPosition);
				if (data!=null) {

					// Same as above, except the fallback subtracts one, so "12" becomes "11".
					clubFormat.interested_num=String.valueOf(data.getIntExtra("interested_num", Integer.parseInt(clubFormat.interested_num)-1));

					mAdapter.setList(formats);
				}
			}
		}

	}
}
