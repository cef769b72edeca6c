// Stand-in for AMap's AMapLocationClientOption: the interval and once-only flag the stand-in device follows.
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode {
		Battery_Saving, Device_Sensors, Hight_Accuracy
	}

	long interval = 2000;
	boolean onceLocation;

	/**
	 * Ignored here; AMap's option keeps the mode it is given.
	 */
	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}

	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		return this;
	}

	public AMapLocationClientOption setInterval(long interval) {
		this.interval = Math.max(1000, interval);
		return this;
	}

	public AMapLocationClientOption setOnceLocation(boolean once) {
		onceLocation = once;
		return this;
	}
}
