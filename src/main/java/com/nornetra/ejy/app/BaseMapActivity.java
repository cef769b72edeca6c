/*
 * Map activity base that starts location updates in onResume and stops them in onPause, so fixes
 * reach onLocationChanged only while the page is in the foreground. When a subclass has assigned
 * mapView, the map's lifecycle calls are forwarded to it. The map, marker, location-layer and
 * first-fix fields are left for subclasses to fill.
 */
package com.nornetra.ejy.app;

import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.nornetra.ejy.utils.LocationUtils;

/**
 * 地图页面基类。子类在 init() 之后调用 initMap()。页面在前台时持续定位，位置交给 onLocationChanged；
 * 用基类 mapView 的子类由这里转发地图的生命周期。
 */
public abstract class BaseMapActivity extends BaseActivity implements LocationUtils.MyLocationListener {

	protected MapView mapView;
	protected AMap aMap;
	protected MarkerOptionsManager mManager;
	/** 当前点开的点标记 */
	protected Marker showMarker;
	/** 地图定位层的回调，地图 activate 时给出 */
	protected LocationSource.OnLocationChangedListener mListener;
	/** 是否还没有收到第一次定位 */
	protected boolean isFirstLocation = true;

	protected abstract void initMap(Bundle savedInstanceState);

	@Override
	protected void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}
		// Requested again on every resume because onPause stops it; this activity is passed as the
		// listener.
		LocationUtils.start(3000, false, this);
	}

	@Override
	protected void onPause() {
		// Location is stopped first, before the map view pauses.
		LocationUtils.stop();
		if (mapView != null) {
			mapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapView != null) {
			mapView.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onDestroy() {
		// The null checks let subclasses that never assign mapView use this base.
		if (mapView != null) {
			mapView.onDestroy();
		}
		super.onDestroy();
	}
}
