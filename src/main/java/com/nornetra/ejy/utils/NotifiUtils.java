/*
 * Shows a toast; duration goes straight to Toast, e.g. Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
package com.nornetra.ejy.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具
 */
public class NotifiUtils {

	private NotifiUtils() {
	}

	public static void showToast(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}
}
