/*
 * Shows the current user's favourite routes in a swipe list, opens a route's itinerary on tap and
 * removes a favourite through a swipe-revealed delete button. Network callbacks do not touch the
 * adapter; they fill listData or report an outcome by posting a numbered message to the handler,
 * which updates the adapter, shows toasts and hides the loading indicator. A parsed delete
 * response posts message 82, which reloads the list, and returning from the itinerary screen with
 * request code 1033 reloads it too.
 */
package com.nornetra.ejy.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.line.TourItineraryActivity;
import com.nornetra.ejy.model.InterestedFormat;
import com.nornetra.ejy.model.InterestedFormatBase;
import com.nornetra.ejy.model.SwipeMenuItem;
import com.nornetra.ejy.utils.ClubFormatInfoUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.SwipeMenu;
import com.nornetra.ejy.widget.SwipeMenuCreator;
import com.nornetra.ejy.widget.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class CollectionActivity extends BaseActivity implements View.OnClickListener 
{
	private SwipeMenuListView mListView;
	private FormatListAdapter mAdapter;
	/**
	 * Filled by the list callback and handed to the adapter by message 18; each successful
	 * response clears it before adding new items, so reloads never stack duplicates.
	 */
	private ArrayList<InterestedFormat> listData ;
	/**
	 * Read once in init and used by both the list and delete requests.
	 */
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		
		setActionBarLayout(findViewById(R.id.actionBar));
		init();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void init() 
	{
		((TextView) findViewById(R.id.tv_title)).setText("我的收藏");
		mListView = (SwipeMenuListView)findViewById(R.id.listView);
		mListView.setSwipeDirection(1);
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) 
			{
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(CollectionActivity.this);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(65));
				// set item title
				deleteItem.setTitleSize(14);
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitle("删除");
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);

		// userId must be set before getInterestedList runs, because the delayed request reads it.
		userId		= SharedPreferencesUtil.getUserId(this);
		mAdapter 	= new FormatListAdapter(this);
		listData 	= new ArrayList<InterestedFormat>();
		mListView.setAdapter(mAdapter);
		
		// 获取线路收藏列表
		getInterestedList(1);
		
		findViewById(R.id.btn_left).setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				Intent intent = new Intent(CollectionActivity.this, TourItineraryActivity.class);
				// The route id and its creator type, parsed to int, go to the itinerary screen;
				// request code 1033 makes onActivityResult reload the list for any result code.
				intent.putExtra("formatid", mAdapter.getItem(position).formatId);
				intent.putExtra("type", Integer.parseInt(mAdapter.getItem(position).creatorType));
				startActivityForResult(intent, 1033);
				
			}
		});
		
		 // step 2. listener item click event
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) 
			{
				// The item is looked up by the swiped row's position in the adapter, not in
				// listData.
				InterestedFormat item = mAdapter.getItem(position);
				delInterested(item.formatId);
				// false : close the menu; true : not close the menu
				return false;
			}
		});
	}

	// 删除收藏
	private void delInterested(String formatId) 
	{
		// Every callback path below hides this loading indicator again.
		showLoading(false);
		// The removal is sent through addInterested with "1" as its fourth argument, and the
		// response is read like any other request.
		ClubFormatInfoUtils.getInstance().addInterested(getApplicationContext(), formatId, userId, "1", new VolleyListener()
		{
			
			@Override
			public void onResponse(String response) 
			{
				try {
					JSONObject jsonobj = new JSONObject(response);
					String resCode = jsonobj.optString("resCode");
					if("0".equals(resCode))
					{
						showShortToast("删除收藏成功!");
					}else
					{
						showShortToast("删除收藏失败!");
					}
					
					// Loading is hidden here, but message 82 starts a new list load that shows it
					// again.
					dismLoading();
					
					handler.sendMessage(handler.obtainMessage(82));
				} catch (JSONException e) {
					e.printStackTrace();
					dismLoading();
					showShortToast("删除收藏失败!");
					handler.sendMessage(handler.obtainMessage(82));
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				dismLoading();
				// A network failure posts message 0, which shows a toast but does not reload the
				// list.
				handler.sendMessage(handler.obtainMessage(0));				
			}
		});
	}

	// 获取线路收藏列表
	private void getInterestedList(final int pages) 
	{
		showLoading(false);
		// The request waits 1000 ms on the handler, so a reload right after a delete queries the
		// server one second later.
		handler.postDelayed(new Runnable() 
		{
			
			@Override
			public void run() 
			{
				ClubFormatInfoUtils.getInstance().getInterestedList(CollectionActivity.this, userId, "2147483647",pages, new VolleyListener()
				{
					
					@Override
					public void onResponse(String json) 
					{
						Gson gson = new Gson();
						InterestedFormatBase interestedbase;
						try {
							// Malformed JSON is caught and treated like a null result, which leads
							// to message 66.
							interestedbase = gson.fromJson(json, InterestedFormatBase.class);
						} catch (JsonSyntaxException e) {
							interestedbase = null;
						}
						if(interestedbase == null)
						{
							handler.sendMessage(handler.obtainMessage(66));
							return;
						}
						
						// Outcomes for resCode "0": count above zero with items gives 18; count
						// above zero with an empty list gives 51; a count of zero or less gives
						// 34. Any other resCode gives 66.
						if("0".equals(interestedbase.resCode)){
							listData.clear();							
							int count = interestedbase.resData.count;
							if(count >0)
							{
								List<InterestedFormat> list = interestedbase.resData.list;
								if(list.size() >0)
								{
									listData.addAll(list);
									handler.sendMessage(handler.obtainMessage(18));
								}else
								{
									handler.sendMessage(handler.obtainMessage(51));
								}
							}else{
								handler.sendMessage(handler.obtainMessage(34));
							}
						}else
						{
							handler.sendMessage(handler.obtainMessage(66));
						}
					}
					
					@Override
					public void onErrorResponse(VolleyError arg0) {
						handler.sendMessage(handler.obtainMessage(0)); 				
					}
				});
				
			}
		}, 1000);
		
	}
		
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the adapter and views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			
			case 0:			// 网络请求异常
				showShortToast("网络服务异常！");
				dismLoading();
				break;
			
			case 82:		// 删除后重新加载列表
				getInterestedList(1);
				break;
				
			case 18:		// 获取线路收藏列表成功!
				// The adapter receives the same listData instance on every load.
				mAdapter.setList(listData);
				dismLoading();
				break;
				
			case 34:		// 无收藏的线路
				// Messages 34 and 66 empty the adapter, while 51 leaves the rows already shown in
				// place.
				mAdapter.clearList();
				showShortToast("无任何线路收藏！");
				dismLoading();
				break;
				
			case 66:		// 获取线路收藏列表失败!
				mAdapter.clearList();
				showShortToast("获取线路收藏列表失败！");
				dismLoading();
				break;
				
			case 51:		// 没有更多收藏列表
				showShortToast("无更多收藏！");
				dismLoading();
				break;
				
			default:
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) 
		{
		case R.id.btn_left:
			finish();
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the itinerary screen triggers a reload, whatever its result code.
		if(requestCode == 1033)
		{
			// 获取线路收藏列表
			getInterestedList(1);
		}
	}
}
