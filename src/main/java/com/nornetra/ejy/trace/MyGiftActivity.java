/*
 * Shows the signed-in user's own items as a paged list with pull-to-refresh and load-more, ten
 * items per request. init wires the views, loads the first page and hooks the refresh and
 * load-more gestures to getMyPrizeList. getMyPrizeList and its response callback share the pages
 * counter and listData: page 1 replaces the list, later pages append, and pages advances only when
 * items arrive. Tapping an item opens ExchangeActivity with that item's fields. A result of 1018
 * for request 1042 reloads the list from page 1.
 */
package com.nornetra.ejy.trace;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.model.GiftInfo;
import com.nornetra.ejy.model.GiftList;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.webservice.GiftGameRequest;
import com.nornetra.pulltorefresh.PullToRefreshLayout;
import com.nornetra.pulltorefresh.PullableListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的物品
 *
 */
public class MyGiftActivity extends BaseActivity{

	private PullToRefreshLayout pullToRefreshLayout;
	private ListView mListview;
	private GiftListAdapter adapter;
	private LinearLayout bgEmpty;
	private TextView tvTitle;

	//记录数据
	private int pages = 1;
	private String userId;
	/**
	 * Holds every item loaded so far, across pages. The item click reads from it by list position.
	 */
	private ArrayList<GiftInfo> listData = new ArrayList<GiftInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_gift);
		setActionBarLayout(findViewById(R.id.actionBar));
		init();
	}

	@Override
	public void init() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		pullToRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		mListview = (PullableListView) findViewById(R.id.listview);
		bgEmpty = (LinearLayout) findViewById(R.id.empty_info);
		tvTitle.setText("我的物品");
		// Read once here and reused for every page request.
		userId = SharedPreferencesUtil.getUserId(this);
		adapter = new GiftListAdapter(this);
		mListview.setAdapter(adapter);
		// With pages at 1, the first response clears listData before adding to it. The empty type
		// closes neither the refresh nor the load-more indicator.
		pages = 1;
		getMyPrizeList("");
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Resetting to 1 makes the response replace listData instead of appending to it.
				pages = 1;
				getMyPrizeList("1");
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Requests the current value of pages, which the last non-empty response already
				// moved past the page it loaded.
				getMyPrizeList("0");
			}
		});

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GiftInfo info = listData.get(position);
				Intent intent = new Intent(MyGiftActivity.this, ExchangeActivity.class);
				intent.putExtra("img", info.prize_bigimg);
				intent.putExtra("info", info.prize_info);
				intent.putExtra("code", info.get_code);
				intent.putExtra("during_id", info.during_id);
				intent.putExtra("prize_id", info.prize_id);
				intent.putExtra("during_prize_id", info.during_prize_id);
				intent.putExtra("type",info.get_type);
				// onActivityResult acts only on this request code.
				startActivityForResult(intent, 1042);
			}
		});
	}


	/**
	 * type only picks which indicator to close: "1" closes refresh, "0" closes load-more, and any
	 * other value, such as "", closes neither. The loading dialog shown here is dismissed in both
	 * callbacks.
	 */
	private void getMyPrizeList(final String type) {
		showLoading(false);
		GiftGameRequest.getInstance().getMyPrizeList(this, userId, pages, "10", new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error, pages and listData stay as they were, so a retry asks for
				// the same page again.
				if ("1".equals(type)) {
					pullToRefreshLayout.refreshFinish(0);
				}
				if ("0".equals(type)) {
					pullToRefreshLayout.loadmoreFinish(0);
				}
				dismLoading();
			}

			@Override
			public void onResponse(String json) {
				Log.e("MyGiftActivity-getMyPrizeList", json);
				try {
					JSONObject obj = new JSONObject(json);
					// A resCode of "0" means success. Any other value shows the message that
					// ErrCodeUtils maps from errCode, and the list is left as it was.
					if ("0".equals(obj.optString("resCode"))) {
						if (pages == 1) {
							listData.clear();
						}
						GiftList giflList = GsonUtils.parseJSON(obj.optString("resData"), GiftList.class);
						int count = Integer.parseInt(giflList.count);
						// count is the server's total, not the size of this page. If it is "0",
						// the adapter is cleared and the empty view is shown. If it is "25" but
						// page 4 comes back empty, a "no more data" toast appears and pages stays
						// at 4.
						if (count > 0) {
							bgEmpty.setVisibility(View.GONE);
							ArrayList<GiftInfo> list = giflList.list;
							if (!list.isEmpty()) {
								listData.addAll(list);
								adapter.setList(listData);
								// Example: after a first load of 10 items, pages becomes 2, so the
								// next load-more asks for page 2.
								pages++;
							} else {
								showShortToast("没有更多数据！");
							}
						} else {
							adapter.clearList();
							bgEmpty.setVisibility(View.VISIBLE);
						}
					} else {
						showShortToast(ErrCodeUtils.getRrrCodeMsg(obj.optString("errCode")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after parsing whatever the outcome, so the indicator also closes when the
				// JSON is bad.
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
		// Only this request code together with result code 1018 triggers a reload from page 1.
		if (requestCode == 1042 && resultCode == 1018) {
			pages = 1;
			getMyPrizeList("");
		}
	}

}
