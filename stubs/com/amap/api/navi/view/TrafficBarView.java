// Stand-in for AMap navigation's TrafficBarView: a plain view that draws nothing.
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TrafficBarView extends View {
	public TrafficBarView(Context context) {
		super(context);
	}

	public TrafficBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
