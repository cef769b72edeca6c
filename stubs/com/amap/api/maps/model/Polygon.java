// Stand-in for AMap's Polygon: keeps its points on the stand-in map; nothing is drawn.
package com.amap.api.maps.model;

import java.util.List;

public final class Polygon {
	private final OverlayHost host;
	private final PolygonOptions o;

	public Polygon(OverlayHost host, PolygonOptions options) {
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
