// Stand-in for AMap's TranslateAnimation: moves the marker towards a point when it ends.
package com.amap.api.maps.model.animation;

import com.amap.api.maps.model.LatLng;

public class TranslateAnimation extends Animation {
	private final LatLng target;

	public TranslateAnimation(LatLng target) {
		this.target = target;
	}

	@Override
	LatLng end(LatLng from, float f) {
		if (from == null)
			return target;
		return new LatLng(from.latitude + (target.latitude - from.latitude) * f,
				from.longitude + (target.longitude - from.longitude) * f);
	}
}
