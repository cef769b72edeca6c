// Stand-in for AMap's Polyline: keeps its points on the stand-in map; nothing is drawn.
package com.amap.api.maps.model;

import java.util.List;

public final class Polyline {
	private final OverlayHost host;
	private final PolylineOptions o;

	public Polyline(OverlayHost host, PolylineOptions options) {
		this.host = host;
		this.o = options;
	}

	public List<LatLng> getPoints() {
		return o.points;
	}

	public void remove() {
		host.remove(this);
	}
}
