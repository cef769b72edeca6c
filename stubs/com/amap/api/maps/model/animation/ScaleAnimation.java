// Stand-in for AMap's ScaleAnimation: a timed no-op (the marker's size is not drawn).
package com.amap.api.maps.model.animation;

public class ScaleAnimation extends Animation {
	public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
	}
}
