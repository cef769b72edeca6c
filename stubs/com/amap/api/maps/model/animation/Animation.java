// Stand-in for AMap's marker Animation: runs as a timer on the main Looper; nothing is drawn.
package com.amap.api.maps.model.animation;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.Interpolator;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public abstract class Animation {
	public interface AnimationListener {
		void onAnimationStart();

		void onAnimationEnd();
	}

	private long duration = 250;
	private Interpolator interpolator;
	private AnimationListener listener;

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void setAnimationListener(AnimationListener listener) {
		this.listener = listener;
	}

	/** Where the marker ends, given where it starts and the interpolated end fraction. */
	LatLng end(LatLng from, float fraction) {
		return from;
	}

	/** Called by the stand-in Marker: start now, end (and move the marker) after the duration. */
	public void start(final Marker marker) {
		final LatLng from = marker.getPosition();
		final AnimationListener l = listener;
		if (l != null)
			l.onAnimationStart();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				LatLng to = end(from, interpolator == null ? 1f : interpolator.getInterpolation(1f));
				if (to != from)
					marker.setPosition(to);
				if (l != null)
					l.onAnimationEnd();
			}
		}, duration);
	}
}
