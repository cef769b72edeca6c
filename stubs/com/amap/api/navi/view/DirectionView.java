// Stand-in for AMap navigation's DirectionView: a plain view that draws nothing.
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DirectionView extends View {
	public DirectionView(Context context) {
		super(context);
	}

	public DirectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
