// Stand-in for AMap's PoiItem: a plain place value (from the stand-in place table, or made by the app).
package com.amap.api.services.core;

public class PoiItem {
	private final String title, snippet;
	private final LatLonPoint point;
	String cityName, adName, tel;

	public PoiItem(String id, LatLonPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getCityName() {
		return cityName;
	}

	public String getAdName() {
		return adName;
	}

	public String getTel() {
		return tel;
	}
}
