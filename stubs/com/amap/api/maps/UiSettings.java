// Stand-in for AMap's UiSettings: the stand-in map draws no controls, so these settings change nothing.
package com.amap.api.maps;

public final class UiSettings {
	UiSettings() {
	}

	public void setScaleControlsEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
