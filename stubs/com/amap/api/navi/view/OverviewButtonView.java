// Stand-in for AMap navigation's OverviewButtonView: a plain view that draws nothing.
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class OverviewButtonView extends View {
	public OverviewButtonView(Context context) {
		super(context);
	}

	public OverviewButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
