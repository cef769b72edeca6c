// Stand-in for AMap's PolylineOptions: a plain builder of line values.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	final List<LatLng> points = new ArrayList<>();
	int color = 0xff000000;
	float width = 10;
	boolean dotted;

	public PolylineOptions add(LatLng... points) {
		for (LatLng p : points)
			this.points.add(p);
		return this;
	}

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng p : points)
			this.points.add(p);
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions setDottedLine(boolean dotted) {
		this.dotted = dotted;
		return this;
	}
}
