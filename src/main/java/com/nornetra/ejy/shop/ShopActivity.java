/*
 * Shows the shop market screen. It fetches an auth token, then the first page of shops, then
 * builds one tab and one ShopFragment per shop in a ViewPager. Volley callbacks only post message
 * codes to handler, so each next step and each toast runs on the main thread: token, then shop
 * list, then setData. A connectivity receiver lives from onCreate to onDestroy and restarts the
 * chain when a network comes up while no shops are loaded. The token is also handed to each
 * fragment and to the cart screen.
 */
package com.nornetra.ejy.shop;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseFragmentActivity;
import com.nornetra.ejy.login.LoginActivity;
import com.nornetra.ejy.market.ShopFragment;
import com.nornetra.ejy.model.GetShopList;
import com.nornetra.ejy.model.Shop;
import com.nornetra.ejy.model.ShopList;
import com.nornetra.ejy.order.ShopCartActivity;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.ShopAreaUtils;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.NoScrollViewPager;
import com.nornetra.ejy.widget.SlidingTabLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private NoScrollViewPager mViewPager;
	private SlidingTabLayout mSlidingTabLayout;
	/**
	 * Filled by a successful token response; the shop list request, the fragments and the cart
	 * screen all use it.
	 */
	private String token;
	/**
	 * Tab index selected after setData builds the pager.
	 */
	private int mPosition;
	private MyPagerAdapter mAdapter;
	private ArrayList<Shop> listData;
	/**
	 * Page 1 means a fresh load: getShopList clears listData before adding when curPageId is 1.
	 */
	private int curPageId = 1;
	private int pageSize = 10;

	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);

		// Registered here and unregistered in onDestroy; the two calls must stay paired, or the
		// receiver outlives the activity.
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, filter);
		
		
		init();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void init() {
		setActionBarLayout(findViewById(R.id.actionBar));
		((TextView) findViewById(R.id.tv_title)).setText("集市");

		mViewPager = (NoScrollViewPager) findViewById(R.id.viewpager_area);
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);

		listData = new ArrayList<Shop>();
		// 设置点击事件
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);

		mSlidingTabLayout
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {

					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});

		// Starts the token, shop list and tabs chain for the first time.
		getToken();

	}

	private void getToken() {
		// 获取鉴权信息
		ShopAreaUtils.getInstance().getToken(ShopActivity.this,
				new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// 17：请求token失败
						handler.sendMessage(handler
								.obtainMessage(17));
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							String resCode = jsonObject.optString("resCode");
							// Only resCode "0" moves on to the shop list. Any other code ends
							// the chain with no message.
							if ("0".equals(resCode)) {
								token = jsonObject.optString("resData");
								// 0：已获取token，请求店铺列表
								handler.sendMessage(handler
										.obtainMessage(0));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Requests page curPageId of size pageSize with the token. A resCode of "0" with a positive
	 * count and a non-empty list appends the shops and posts 34, which rebuilds the tabs. A count
	 * of 0 posts 51, a toast. Any other resCode, or a JSON error, also posts 34, so the tabs are
	 * rebuilt from whatever listData already holds. A positive count with an empty list posts
	 * nothing.
	 */
	private void getShopList() {
		ShopAreaUtils.getInstance().getShopList(ShopActivity.this, token, "",
				curPageId, pageSize, new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Code 153 makes handler show the network-error toast.
						handler.sendMessage(handler
								.obtainMessage(153));
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							String resCode;
							resCode = jsonObject.optString("resCode");

							if ("0".equals(resCode)) {
								// 获取到店铺列表数据，此时清空数据列表
								if (curPageId == 1) {
									listData.clear();
								}
								GetShopList shopList = GsonUtils.parseJSON(
										response, GetShopList.class);
								ShopList resData = shopList.getResData();
								// The count arrives as a string. For example, "3" with three shops
								// gives listData three entries, and so three tabs.
								int count = Integer
										.parseInt(resData.getCount());

								if (count > 0) {
									ArrayList<Shop> list = resData
											.getShopList();
									if (list.size() > 0) {
										listData.addAll(list);
										// 给UI传递消息，进行填充动作,更新ui
										handler.sendMessage(handler
												.obtainMessage(34));
									}
								}else{
									//提醒暂未获得到列表数据
									handler.sendMessage(handler
											.obtainMessage(51));
								}
							}else{
								handler.sendMessage(handler
										.obtainMessage(34));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendMessage(handler
									.obtainMessage(34));
						}

					}
				});
	}

	/**
	 * Creates a new adapter on every call, so the tab strip and pages always reflect the current
	 * listData.
	 */
	private void setData() {
		// 可以设置自己的一个横向列表view接口render
		mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator,
				android.R.id.text1);
		mSlidingTabLayout.setDistributeEvenly(true);
		mSlidingTabLayout.setTextViewLisetener(true);
		mAdapter = new MyPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);

		// Keeps every shop page alive, so switching tabs does not recreate fragments. For example,
		// 5 shops gives a limit of 5.
		mViewPager.setOffscreenPageLimit(listData.size());

		mSlidingTabLayout.setViewPager(mViewPager);
		mViewPager.setCurrentItem(mPosition);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_left:
			finish();
			break;

		// An empty user id counts as logged out. That case opens the login screen instead of the
		// cart.
		case R.id.btn_right:
			String userId = SharedPreferencesUtil.getUserId(ShopActivity.this);
			if ("".equals(userId)) {
				Intent intent = new Intent(ShopActivity.this,
						LoginActivity.class);
				startActivity(intent);
				return;
			}
			// 打开购物车
			Intent data = new Intent(ShopActivity.this, ShopCartActivity.class);
			data.putExtra("token", token);
			data.putExtra("userId", userId);
			startActivity(data);
			break;

		default:
			break;
		}
	}

	/**
	 * One page per listData entry, in list order. Each fragment receives its position, the token
	 * and that shop's id through its arguments.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			ShopFragment fragment = new ShopFragment();

			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			bundle.putString("token", token); 
			bundle.putString("shopId", listData.get(position).getShopId());
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String shopName = listData.get(position).getShopName();
			return shopName;
		}

		@Override
		public int getCount() {
			// Returns 0 while listData is null, before init has created it.
			return listData == null ? 0 : listData.size();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getShopList();
				break;
			case 34:
				setData();
				break;
			case 17:
				showShortToast("请求token失败！");
				break;
			case 51:
				showShortToast("尚未请求到列表数据！");
				break;
			case 153:
				showShortToast("网络服务异常！");
				break;
			default:
				break;
			}
		}
	};

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager mConnectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = mConnectivityManager
						.getActiveNetworkInfo();

				// Acts only when a network is available. The fetch is restarted only while no
				// shops are loaded, so a reconnect after loading does not rebuild the tabs.
				if (networkInfo != null && networkInfo.isAvailable()) {

					if (listData == null || listData.isEmpty()) {
						getToken();
					}

					// Both network-type branches are empty, so the type does not change behaviour.
					if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
							|| networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
					} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					}
				}
			}
		}
	}

}
