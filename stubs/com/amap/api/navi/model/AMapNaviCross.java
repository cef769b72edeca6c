// Stand-in for AMap navigation's AMapNaviCross: an intersection picture (the stand-in reports none).
package com.amap.api.navi.model;

import android.graphics.Bitmap;

public class AMapNaviCross {
	public Bitmap getBitmap() {
		return null;
	}
}
