// Stand-in for AMap's RouteSearch (a server): driving routes as straight legs with real lengths, on the main Looper.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
	private static final double DRIVE_SPEED = 40 / 3.6;
	private static final int CODE_INVALID_PARAMS = 1901;

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int errorCode);

		void onDriveRouteSearched(DriveRouteResult result, int errorCode);

		void onWalkRouteSearched(WalkRouteResult result, int errorCode);

		void onRideRouteSearched(RideRouteResult result, int errorCode);
	}

	public static class FromAndTo {
		final LatLonPoint from, to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class DriveRouteQuery {
		final FromAndTo fromAndTo;
		final List<LatLonPoint> passedBy;

		/**
		 * Mode, avoid polygons and avoid road are ignored here, unlike AMap, which plans the route
		 * around them.
		 */
		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
			this.passedBy = passedBy;
		}
	}

	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike AMap's road routing, this stub returns one path of straight legs through the
	 * waypoints, its duration timed at a fixed 40 km/h.
	 */
	public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
		final OnRouteSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (l == null)
					return;
				FromAndTo ft = query.fromAndTo;
				if (ft == null || ft.from == null || ft.to == null) {
					l.onDriveRouteSearched(null, CODE_INVALID_PARAMS);
					return;
				}
				List<LatLonPoint> points = new ArrayList<>();
				points.add(ft.from);
				if (query.passedBy != null)
					points.addAll(query.passedBy);
				points.add(ft.to);
				List<DriveStep> steps = new ArrayList<>();
				double total = 0;
				for (int i = 1; i < points.size(); i++) {
					double d = PlaceTable.distance(points.get(i - 1), points.get(i));
					steps.add(new DriveStep(Arrays.asList(points.get(i - 1), points.get(i))));
					total += d;
				}
				DrivePath path = new DrivePath(steps, (float) total, Math.round(total / DRIVE_SPEED));
				l.onDriveRouteSearched(new DriveRouteResult(ft.from, ft.to, Collections.singletonList(path)), AMapException.CODE_AMAP_SUCCESS);
			}
		});
	}
}
