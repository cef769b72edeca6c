/*
 * Reports whether any of a given set of permissions is not granted to the app, using the compat
 * permission check.
 */
package com.nornetra.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 权限检测
 */
public class PermissionsChecker {
	private final Context mContext;

	public PermissionsChecker(Context context) {
		// Only the application context is kept, so holding this object does not keep an activity
		// alive.
		mContext = context.getApplicationContext();
	}

	/**
	 * 判断权限集合中是否有未授予的权限
	 */
	public boolean lacksPermissions(String... permissions) {
		for (String permission : permissions) {
			// Stops at the first denied permission; with no arguments the answer is false.
			if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED) {
				return true;
			}
		}
		return false;
	}
}
