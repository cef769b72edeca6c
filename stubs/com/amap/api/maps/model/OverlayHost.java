// Stand-in helper (no AMap counterpart): what the stand-in AMap does for the markers and shapes it holds.
package com.amap.api.maps.model;

public interface OverlayHost {
	void remove(Object overlay);

	void toTop(Marker marker);

	void showInfoWindow(Marker marker);

	void hideInfoWindow(Marker marker);

	LatLng fromScreen(int x, int y);
}
