// Stand-in for AMap's MapView: a plain view that keeps what the app gives its map; draws nothing.
package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;

public class MapView extends BaseMapView {
	public MapView(Context context) {
		super(context, null, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs, null);
	}

	MapView(Context context, AMap map) {
		super(context, null, map);
	}
}
