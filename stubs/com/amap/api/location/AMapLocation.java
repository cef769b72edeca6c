// Stand-in for AMap's AMapLocation: an android.location.Location with the city and an error code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final String city;
	private final int errorCode;
	private final String errorInfo;

	public AMapLocation(String provider, String city, int errorCode, String errorInfo) {
		super(provider);
		this.city = city;
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	public String getCity() {
		return city;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}
}
