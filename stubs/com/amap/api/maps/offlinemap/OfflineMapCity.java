// Stand-in for AMap's OfflineMapCity: a city's offline-map state and download progress.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
	private final String code, city;
	private int state = OfflineMapManager.NOT_LOADED, completeCode;

	OfflineMapCity(String code, String city) {
		this.code = code;
		this.city = city;
	}

	public String getCode() {
		return code;
	}

	public String getCity() {
		return city;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getcompleteCode() {
		return completeCode;
	}

	public void setCompleteCode(int completeCode) {
		this.completeCode = completeCode;
	}
}
