// Stand-in for AMap's Circle: keeps its centre and radius on the stand-in map; nothing is drawn.
package com.amap.api.maps.model;

public final class Circle {
	private final OverlayHost host;
	private final CircleOptions o;

	public Circle(OverlayHost host, CircleOptions options) {
		this.host = host;
		this.o = options;
	}

	public LatLng getCenter() {
		return o.center;
	}

	public double getRadius() {
		return o.radius;
	}

	public void remove() {
		host.remove(this);
	}
}
