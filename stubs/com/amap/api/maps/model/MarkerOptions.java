// Stand-in for AMap's MarkerOptions: a plain builder of marker values.
package com.amap.api.maps.model;

public final class MarkerOptions {
	LatLng position;
	String title, snippet;
	boolean draggable, flat, visible = true;
	float anchorU = 0.5f, anchorV = 1f, zIndex;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions setFlat(boolean flat) {
		this.flat = flat;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	MarkerOptions copy() {
		MarkerOptions c = new MarkerOptions().position(position).title(title).snippet(snippet).draggable(draggable)
				.setFlat(flat).anchor(anchorU, anchorV).icon(icon);
		c.visible = visible;
		c.zIndex = zIndex;
		return c;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
