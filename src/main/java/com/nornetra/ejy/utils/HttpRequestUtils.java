/*
 * Reads the app's own versionName from the package manager, returning "" when the package lookup
 * fails.
 */
package com.nornetra.ejy.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class HttpRequestUtils {

	/** 当前版本名（manifest 的 versionName，如 2.3.1），取不到时为 "" */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
