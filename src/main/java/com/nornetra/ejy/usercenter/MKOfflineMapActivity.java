/*
 * Lists AMap offline maps for a fixed set of city names and lets the user download, pause or
 * delete them. init starts a background thread that copies state and progress from downloaded and
 * downloading cities onto the full city list. It keeps only the wanted names in mDatas, then posts
 * message 0 so the adapter is filled on the main thread. Clicks and long clicks change an item's
 * state through OfflineMapManager and push mDatas back into the adapter, as does every onDownload
 * callback.
 */
package com.nornetra.ejy.usercenter;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.dialog.PromptDialog;

import java.util.ArrayList;

public class MKOfflineMapActivity extends BaseActivity implements
		OfflineMapManager.OfflineMapDownloadListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private TextView mTitle;

	private ListView mListView;

	private OfflineMapManager mOffline;

	private ArrayList<OfflineMapCity> mDatas;

	private MKOfflineMapAdapter mAdapter;
	
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_map);
		init();
	}

	/**
	 * Created on the main thread, so message 0 runs there and the list built in the background
	 * reaches the adapter on the UI thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mAdapter.setList(mDatas);
				dismLoading();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void init() {

		setActionBarLayout(findViewById(R.id.actionBar));

		mTitle = (TextView) findViewById(R.id.tv_title);
		mListView = (ListView) findViewById(R.id.listview);

		mTitle.setText("离线地图");

		mOffline = new OfflineMapManager(this, this);
		mDatas = new ArrayList<OfflineMapCity>();

		mAdapter = new MKOfflineMapAdapter(this, mOffline);
		mListView.setAdapter(mAdapter);

		showLoading(false);
		new Thread(new Runnable() {
			public void run() {

				ArrayList<OfflineMapCity> cityList = new ArrayList<OfflineMapCity>();
				cityList.addAll(mOffline.getOfflineMapCityList());
				ArrayList<OfflineMapCity> downLoadCities = new ArrayList<OfflineMapCity>();
				downLoadCities.addAll(mOffline
						.getDownloadOfflineMapCityList());
				downLoadCities.addAll(mOffline
						.getDownloadingCityList());

				ArrayList<String> hoycities = new ArrayList<String>();
				hoycities.add("安庆市");
				hoycities.add("合肥市");
				hoycities.add("黄山市");
				hoycities.add("南京市");
				hoycities.add("南通市");
				hoycities.add("苏州市");
				hoycities.add("济南市");
				hoycities.add("青岛市");
				hoycities.add("滨州市");
				hoycities.add("临沂市");
				hoycities.add("西安市");
				hoycities.add("成都市");
				hoycities.add("拉萨市");
				hoycities.add("昆明市");
				hoycities.add("丽江市");
				hoycities.add("普洱市");
				hoycities.add("杭州市");
				hoycities.add("宁波市");
				hoycities.add("芜湖市");
				hoycities.add("海口市");
				hoycities.add("三亚市");
				hoycities.add("北京市");
				hoycities.add("上海市");
				hoycities.add("天津市");
				hoycities.add("重庆市");
				hoycities.add("香港特别行政区");
				hoycities.add("澳门特别行政区");
				hoycities.add("全国概要图");

				// Matching is by city code: the first downloaded or downloading entry with the
				// same code supplies the state and completion, and cities with no match keep the
				// values from getOfflineMapCityList.
				for (OfflineMapCity item : cityList) {
					if (!downLoadCities.isEmpty()) {
						for (OfflineMapCity downloadItem : downLoadCities) {
							if (downloadItem.getCode().equals(item.getCode())) {
								item.setState(downloadItem.getState());
								item.setCompleteCode(downloadItem
										.getcompleteCode());
								break;
							}
						}
					}

					// Filtering is by exact name, so a city is shown only if getCity() equals one
					// of the names above.
					if (hoycities.contains(item.getCity())) {
						mDatas.add(item);
					}
				}

				handler.sendEmptyMessage(0);
			}
		}).start();

		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	@Override
	protected void onDestroy() {
		mOffline.stop();
		super.onDestroy();
	}

	@Override
	public void onDownload(int status, int completeCode, String downName) {
		switch (status) {
		case 101:// 暂停
			mOffline.pause();
			break;
		default:
			break;
		}
		// The list is re-sent on every callback regardless of status; completeCode and downName
		// are not written into mDatas here.
		mAdapter.setList(mDatas);
	}

	@Override
	public void onRemove(boolean success, String name, String describe) {
	}

	@Override
	public void onCheckUpdate(boolean hasNew, String name) {
	}

	/**
	 * Returns false when downloadByCityName throws AMapException, and onItemClick then records
	 * that item as state -1.
	 */
	private boolean startDownload(OfflineMapCity item) {
		boolean bool = true;
		try {
			mOffline.downloadByCityName(item.getCity());
		} catch (AMapException e) {
			bool = false;
			e.printStackTrace();
		}
		return bool;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		OfflineMapCity item = mDatas.get(position);
		// State 0 pauses and marks the item 3, states 1 and 4 are left alone, and any other state
		// starts a download, becoming 0 on success or -1 if startDownload fails.
		switch (item.getState()) {
		case 0:// 下载中状态，点击后暂停
			mOffline.pause();
			item.setState(3);
			mDatas.set(position, item);
			break;
		case 1:
		case 4:// 下载成功状态，不处理
			break;
		default:// 未下载状态
			if (startDownload(item)) {
				item.setState(0);
			} else {
				item.setState(-1);
			}
			mDatas.set(position, item);
			break;
		}
		mAdapter.setList(mDatas);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		final OfflineMapCity item = mDatas.get(position);
		// Deletion is offered only when progress is 100 or the state is 4; other items get no
		// prompt.
		if (item.getcompleteCode() == 100 || item.getState() == 4) {
			dialog = new PromptDialog(this, R.style.mycall, "确定删除该离线地图?", "是", "否",
					new PromptDialog.MyDialogListener() {

						@Override
						public void ok() {
							// After removal the item is reset locally to progress 0 and state 6,
							// so its row updates without reloading the city list.
							mOffline.remove(item.getCity());
							item.setCompleteCode(0);
							item.setState(6);
							mDatas.set(position, item);
							mAdapter.setList(mDatas);

							dialog.dismiss();
						}

						@Override
						public void cancel() {
							dialog.dismiss();
						}
					});
			dialog.show();
		}

		// Returning true consumes every long press, even one that shows no prompt, so the same
		// press does not also trigger onItemClick.
		return true;
	}
}
