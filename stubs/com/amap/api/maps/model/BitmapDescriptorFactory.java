// Stand-in for AMap's BitmapDescriptorFactory: makes plain icon values (a view is measured, not drawn).
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.view.View;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	/**
	 * Here and in defaultMarker the descriptor is 0×0; AMap loads a real image.
	 */
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(0, 0);
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(0, 0);
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return bitmap == null ? null : new BitmapDescriptor(bitmap.getWidth(), bitmap.getHeight());
	}

	public static BitmapDescriptor fromView(View view) {
		if (view == null)
			return null;
		int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(any, any);
		return new BitmapDescriptor(view.getMeasuredWidth(), view.getMeasuredHeight());
	}
}
