/*
 * Shows one page of a POI picker inside AddScheduleActivity, listing POIs of one type near
 * LocationUtils.myLocation, filtered by city and search key. Pull-to-refresh reloads from page 1,
 * and load-more asks for the next page. Volley callbacks append each page to listData and post
 * codes to the handler, which copies the data into the adapter and advances pages. A broadcast
 * carrying this fragment's position and a new city or search key starts a reload. Tapping a row
 * returns an OverLayInfo to the host activity with result 12344 and closes it.
 */
package com.nornetra.ejy.poi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseFragment;
import com.nornetra.ejy.home.location.model.GetPoiInfoList;
import com.nornetra.ejy.home.location.model.GetPoiInfoList.POIInfo;
import com.nornetra.ejy.home.location.model.GetPoiInfoList.ResData;
import com.nornetra.ejy.model.OverLayInfo;
import com.nornetra.ejy.usercenter.AddScheduleActivity;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.LocationUtils;
import com.nornetra.ejy.utils.POIRequestUtils;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.pulltorefresh.PullToRefreshLayout;
import com.nornetra.pulltorefresh.PullToRefreshLayout.OnRefreshListener;
import com.nornetra.pulltorefresh.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PoiListFragment extends BaseFragment implements OnItemClickListener, OnRefreshListener {

	private PullToRefreshLayout pullToRefreshLayout;
	private ListView mListView;
	private MyReceiver myReceiver;
	
	private POISelectAdapter mAdapter;
	
	private ArrayList<POIInfo> listData;
	private String city, head;
	/**
	 * pages is the next page to request, count is the page size, and mPosition is this fragment's
	 * index in the host, used to show toasts only on the visible page.
	 */
	private int pages = 1, count = 10, mPosition;
	private String searchKey = "", typeValue;
	
	/**
	 * Codes: 17 network error, 0 location failure, 34 page loaded, 51 no more pages, 68 parse
	 * failure, 85 no results, 102 reload after a broadcast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17:
				// Only the fragment whose position matches the host's current one shows the toast,
				// so hidden pages stay silent.
				if(getActivity() != null && ((AddScheduleActivity)getActivity()).getmPosition() == mPosition){
					showShortToast("网络异常！");
				}
				break;
			case 0:
				showShortToast("定位坐标点失败！");
				mAdapter.clearList();
				break;
			case 34:
				//数据加载完成
				mAdapter.setList(listData);
				// pages grows only after a non-empty page arrives, so a failed load-more asks for
				// the same page again.
				pages++;
				break;
			case 51:
				if(getActivity() != null && ((AddScheduleActivity)getActivity()).getmPosition() == mPosition){
					showShortToast("无更多数据！");
				}
				break;
			case 68:
				mAdapter.clearList();
				break;
			case 85:
				//没有数据
				mAdapter.clearList();
				if(getActivity() != null && ((AddScheduleActivity)getActivity()).getmPosition() == mPosition){
					showShortToast("无数据！");
				}
				break;
			case 102:
				pages = 1;
				// Reloads with an empty type, so no refresh or load-more spinner is closed, and
				// the list scrolls back to the top.
				getPoiInfoList("");
				mListView.setSelection(0);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout is kept across view re-creation, so init and the first load run
		// once. The receiver is registered on each call and unregistered in onDestroyView.
		if (mLayout == null) {
			mLayout = inflater.inflate(R.layout.fragment_poi_list, container, false);
			init();
		}
		myReceiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter("POI_NORNETRA_VIEWPAGER_REFRESH_BROADCAST");
		mActivity.registerReceiver(myReceiver, intentFilter);
		return mLayout;
	}
	
	@Override
	public void init() {
		pullToRefreshLayout = (PullToRefreshLayout) mLayout.findViewById(R.id.refresh_view);
		mListView = (PullableListView) mLayout.findViewById(R.id.listview);
		
		Bundle bundle = getArguments();
		// The host supplies typeValue, head, city and position in the fragment arguments.
		typeValue = bundle.getString("typeValue");
		head =  bundle.getString("head");
		city = bundle.getString("city");
		mPosition = bundle.getInt("position");
		
		listData = new ArrayList<POIInfo>();
		mAdapter = new POISelectAdapter(getActivity(), typeValue);
		mListView.setAdapter(mAdapter);
		
		pages = 1;
		getPoiInfoList("");
		
		mListView.setOnItemClickListener(this);
		pullToRefreshLayout.setOnRefreshListener(this);
	}
	/**
	 * type "1" is a refresh, "0" is a load-more and "" is an initial or broadcast load. It only
	 * decides which spinner to close.
	 */
	private void getPoiInfoList(final String type){
		// With no location fix, nothing is requested and the list is left as it was. Only the
		// pending spinner is closed.
		if(LocationUtils.myLocation == null){
			if ("1".equals(type)) {
				pullToRefreshLayout.refreshFinish(0);
			}
			if ("0".equals(type)) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
			return;
		}
		POIRequestUtils.getInstance().getPoiInfoList(getActivity(), "", typeValue, searchKey, city, LocationUtils.myLocation.getLongitude(), 
				LocationUtils.myLocation.getLatitude(), pages, count, new VolleyListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendMessage(handler.obtainMessage(17));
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
					JSONObject jsonobj = new JSONObject(json);
					String resCode = jsonobj.optString("resCode");
					if("0".equals(resCode)){
						// A page-1 reply replaces the accumulated data, while later pages append
						// to it.
						if(pages == 1)listData.clear();
						GetPoiInfoList getPoiInfoList = GsonUtils.parseJSON(json, GetPoiInfoList.class);
						ResData infoList = getPoiInfoList.resData;
						
						// This local count, the server's total, hides the page-size field. A total
						// of 0 means no results, and a positive total with an empty page means no
						// more data.
						int count = infoList.count;
						if(count > 0){
							List<POIInfo> list = infoList.list;
							if(list.size()>0){
								listData.addAll(list);
								handler.sendMessage(handler.obtainMessage(34));
							}else{
								handler.sendMessage(handler.obtainMessage(51));
							}
						}else{
							handler.sendMessage(handler.obtainMessage(85));
						}
					}else{
						// A non-zero resCode is shown directly and leaves the list unchanged.
						showShortToast(POIRequestUtils.getRrrCodeMsg(jsonobj.optString("errCode")));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure while parsing empties the list.
					handler.sendMessage(handler.obtainMessage(68));
				}
				if ("1".equals(type)) {
					pullToRefreshLayout.refreshFinish(0);
				}
				if ("0".equals(type)) {
					pullToRefreshLayout.loadmoreFinish(0);
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		mActivity.unregisterReceiver(myReceiver);
		super.onDestroyView();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row positions match listData, because the adapter is given a copy of listData after each
		// loaded page.
		POIInfo poiInfo = listData.get(position);
		// typeValue and poiId must parse as integers. The head prefix is put in front of the POI
		// name.
		OverLayInfo info = new OverLayInfo(Integer.parseInt(typeValue), Integer.parseInt(poiInfo.poiId), head + poiInfo.poiName, poiInfo.thumbnail,
				poiInfo.poiAddress, poiInfo.gYaxis, poiInfo.gXaxis, "");
		Intent data = new Intent();
		data.putExtra("info", info);
		
		// 12344 tells AddScheduleActivity's caller that a POI was chosen, with the details in the
		// "info" extra.
		getActivity().setResult(12344, data);
		getActivity().finish();
	}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		pages = 1;
		// The screen empties at once, and listData is cleared later, when the page-1 reply
		// arrives.
		mAdapter.clearList();
		getPoiInfoList("1");
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Requests the page number in pages, which was advanced by the last successful load.
		getPoiInfoList("0");
	}
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String cityName = intent.getStringExtra("city");
			int position = intent.getIntExtra("position", -1);
			String search = intent.getStringExtra("name");
			
			// Only broadcasts for this fragment's position count, and a reload happens only when
			// the city or search key has changed.
			if(mPosition == position){
				if(!city.equals(cityName) || !searchKey.equals(search)){
					city = cityName;
					searchKey = search;
					// The reload runs through handler code 102, which resets pages to 1.
					handler.sendMessage(handler.obtainMessage(102));
				}
			}
		}
	}
}
