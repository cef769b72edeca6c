/*
 * Navigation page base that gets the AMapNavi instance in onCreate, registers itself as its
 * listener, and stops and releases it in onDestroy. Lifecycle calls are forwarded to naviView once
 * a subclass has assigned it. The start, end and waypoint lists start empty and are filled by
 * subclasses before they plan a route.
 */
package com.nornetra.ejy.app;

import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航页面基类：创建导航并接收它的回调（onInitNaviSuccess 之后子类用 sList、eList、mWayPointList 算路），
 * 转发导航视图的生命周期。子类在 init() 之后调用 initMap()，在其中 naviView.onCreate。
 */
public abstract class BaseNaviActivity extends BaseActivity implements AMapNaviListener, AMapNaviViewListener {

	protected AMapNaviView naviView;
	protected AMapNavi mAMapNavi;
	protected AMap aMap;
	protected MarkerOptionsManager mManager;
	/** 起点 */
	protected List<NaviLatLng> sList = new ArrayList<NaviLatLng>();
	/** 终点 */
	protected List<NaviLatLng> eList = new ArrayList<NaviLatLng>();
	/** 途经点 */
	protected List<NaviLatLng> mWayPointList = new ArrayList<NaviLatLng>();

	protected abstract void initMap(Bundle savedInstanceState);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched in onCreate so the engine exists before subclasses use it in init and initMap.
		mAMapNavi = AMapNavi.getInstance(getApplicationContext());
		// Registering here makes this page receive the engine's callbacks, such as
		// onInitNaviSuccess.
		mAMapNavi.addAMapNaviListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (naviView != null) {
			naviView.onResume();
		}
	}

	@Override
	protected void onPause() {
		if (naviView != null) {
			naviView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (naviView != null) {
			naviView.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onDestroy() {
		if (naviView != null) {
			// The view is destroyed before the navigation engine it displays.
			naviView.onDestroy();
		}
		// 停止导航并释放，下次进入重新初始化（重新回调 onInitNaviSuccess）
		mAMapNavi.stopNavi();
		// The listener is removed before destroy so this page receives no more callbacks once it
		// is gone.
		mAMapNavi.removeAMapNaviListener(this);
		mAMapNavi.destroy();
		super.onDestroy();
	}
}
