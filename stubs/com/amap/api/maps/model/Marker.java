// Stand-in for AMap's Marker: keeps its values on the stand-in map; nothing is drawn.
package com.amap.api.maps.model;

import android.graphics.Point;

import com.amap.api.maps.model.animation.Animation;

public final class Marker {
	private final OverlayHost host;
	private final MarkerOptions o;
	private Point pixels;
	private Object object;
	private Animation animation;

	public Marker(OverlayHost host, MarkerOptions options) {
		this.host = host;
		this.o = options.copy();
	}

	public LatLng getPosition() {
		return pixels != null ? host.fromScreen(pixels.x, pixels.y) : o.position;
	}

	public void setPosition(LatLng position) {
		pixels = null;
		o.position = position;
	}

	public void setPositionByPixels(int x, int y) {
		pixels = new Point(x, y);
	}

	public String getTitle() {
		return o.title;
	}

	public String getSnippet() {
		return o.snippet;
	}

	public BitmapDescriptor getIcon() {
		return o.icon;
	}

	public float getAnchorU() {
		return o.anchorU;
	}

	public float getAnchorV() {
		return o.anchorV;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	public boolean isVisible() {
		return o.visible;
	}

	public void setVisible(boolean visible) {
		o.visible = visible;
		if (!visible)
			host.hideInfoWindow(this);
	}

	/**
	 * Only stored; the stub orders nothing by it, while AMap draws higher values above lower ones.
	 */
	public void setZIndex(float zIndex) {
		o.zIndex = zIndex;
	}

	public void setToTop() {
		host.toTop(this);
	}

	public void setAnimation(Animation animation) {
		this.animation = animation;
	}

	public boolean startAnimation() {
		if (animation == null)
			return false;
		animation.start(this);
		return true;
	}

	public void showInfoWindow() {
		host.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		host.hideInfoWindow(this);
	}

	public void remove() {
		host.remove(this);
	}
}
