// Stand-in helper (no AMap counterpart): the plain view behind MapView and TextureMapView; draws nothing.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

abstract class BaseMapView extends FrameLayout {
	private final AMap map;

	BaseMapView(Context context, AttributeSet attrs, AMap map) {
		super(context, attrs);
		this.map = map != null ? map : new AMap();
		this.map.view = this;
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * Empty here, since the map exists from construction; AMap's MapView must get onCreate first.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		map.destroy();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		map.attached();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return map.touch(event);
	}
}
