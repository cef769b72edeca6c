// Stand-in for AMap navigation's ZoomInIntersectionView: a plain ImageView.
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ZoomInIntersectionView extends ImageView {
	public ZoomInIntersectionView(Context context) {
		super(context);
	}

	public ZoomInIntersectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
