/*
 * Shows a paged list of search results for one tab of GlobalSearchActivity, with a hot-keyword
 * grid as the list header and recent searches as its footer. A keyword broadcast, such as one sent
 * by a hot-grid click, reaches every instance, but only the one whose position matches the
 * activity's current tab acts on it. That instance reorders and saves the history in SQLite and
 * posts message 153 to the handler. Message 153 resets paging and calls getList, whose network
 * callback fills listData and posts codes that make the handler refresh the adapter, hide or show
 * the header and footer, or show a toast. A pull-up gesture at the bottom of the list calls
 * getList again for the next page.
 */
package com.nornetra.ejy.search;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.AppSQLite;
import com.nornetra.ejy.app.BaseFragment;
import com.nornetra.ejy.line.TourItineraryActivity;
import com.nornetra.ejy.model.GetHotLabel;
import com.nornetra.ejy.model.GetSearchList;
import com.nornetra.ejy.model.SearchData;
import com.nornetra.ejy.model.SearchList;
import com.nornetra.ejy.utils.BaseRequestUtils;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.AdaptiveGridView;
import com.nornetra.ejy.widget.AdaptiveListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchLineFragment extends BaseFragment {

	// 页数
	private int pages = 1;
	// 每页行数
	private int rows = 10;
	// 是否显示热门搜索
	private boolean isShowHot = false;
	// 是否显示搜索记录
	private boolean isShowHis = false;
	// 当前选项
	private int position;
	// 搜索关键词
	private String searchKey = "";
	// 绘制View
	private LayoutInflater mInflater;
	// 当前布局
	private View mLayout;
	// 搜索列表View
	private ListView mListView;
	// 热门搜索布局
	private View mHeadView;
	// 搜索记录布局
	private View mFootView;
	// 热门搜索表格
	private GridView mHotGridView;
	// 搜索记录列表
	private ListView mHisListView;

	// 搜索列表数据适配器
	private SearchFormatAdapter mAdapter;
	// 热门搜索数据适配器
	private SearchHotAdapter adapter1;
	// 搜索记录适配器
	private SearchHistoryAdapter adapter2;
	// 搜索列表
	private ArrayList<SearchData> listData;
	// 热门搜索数据
	private ArrayList<String> hotList;
	// 搜索记录数据
	private ArrayList<String> hisList;
	// 数据库连接
	private SQLiteDatabase mDB;
	// 本机监听广播
	private BroadcastReceiver mReceiver;
	// y轴滑动距离
	private float yDistance, yLast;
	// 数据是否在请求中
	private boolean isloading = true;
	// 是否滑动到底部
	private boolean isScrollBottom = false;
	// 滑动距离大于一定值时是否可以加载更多
	private boolean canLoadMore = false;

	// 消息管理
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message code selects one UI step; the network callbacks and click listeners
			// post codes here rather than touching the views themselves. Toasts for codes 0, 17
			// and 102 appear only when this fragment's position is the activity's current tab, so
			// hidden tabs stay silent.
			switch (msg.what) {
			// 网络异常
			case 0:
				GlobalSearchActivity ac0 = (GlobalSearchActivity) getActivity();
				if (ac0 != null && ac0.getPosition() == position)
					showShortToast("\u7f51\u7edc\u670d\u52a1\u5f02\u5e38\uff01");
				break;
			// 提示错误信息
			case 17:
				String errCode = (String) msg.obj;
				GlobalSearchActivity ac = (GlobalSearchActivity) getActivity();
				if (ac != null && ac.getPosition() == position)
					showShortToast(ErrCodeUtils.getRrrCodeMsg(errCode));
				break;
			// 搜索结果为空
			case 102:
				GlobalSearchActivity ac1 = (GlobalSearchActivity) getActivity();
				if (ac1 != null && ac1.getPosition() == position)
					showShortToast("\u6ca1\u6709\u641c\u7d22\u7ed3\u679c\uff01");
				mAdapter.clearList();
				break;
			// 没有更多数据
			case 85:
				showShortToast("\u6ca1\u6709\u66f4\u591a\u641c\u7d22\u7ed3\u679c\uff01");
				break;
			// 设置搜索数据
			case 68:
				mAdapter.setList(listData);
				// pages holds the next page to request: it starts at 1 and only advances after a
				// page has been handed to the adapter, so a failed or empty request asks for the
				// same page again.
				pages++;
				break;
			// 隐藏热门搜索布局
			case 119:
				if (isShowHot) {
					isShowHot = false;
					adapter1.clearList();
					mHeadView.setVisibility(View.GONE);
					// Besides hiding the header, a negative top padding equal to its height pulls
					// it out of the list's visible area.
					mHeadView.setPadding(0, -mHeadView.getHeight(), 0, 0);
				}
				break;
			// 隐藏搜索记录布局
			case 136:
				if (isShowHis) {
					isShowHis = false;
					adapter2.clearList();
					mFootView.setVisibility(View.GONE);
					mFootView.setPadding(0, 0, 0, -mFootView.getHeight());
				}
				break;
			// 热门搜索数据下载完
			case 34:
				// Acts only while the panel is hidden, so repeated 34 messages don't reset it; an
				// empty hotList, for instance after a failed download, keeps the header collapsed.
				if (!isShowHot) {
					if (hotList.isEmpty()) {
						isShowHot = false;
						adapter1.clearList();
						mHeadView.setVisibility(View.GONE);
						mHeadView.setPadding(0, -mHeadView.getHeight(), 0, 0);
					} else {
						isShowHot = true;
						adapter1.setList(hotList);
						mHeadView.setVisibility(View.VISIBLE);
						mHeadView.setPadding(0, 0, 0, 0);
					}
				}
				break;
			// 搜索记录数据加载完
			case 51:
				if (!isShowHis) {
					if (hisList.isEmpty()) {
						isShowHis = false;
						adapter2.clearList();
						mFootView.setVisibility(View.GONE);
						mFootView.setPadding(0, 0, 0, -mFootView.getHeight());
					} else {
						isShowHis = true;
						adapter2.setList(hisList);
						mFootView.setVisibility(View.VISIBLE);
						mFootView.setPadding(0, 0, 0, 0);
					}
				}
				break;
			// 设置搜索关键词，并下载数据
			case 153:
				// Every new keyword restarts from page 1, and getList clears listData when that
				// page returns.
				searchKey = (String) msg.obj;
				pages = 1;
				getList();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout is kept across view recreation, so init and its listeners run only
		// once per fragment instance; onDestroyView detaches mLayout from its parent so it can be
		// returned here again.
		if (mLayout == null) {
			mInflater = inflater;
			mLayout = inflater.inflate(R.layout.fragment_search, container, false);
			init();
		}

		// 添加更新搜索关键字监听广播
		mReceiver = new MyReceiver();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("SEARCH_KEY_CONTENT_BROADCAST");
		getActivity().registerReceiver(mReceiver, myIntentFilter);
		return mLayout;
	}

	@Override
	public void init() {
		mListView = (ListView) mLayout.findViewById(R.id.listview);
		// The hot grid becomes the list header and the history list its footer, so both scroll
		// together with the results.
		mHeadView = mInflater.inflate(R.layout.list_head_search_hot, null);
		mFootView = mInflater.inflate(R.layout.list_foot_search_history, null);
		mListView.addHeaderView(mHeadView);
		mHotGridView = (AdaptiveGridView) mHeadView.findViewById(R.id.gridview);
		mHisListView = (AdaptiveListView) mFootView.findViewById(R.id.listview_history);

		// Tab index given by the creator; it is compared with GlobalSearchActivity.getPosition to
		// decide whether this instance reacts to toasts and broadcasts.
		position = getArguments().getInt("position", 0);
		AppSQLite appSQLite = new AppSQLite(getActivity());
		mDB = appSQLite.getWritableDatabase();

		mAdapter = new SearchFormatAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.addFooterView(mFootView);
		listData = new ArrayList<SearchData>();
		adapter1 = new SearchHotAdapter(getActivity());
		mHotGridView.setAdapter(adapter1);
		adapter2 = new SearchHistoryAdapter(getActivity());
		mHisListView.setAdapter(adapter2);
		getHotData();
		getHistory();

		// 搜索列表点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Index 0 is the hot header and index count+1 the history footer, so only 1..count
				// map to results, shifted down by one into the adapter. Example: with 10 results,
				// tapping row 3 opens adapter item 2.
				if (position > 0 && position <= mAdapter.getCount()) {
					SearchData item = mAdapter.getItem(position - 1);
					Intent intent = new Intent(getActivity(), TourItineraryActivity.class);
					intent.putExtra("formatid", item.formatid);
					startActivity(intent);
				}
			}
		});

		// 列表上拉加载更多事件
		mListView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) {
				// 按下
				case MotionEvent.ACTION_DOWN:
					// A pull-up only counts if the gesture started while the list was already at
					// its bottom.
					yDistance = 0;
					yLast = ev.getY();
					if (isScrollBottom)
						canLoadMore = true;
					else
						canLoadMore = false;
					break;
				// 拖动
				case MotionEvent.ACTION_MOVE:
					float yMove = ev.getY();
					// Negative when the finger moves up the screen.
					yDistance = yMove - yLast;
					break;
				// 抬起
				case MotionEvent.ACTION_UP:
					// Loads the next page when the finger travelled more than 80 pixels upward,
					// the gesture began at the bottom, the list is still there and no request is
					// in flight; isloading is set first so later gestures wait for the response.
					if (yDistance < -80 && canLoadMore && !isloading && isScrollBottom) {
						isloading = true;
						getList();
					}
					break;
				}
				// Returning false leaves the event to the ListView, so normal scrolling still
				// happens.
				return false;
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True when the last adapter row, which here is the history footer, is on screen.
				if (firstVisibleItem + visibleItemCount == totalItemCount)
					isScrollBottom = true;
				else
					isScrollBottom = false;
			}
		});

		// 搜索热门搜索点击事件
		mHotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Goes through the broadcast instead of the handler, so MyReceiver also moves the
				// keyword to the front of the history.
				String search = adapter1.getItem(position);
				((GlobalSearchActivity) getActivity()).setSearchText(search);
				Intent intent = new Intent("SEARCH_KEY_CONTENT_BROADCAST");
				intent.putExtra("search", search);
				getActivity().sendBroadcast(intent);
			}
		});

		// 搜索记录点击事件
		mHisListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String key = adapter2.getItem(position);
				((GlobalSearchActivity) getActivity()).setSearchText(key);
				// Unlike a hot keyword, this searches directly and leaves the stored history order
				// unchanged.
				handler.sendMessage(handler.obtainMessage(153, key));
			}
		});

		// 清空历史记录按钮点击事件
		mFootView.findViewById(R.id.btn_clean).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Deletes every saved row, then empties the in-memory list and hides the footer.
				mDB.delete("historicalsearch", null, null);
				hisList.clear();
				handler.sendMessage(handler.obtainMessage(136));
			}
		});
	}

	// 获取热门标签
	private void getHotData() {
		hotList = new ArrayList<String>();
		BaseRequestUtils.getInstance().getHotLabel(getActivity(), "0", new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendMessage(handler.obtainMessage(0));
			}
			@Override
			public void onResponse(String result) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					String resCode = jsonObj.optString("resCode");
					if ("0".equals(resCode)) {
						GetHotLabel info = GsonUtils.parseJSON(result, GetHotLabel.class);
						// resData is copied, so hotList does not share the parsed object's list.
						hotList = (ArrayList<String>) info.resData.clone();
					} else
						handler.sendMessage(handler.obtainMessage(17, jsonObj.optString("errCode")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sent after both success and failure, so the header is shown or kept hidden
				// according to whatever hotList holds.
				handler.sendMessage(handler.obtainMessage(34));
			}
		});
	}

	// 获取历史搜索记录
	private void getHistory() {
		// Rows come back with the newest _id first, and the loop walks them from the last row up,
		// so hisList ends in ascending _id order; MyReceiver writes the latest keyword first, so
		// it comes out at index 0.
		Cursor cursor = mDB.query("historicalsearch", null, null, null, null, null, "_id DESC");
		hisList = new ArrayList<String>();
		if (cursor.getCount() > 0) {
			for (boolean hasData = cursor.moveToLast(); hasData; hasData = cursor.moveToPrevious()) {
				String content = cursor.getString(cursor.getColumnIndex("content"));
				hisList.add(content);
			}
		}
		cursor.close();
		handler.sendMessage(handler.obtainMessage(51));
	}

	// 获取搜索列表
	protected void getList() {
		// An empty keyword sends no request but still clears isloading, so pull-up is not left
		// blocked.
		if ("".equals(searchKey))
			isloading = false;
		else
			BaseRequestUtils.getInstance().getList(getActivity(), searchKey, "1", "", pages, rows, "", "", "", new VolleyListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					handler.sendMessage(handler.obtainMessage(0));
					isloading = false;
				}
				@Override
				public void onResponse(String result) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						String resCode = jsonObj.optString("resCode");
						if ("0".equals(resCode)) {
							// Page 1 replaces earlier results; later pages append to them.
							if (pages == 1)
								listData.clear();
							GetSearchList data = GsonUtils.parseJSON(result, GetSearchList.class);
							SearchList info = data.resData;
							// A count above 0 with an empty page means paging has passed the end:
							// code 85 is posted and pages stays put. In both branches the hot and
							// history panels are hidden once results exist.
							int size = Integer.parseInt(info.count);
							if (size > 0) {
								ArrayList<SearchData> list = info.list;
								if (!list.isEmpty()) {
									listData.addAll(list);
									handler.sendMessage(handler.obtainMessage(68));
								} else
									handler.sendMessage(handler.obtainMessage(85));
								handler.sendMessage(handler.obtainMessage(119));
								handler.sendMessage(handler.obtainMessage(136));
							} else {
								// With no results at all, the list is emptied and the hot and
								// history panels come back.
								listData.clear();
								handler.sendMessage(handler.obtainMessage(102));
								handler.sendMessage(handler.obtainMessage(34));
								handler.sendMessage(handler.obtainMessage(51));
							}
						} else
							handler.sendMessage(handler.obtainMessage(17, jsonObj.optString("errCode")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Cleared after every reply, including error codes and parse failures, so a
					// later pull-up can try again.
					isloading = false;
				}
			});
	}

	// 广播监听
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			GlobalSearchActivity ac = (GlobalSearchActivity) getActivity();
			// Every instance hears the same broadcast action; only the current tab acts on it.
			if (ac.getPosition() == position) {
				String key = intent.getStringExtra("search");
				// 更新搜索结果和历史记录
				if (key != null && !"".equals(key)) {
					// Removing first keeps each keyword once and moves it to the front. Example:
					// history [a, b, c] with key c becomes [c, a, b].
					hisList.remove(key);
					hisList.add(0, key);
					handler.sendMessage(handler.obtainMessage(153, key));
					// The table is rewritten from scratch in list order, capped at 5 rows, so the
					// newest keyword gets the lowest _id. The in-memory list is not trimmed: with
					// six keywords, hisList keeps six while five are stored.
					mDB.delete("historicalsearch", null, null);
					// 最多保存5条搜索记录
					int size = hisList.size() > 5 ? 5 : hisList.size();
					for (int i = 0; i < size; i++) {
						ContentValues values = new ContentValues();
						values.put("userid", "");
						values.put("creattime", System.currentTimeMillis());
						values.put("content", hisList.get(i));
						values.put("type", "1");
						mDB.insert("historicalsearch", null, values);
					}
					adapter2.setList(hisList);
				} else {
					// An empty or missing keyword resets paging and results and brings the hot and
					// history panels back.
					searchKey = "";
					pages = 1;
					listData.clear();
					mAdapter.clearList();
					handler.sendMessage(handler.obtainMessage(34));
					handler.sendMessage(handler.obtainMessage(51));
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mReceiver);
		// mLayout is reused by onCreateView, so it must leave its current parent first.
		ViewGroup parent = (ViewGroup) mLayout.getParent();
		parent.removeView(mLayout);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// The database opened in init stays open for the fragment's whole life and is closed here.
		mDB.close();
		super.onDestroy();
	}

}
