// Stand-in for AMap's AMapNaviView: a plain view around a stand-in MapView; reports when loaded and lock changes;
// while locked, its map follows the car of the navigation (AMapNavi).
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.view.DirectionView;
import com.amap.api.navi.view.NextTurnTipView;
import com.amap.api.navi.view.OverviewButtonView;
import com.amap.api.navi.view.TrafficButtonView;
import com.amap.api.navi.view.ZoomButtonView;

import java.util.ArrayList;
import java.util.List;

public class AMapNaviView extends FrameLayout {
	static final List<AMapNaviView> attached = new ArrayList<>();
	private final MapView mapView;
	private AMapNaviViewOptions options = new AMapNaviViewOptions();
	private AMapNaviViewListener listener;
	private boolean loaded, locked = true;

	public AMapNaviView(Context context) {
		this(context, null);
	}

	public AMapNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mapView = new MapView(context);
		addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public AMap getMap() {
		return mapView.getMap();
	}

	public void onCreate(Bundle savedInstanceState) {
		mapView.onCreate(savedInstanceState);
	}

	public void onResume() {
		mapView.onResume();
	}

	public void onPause() {
		mapView.onPause();
	}

	public void onSaveInstanceState(Bundle outState) {
		mapView.onSaveInstanceState(outState);
	}

	public void onDestroy() {
		mapView.onDestroy();
		listener = null;
	}

	public AMapNaviViewOptions getViewOptions() {
		return options;
	}

	public void setViewOptions(AMapNaviViewOptions options) {
		this.options = options;
	}

	public void setAMapNaviViewListener(AMapNaviViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignored; AMap switches between car-up and north-up views.
	 */
	public void setNaviMode(int mode) {
	}

	public void recoverLockMode() {
		locked = true;
		if (listener != null)
			listener.onLockMap(true);
	}

	/**
	 * These lazy setters ignore their views; AMap binds them to the navigation state.
	 */
	public void setLazyNextTurnTipView(NextTurnTipView view) {
	}

	public void setLazyTrafficButtonView(TrafficButtonView view) {
	}

	public void setLazyDirectionView(DirectionView view) {
	}

	public void setLazyOverviewButtonView(OverviewButtonView view) {
	}

	public void setLazyZoomButtonView(ZoomButtonView view) {
	}

	/** Called by AMapNavi as the car moves. */
	void follow(LatLng car) {
		if (locked)
			getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(car, 17));
	}

	@Override
	protected void onDetachedFromWindow() {
		attached.remove(this);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached.add(this);
		if (loaded)
			return;
		loaded = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onNaviViewLoaded();
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && locked) {
			locked = false;
			if (listener != null)
				listener.onLockMap(false);
		}
		return super.dispatchTouchEvent(event);
	}
}
