// Stand-in for AMap's AMap: keeps what the app gives it; draws nothing; taps and drags on its view reach the listeners.
package com.amap.api.maps;

import android.content.res.Resources;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.OverlayHost;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
	public static final int MAP_TYPE_NORMAL = 1, MAP_TYPE_SATELLITE = 2, MAP_TYPE_NIGHT = 3;
	public static final int LOCATION_TYPE_LOCATE = 1, LOCATION_TYPE_FOLLOW = 2, LOCATION_TYPE_MAP_ROTATE = 3;
	private static final float MIN_ZOOM = 3, MAX_ZOOM = 19;

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	ViewGroup view;
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
	private final List<Marker> markers = new ArrayList<>();
	private final List<Object> shapes = new ArrayList<>();
	private final UiSettings uiSettings = new UiSettings();
	private int mapType = MAP_TYPE_NORMAL, myLocationType = LOCATION_TYPE_LOCATE;
	private boolean traffic, myLocationEnabled, loaded, destroyed, moved;
	private MyLocationStyle myLocationStyle;
	private LocationSource locationSource;
	private Location myLocation;
	private OnMapLoadedListener loadedListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnCameraChangeListener cameraListener;
	private InfoWindowAdapter infoWindowAdapter;
	private AMapGestureListener gestureListener;
	private Marker infoMarker;
	private View infoView;
	private float downX, downY, lastX, lastY;

	private final OverlayHost host = new OverlayHost() {
		public void remove(Object o) {
			if (o == infoMarker)
				hideInfoWindow(infoMarker);
			markers.remove(o);
			shapes.remove(o);
		}

		public void toTop(Marker m) {
			if (markers.remove(m))
				markers.add(m);
		}

		public void showInfoWindow(Marker m) {
			AMap.this.showInfoWindow(m);
		}

		public void hideInfoWindow(Marker m) {
			if (m == infoMarker && infoView != null) {
				if (infoView.getParent() != null)
					((ViewGroup) infoView.getParent()).removeView(infoView);
				infoView = null;
				infoMarker = null;
			}
		}

		public LatLng fromScreen(int x, int y) {
			return getProjection().fromScreenLocation(new Point(x, y));
		}
	};

	private final LocationSource.OnLocationChangedListener onMyLocation = new LocationSource.OnLocationChangedListener() {
		public void onLocationChanged(Location l) {
			boolean first = myLocation == null;
			myLocation = l;
			if (l != null && (first || myLocationType != LOCATION_TYPE_LOCATE))
				moveCamera(CameraUpdateFactory.newLatLng(new LatLng(l.getLatitude(), l.getLongitude())));
		}
	};

	AMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(host, options);
		markers.add(m);
		return m;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline p = new Polyline(host, options);
		shapes.add(p);
		return p;
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon p = new Polygon(host, options);
		shapes.add(p);
		return p;
	}

	public Circle addCircle(CircleOptions options) {
		Circle c = new Circle(host, options);
		shapes.add(c);
		return c;
	}

	public void clear() {
		if (infoMarker != null)
			host.hideInfoWindow(infoMarker);
		markers.clear();
		shapes.clear();
	}

	/** The visible markers whose position lies inside the view. */
	public List<Marker> getMapScreenMarkers() {
		List<Marker> list = new ArrayList<>();
		Projection p = getProjection();
		for (Marker m : markers) {
			if (!m.isVisible() || m.getPosition() == null)
				continue;
			Point s = p.toScreenLocation(m.getPosition());
			if (s.x >= 0 && s.y >= 0 && s.x <= width() && s.y <= height())
				list.add(m);
		}
		return list;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(camera, width(), height());
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public void moveCamera(CameraUpdate u) {
		LatLng target = u.target != null ? u.target : camera.target;
		float zoom = Float.isNaN(u.zoom) ? camera.zoom : u.zoom;
		if (u.bounds != null) {
			double x1 = Projection.x(u.bounds.southwest.longitude), x2 = Projection.x(u.bounds.northeast.longitude);
			double y1 = Projection.y(u.bounds.northeast.latitude), y2 = Projection.y(u.bounds.southwest.latitude);
			target = new LatLng(Projection.lat((y1 + y2) / 2), (x1 + x2) / 2 * 360 - 180);
			int w = Math.max(1, width() - 2 * u.padding), h = Math.max(1, height() - 2 * u.padding);
			zoom = (float) (Math.log(Math.min(w / Math.max(x2 - x1, 1e-12), h / Math.max(y2 - y1, 1e-12)) / 256) / Math.log(2));
		}
		camera = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)), camera.tilt, camera.bearing);
		placeInfoWindow();
		final CameraPosition c = camera;
		post(new Runnable() {
			public void run() {
				if (cameraListener != null) {
					cameraListener.onCameraChange(c);
					cameraListener.onCameraChangeFinish(c);
				}
				if (gestureListener != null)
					gestureListener.onMapStable();
			}
		});
	}

	/**
	 * Jumps at once in this stub, unlike AMap, which animates the camera to its new position.
	 */
	public void animateCamera(CameraUpdate u) {
		moveCamera(u);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public void setTrafficEnabled(boolean enabled) {
		traffic = enabled;
	}

	public boolean isTrafficEnabled() {
		return traffic;
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled)
			return;
		myLocationEnabled = enabled;
		if (locationSource == null)
			return;
		if (enabled)
			locationSource.activate(onMyLocation);
		else
			locationSource.deactivate();
	}

	public void setOnMapLoadedListener(OnMapLoadedListener l) {
		loadedListener = l;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerClickListener = l;
	}

	public void setOnMapClickListener(OnMapClickListener l) {
		mapClickListener = l;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) {
		infoWindowClickListener = l;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener l) {
		cameraListener = l;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setAMapGestureListener(AMapGestureListener l) {
		gestureListener = l;
	}

	private void showInfoWindow(final Marker m) {
		if (infoMarker != null)
			host.hideInfoWindow(infoMarker);
		if (view == null)
			return;
		View v = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(m);
		if (v == null && infoWindowAdapter != null)
			v = infoWindowAdapter.getInfoContents(m);
		if (v == null && m.getTitle() != null) {
			TextView t = new TextView(view.getContext());
			t.setText(m.getSnippet() == null ? m.getTitle() : m.getTitle() + "\n" + m.getSnippet());
			v = t;
		}
		if (v == null)
			return;
		if (!v.hasOnClickListeners())
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View clicked) {
					if (infoWindowClickListener != null)
						infoWindowClickListener.onInfoWindowClick(m);
				}
			});
		infoMarker = m;
		infoView = v;
		view.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		placeInfoWindow();
	}

	private void placeInfoWindow() {
		if (infoView == null || infoMarker.getPosition() == null)
			return;
		Point p = getProjection().toScreenLocation(infoMarker.getPosition());
		int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		infoView.measure(any, any);
		BitmapDescriptor icon = infoMarker.getIcon();
		float iconTop = icon == null ? 0 : icon.getHeight() * infoMarker.getAnchorV();
		infoView.setTranslationX(p.x - infoView.getMeasuredWidth() / 2f);
		infoView.setTranslationY(p.y - iconTop - infoView.getMeasuredHeight());
	}

	/**
	 * Loading is reported once, on first attach, not after the map has been drawn as in AMap.
	 */
	void attached() {
		if (loaded)
			return;
		loaded = true;
		post(new Runnable() {
			public void run() {
				if (loadedListener != null)
					loadedListener.onMapLoaded();
			}
		});
	}

	void destroy() {
		destroyed = true;
		setMyLocationEnabled(false);
		clear();
	}

	boolean touch(MotionEvent e) {
		float x = e.getX(), y = e.getY();
		AMapGestureListener g = gestureListener;
		// Only one-finger drags and taps are handled here; AMap also zooms on pinch and
		// double-tap.
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			moved = false;
			if (g != null)
				g.onDown(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!moved && Math.hypot(x - downX, y - downY) < ViewConfiguration.get(view.getContext()).getScaledTouchSlop())
				break;
			moved = true;
			LatLng t = getProjection().fromScreenLocation(new Point(Math.round(width() / 2f + lastX - x), Math.round(height() / 2f + lastY - y)));
			camera = new CameraPosition(t, camera.zoom, camera.tilt, camera.bearing);
			placeInfoWindow();
			if (g != null)
				g.onScroll(lastX - x, lastY - y);
			if (cameraListener != null)
				cameraListener.onCameraChange(camera);
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			if (g != null)
				g.onUp(x, y);
			if (moved)
				moveCamera(CameraUpdateFactory.newLatLng(camera.target));
			else
				tap(x, y);
			break;
		default:
			break;
		}
		return true;
	}

	private void tap(float x, float y) {
		if (gestureListener != null)
			gestureListener.onSingleTap(x, y);
		Projection p = getProjection();
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker m = markers.get(i);
			if (!m.isVisible() || m.getPosition() == null)
				continue;
			BitmapDescriptor icon = m.getIcon();
			int w = Math.max(48, icon == null ? 0 : icon.getWidth()), h = Math.max(48, icon == null ? 0 : icon.getHeight());
			Point s = p.toScreenLocation(m.getPosition());
			float left = s.x - w * m.getAnchorU(), top = s.y - h * m.getAnchorV();
			if (x >= left && x <= left + w && y >= top && y <= top + h) {
				if (markerClickListener == null || !markerClickListener.onMarkerClick(m))
					showInfoWindow(m);
				return;
			}
		}
		if (mapClickListener != null)
			mapClickListener.onMapClick(p.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
	}

	private void post(final Runnable r) {
		main.post(new Runnable() {
			public void run() {
				if (!destroyed)
					r.run();
			}
		});
	}

	private int width() {
		return view != null && view.getWidth() > 0 ? view.getWidth() : Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	private int height() {
		return view != null && view.getHeight() > 0 ? view.getHeight() : Resources.getSystem().getDisplayMetrics().heightPixels;
	}
}
