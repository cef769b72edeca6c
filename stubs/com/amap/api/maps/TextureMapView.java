// Stand-in for AMap's TextureMapView: a plain view that keeps what the app gives its map; draws nothing.
package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;

public class TextureMapView extends BaseMapView {
	public TextureMapView(Context context) {
		super(context, null, null);
	}

	public TextureMapView(Context context, AttributeSet attrs) {
		super(context, attrs, null);
	}

}
