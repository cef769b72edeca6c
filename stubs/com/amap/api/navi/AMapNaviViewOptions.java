// Stand-in for AMap navigation's AMapNaviViewOptions: the stand-in view draws no built-in layout, so these change nothing.
package com.amap.api.navi;

public class AMapNaviViewOptions {
	public void setLayoutVisible(boolean visible) {
	}

	public void setTrafficBarEnabled(boolean enabled) {
	}
}
