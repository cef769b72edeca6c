// Stand-in for AMap's AMapNavi (a device): straight-path routes; navigation moves along them each second, then arrives.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
	private static final double SPEED = 60 / 3.6;
	private static final int EMULATOR = 2;
	private static AMapNavi instance;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<AMapNaviListener> listeners = new ArrayList<>();
	private AMapNaviPath path;
	private double travelled;
	private int type, nextWayPoint;

	private final Runnable tick = new Runnable() {
		public void run() {
			travelled = Math.min(travelled + SPEED, path.getAllLength());
			report();
			if (travelled < path.getAllLength())
				main.postDelayed(this, 1000);
			else
				for (AMapNaviListener l : copy()) {
					l.onGetNavigationText(1, "到达目的地，本次导航结束");
					l.onArriveDestination();
					if (type == EMULATOR)
						l.onEndEmulatorNavi();
				}
		}
	};

	private AMapNavi() {
	}

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null)
			instance = new AMapNavi();
		return instance;
	}

	/**
	 * Ignores the key; AMap uses it to authorise its services.
	 */
	public static void setApiKey(Context context, String key) {
	}

	public void addAMapNaviListener(final AMapNaviListener l) {
		if (listeners.contains(l))
			return;
		listeners.add(l);
		main.post(new Runnable() {
			public void run() {
				if (listeners.contains(l))
					l.onInitNaviSuccess();
			}
		});
	}

	public void removeAMapNaviListener(AMapNaviListener l) {
		listeners.remove(l);
	}

	/**
	 * Combines the flags as bits; AMap instead returns its own strategy codes.
	 */
	public int strategyConvert(boolean avoidCongestion, boolean avoidHighway, boolean avoidCost, boolean prioritiseHighway,
			boolean multipleRoute) {
		return (avoidCongestion ? 1 : 0) | (avoidHighway ? 2 : 0) | (avoidCost ? 4 : 0) | (prioritiseHighway ? 8 : 0)
				| (multipleRoute ? 16 : 0);
	}

	/**
	 * Joins the points with straight segments and ignores the strategy; AMap plans along roads.
	 */
	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
		stopNavi();
		if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
			path = null;
			main.post(new Runnable() {
				public void run() {
					for (AMapNaviListener l : copy())
						l.onCalculateRouteFailure(2);
				}
			});
			return false;
		}
		List<NaviLatLng> points = new ArrayList<>();
		points.add(from.get(0));
		if (wayPoints != null)
			points.addAll(wayPoints);
		points.add(to.get(to.size() - 1));
		double length = 0;
		for (int i = 1; i < points.size(); i++)
			length += distance(points.get(i - 1), points.get(i));
		path = new AMapNaviPath(points, (int) Math.round(length), (int) Math.round(length / SPEED));
		main.post(new Runnable() {
			public void run() {
				for (AMapNaviListener l : copy())
					l.onCalculateRouteSuccess();
			}
		});
		return true;
	}

	public AMapNaviPath getNaviPath() {
		return path;
	}

	/** The stand-in has no traffic data. */
	public void getTrafficStatuses(int startPos, int distance) {
	}

	/**
	 * Always simulates driving at 60 km/h, whatever the type; AMap follows GPS unless emulating.
	 */
	public boolean startNavi(int naviType) {
		if (path == null)
			return false;
		stopNavi();
		type = naviType;
		travelled = 0;
		nextWayPoint = 1;
		for (AMapNaviListener l : copy()) {
			l.onStartNavi(naviType);
			l.onGetNavigationText(1, "开始导航");
		}
		report();
		main.postDelayed(tick, 1000);
		return true;
	}

	public void stopNavi() {
		main.removeCallbacks(tick);
	}

	public void destroy() {
		stopNavi();
		listeners.clear();
		path = null;
		instance = null;
	}

	private void report() {
		List<NaviLatLng> pts = path.getCoordList();
		double start = 0, leg = 0;
		int i = 1;
		for (; i < pts.size(); i++) {
			leg = distance(pts.get(i - 1), pts.get(i));
			if (start + leg >= travelled || i == pts.size() - 1)
				break;
			start += leg;
		}
		NaviLatLng a = pts.get(i - 1), b = pts.get(i);
		double f = leg <= 0 ? 1 : Math.min(1, (travelled - start) / leg);
		NaviLatLng here = new NaviLatLng(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * f,
				a.getLongitude() + (b.getLongitude() - a.getLongitude()) * f);
		int left = (int) Math.round(path.getAllLength() - travelled);
		NaviInfo info = new NaviInfo(left, (int) Math.round(left / SPEED), (int) Math.max(0, Math.round(start + leg - travelled)),
				"无名道路", i == pts.size() - 1 ? "目的地" : "途经点");
		AMapNaviLocation location = new AMapNaviLocation(here);
		boolean passed = nextWayPoint < pts.size() - 1 && nextWayPoint < i;
		for (AMapNaviView v : new ArrayList<>(AMapNaviView.attached))
			v.follow(new LatLng(here.getLatitude(), here.getLongitude()));
		for (AMapNaviListener l : copy()) {
			l.onLocationChange(location);
			l.onNaviInfoUpdate(info);
			if (passed)
				l.onArrivedWayPoint(nextWayPoint - 1);
		}
		if (passed)
			nextWayPoint++;
	}

	private List<AMapNaviListener> copy() {
		return new ArrayList<>(listeners);
	}

	private static double distance(NaviLatLng a, NaviLatLng b) {
		return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()), new LatLng(b.getLatitude(), b.getLongitude()));
	}
}
