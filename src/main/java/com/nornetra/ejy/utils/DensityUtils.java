/*
 * Converts dp to pixels with the screen density and reports the screen width in pixels.
 */
package com.nornetra.ejy.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtils {

	private DensityUtils() {
	}

	public static int dp2px(Context context, int dp) {
		// Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5,
		// which is 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
