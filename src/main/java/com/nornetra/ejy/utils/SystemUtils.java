/*
 * Reads the screen size in pixels from the context's display metrics and returns it as a
 * two-element array of width, then height.
 */
package com.nornetra.ejy.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 系统信息
 */
public class SystemUtils {

	private SystemUtils() {
	}

	/**
	 * 屏幕尺寸 {宽, 高}，单位像素
	 */
	public static int[] getSystemDisplay(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[]{dm.widthPixels, dm.heightPixels};
	}
}
