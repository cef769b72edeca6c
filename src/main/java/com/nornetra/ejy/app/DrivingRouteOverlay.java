/*
 * Draws a driving route on an AMap. addToMap builds one polyline from the start point, every
 * step's points and the end point, then adds markers for step starts, waypoints, start and end.
 * Each added marker and polyline is kept in a list so removeFromMap can take them off, and the
 * collected routePoints let zoomToSpan fit the camera. Both setters affect only later addToMap
 * calls.
 */
package com.nornetra.ejy.app;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.nornetra.ejy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线图层：起点、终点、途经点和各路段的标记及路线，可整体加到地图上或移除。
 */
public class DrivingRouteOverlay {
	/** 无路况的路线颜色 */
	private static final int ROUTE_COLOR = 0xFF537EDC;
	/** 按路况着色时“畅通”的颜色；路线规划结果不带路况，各段都按畅通显示 */
	private static final int SMOOTH_COLOR = 0xFF00B050;

	private final Context mContext;
	private final AMap mAMap;
	private final DrivePath drivePath;
	private final LatLng startPoint;
	private final LatLng endPoint;
	private final List<LatLonPoint> throughPoints;
	/**
	 * Read only in addToMap; changing it afterwards has no effect until the route is added again.
	 */
	private boolean nodeIconVisible = true;
	private boolean isColorfulline = false;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	/**
	 * Rebuilt on every addToMap and kept afterwards for zoomToSpan.
	 */
	private final List<LatLng> routePoints = new ArrayList<LatLng>();

	public DrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start, LatLonPoint end,
			List<LatLonPoint> throughPointList) {
		mContext = context;
		mAMap = amap;
		drivePath = path;
		// Start and end are converted once here, so a null point throws in the constructor.
		startPoint = toLatLng(start);
		endPoint = toLatLng(end);
		throughPoints = throughPointList;
	}

	/** 是否显示各路段起点的标记 */
	public void setNodeIconVisibility(boolean visible) {
		nodeIconVisible = visible;
	}

	/** 是否按路况给路线着色 */
	public void setIsColorfulline(boolean colorful) {
		isColorfulline = colorful;
	}

	public void addToMap() {
		// Cleared first so a second addToMap does not append the new points to the old ones.
		routePoints.clear();
		routePoints.add(startPoint);
		List<DriveStep> steps = drivePath == null ? null : drivePath.getSteps();
		if (steps != null) {
			for (DriveStep step : steps) {
				List<LatLonPoint> line = step.getPolyline();
				// A step without points adds neither a marker nor any points.
				if (line == null || line.isEmpty()) {
					continue;
				}
				if (nodeIconVisible) {
					// The marker sits on the step's first point, so a step running from A to B
					// gets its icon at A.
					addMarker(toLatLng(line.get(0)), R.drawable.icon_trip_small);
				}
				for (LatLonPoint p : line) {
					routePoints.add(toLatLng(p));
				}
			}
		}
		routePoints.add(endPoint);
		// All points, start and end included, go into a single polyline. With no steps, the line
		// runs straight from start to end.
		polylines.add(mAMap.addPolyline(new PolylineOptions().addAll(routePoints)
				.color(isColorfulline ? SMOOTH_COLOR : ROUTE_COLOR).width(dp2px(6))));
		if (throughPoints != null) {
			for (LatLonPoint p : throughPoints) {
				addMarker(toLatLng(p), R.drawable.icon_trip_big);
			}
		}
		addMarker(startPoint, R.drawable.icon_trip_start);
		addMarker(endPoint, R.drawable.icon_trip_last);
	}

	public void removeFromMap() {
		for (Marker marker : markers) {
			// Each map object is removed before the lists are cleared, so a second call finds
			// nothing to remove.
			marker.remove();
		}
		markers.clear();
		for (Polyline line : polylines) {
			line.remove();
		}
		polylines.clear();
	}

	/** 移动镜头使整条路线可见 */
	public void zoomToSpan() {
		// routePoints stays empty until addToMap has run, and in that case the camera does not
		// move.
		if (routePoints.isEmpty()) {
			return;
		}
		LatLngBounds.Builder b = LatLngBounds.builder();
		for (LatLng p : routePoints) {
			b.include(p);
		}
		// The bounds cover every route point, with 50 dp of padding around them.
		mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(b.build(), dp2px(50)));
	}

	private void addMarker(LatLng position, int iconRes) {
		markers.add(mAMap.addMarker(new MarkerOptions().position(position)
				.icon(BitmapDescriptorFactory.fromResource(iconRes))));
	}

	private int dp2px(float dp) {
		return BaseActivity.dp2px(mContext, dp);
	}

	private static LatLng toLatLng(LatLonPoint p) {
		return new LatLng(p.getLatitude(), p.getLongitude());
	}
}
