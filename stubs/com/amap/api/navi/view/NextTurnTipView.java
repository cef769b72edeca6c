// Stand-in for AMap navigation's NextTurnTipView: a plain ImageView (the stand-in route has no turns to show).
package com.amap.api.navi.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NextTurnTipView extends ImageView {
	public NextTurnTipView(Context context) {
		super(context);
	}

	public NextTurnTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCustomIconTypes(Resources resources, int[] iconTypes) {
	}
}
