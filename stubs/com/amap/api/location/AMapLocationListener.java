// Stand-in for AMap's AMapLocationListener: receives the stand-in device's positions.
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
