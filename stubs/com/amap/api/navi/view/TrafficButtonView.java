// Stand-in for AMap navigation's TrafficButtonView: a plain ImageView showing the app's on/off picture.
package com.amap.api.navi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TrafficButtonView extends ImageView {
	private Bitmap on, off;

	public TrafficButtonView(Context context) {
		super(context);
	}

	public TrafficButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void reDrawBackground(Bitmap on, Bitmap off) {
		this.on = on;
		this.off = off;
	}

	public void setIsTrafficOpen(boolean open) {
		setImageBitmap(open ? on : off);
	}
}
