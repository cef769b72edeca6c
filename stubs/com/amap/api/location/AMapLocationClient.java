// Stand-in for AMap's AMapLocationClient (a device): reports the position in amap/location.properties at its interval,
// or, while the system property amap.location ("lat,lng") is set, that one (the device carried elsewhere).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class AMapLocationClient {
	private final Handler main = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();

	private final Runnable report = new Runnable() {
		public void run() {
			if (listener != null)
				listener.onLocationChanged(read());
			if (!option.onceLocation)
				main.postDelayed(this, option.interval);
		}
	};

	/**
	 * The context is ignored in this stub; AMap's client uses it to reach the device's location
	 * services.
	 */
	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		main.removeCallbacks(report);
		main.post(report);
	}

	public void stopLocation() {
		main.removeCallbacks(report);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	/**
	 * Positions come from a classpath resource on each report, not from the device as in AMap.
	 */
	private static AMapLocation read() {
		Properties p = new Properties();
		try (InputStream in = AMapLocationClient.class.getResourceAsStream("/amap/location.properties")) {
			p.load(new InputStreamReader(in, "UTF-8"));
		} catch (Exception e) {
			return new AMapLocation("lbs", null, 12, "no position set: /amap/location.properties not found");
		}
		AMapLocation l = new AMapLocation("lbs", p.getProperty("city"), 0, "success");
		String[] moved = System.getProperty("amap.location", "").split(",");
		l.setLatitude(Double.parseDouble(moved.length == 2 ? moved[0] : p.getProperty("latitude")));
		l.setLongitude(Double.parseDouble(moved.length == 2 ? moved[1] : p.getProperty("longitude")));
		l.setAccuracy(Float.parseFloat(p.getProperty("accuracy", "30")));
		l.setTime(System.currentTimeMillis());
		return l;
	}
}
