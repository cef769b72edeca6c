// Stand-in for AMap's Projection: Web-Mercator screen positions at the held camera and view size.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
	private final CameraPosition c;
	private final int w, h;

	Projection(CameraPosition camera, int width, int height) {
		c = camera;
		w = width;
		h = height;
	}

	private double scale() {
		return 256 * Math.pow(2, c.zoom);
	}

	/**
	 * Camera tilt and bearing are ignored in this stub, unlike AMap's projection.
	 */
	public Point toScreenLocation(LatLng p) {
		double s = scale();
		return new Point((int) Math.round(w / 2.0 + (x(p.longitude) - x(c.target.longitude)) * s),
				(int) Math.round(h / 2.0 + (y(p.latitude) - y(c.target.latitude)) * s));
	}

	public LatLng fromScreenLocation(Point p) {
		double s = scale();
		return new LatLng(lat(y(c.target.latitude) + (p.y - h / 2.0) / s),
				(x(c.target.longitude) + (p.x - w / 2.0) / s) * 360 - 180);
	}

	static double x(double lng) {
		return (lng + 180) / 360;
	}

	static double y(double lat) {
		double r = Math.toRadians(lat);
		return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2;
	}

	static double lat(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}
}
