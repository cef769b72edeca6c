/*
 * Computes the total byte size of a directory tree for display and empties the app's external
 * cache directory. getCacheSize sums file lengths recursively, then formats the total in the first
 * unit where it falls below 1024, up to TB.
 */
package com.nornetra.ejy.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存清理
 */
public class DataCleanManager {

	private DataCleanManager() {
	}

	/**
	 * 清除外部缓存目录（/mnt/sdcard/android/data/包名/cache）下的内容
	 */
	public static void cleanExternalCache(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& context.getExternalCacheDir() != null) {
			FileUtil.deleteAllFile(context.getExternalCacheDir().getAbsolutePath());
		}
	}

	/**
	 * 目录大小的显示文字，如 "0.0Byte"、"12.5KB"、"3.26MB"
	 */
	public static String getCacheSize(File file) throws Exception {
		return getFormatSize(getFolderSize(file));
	}

	private static long getFolderSize(File file) {
		long size = 0;
		// listFiles returns null for a plain file or an unreadable path. A plain file then counts
		// its own length, and anything else counts 0.
		File[] files = file == null ? null : file.listFiles();
		if (files == null) {
			return file != null && file.isFile() ? file.length() : 0;
		}
		for (File f : files) {
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}

	private static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			// Below 1024 bytes the raw double is shown, e.g. 512 bytes gives "512.0Byte".
			return size + "Byte";
		}
		String[] units = {"KB", "MB", "GB", "TB"};
		double value = kiloByte;
		int i = 0;
		// For example, 3,420,000 bytes is 3339.84 KB, which is divided once more to 3.26 and shown
		// as "3.26MB". The loop stops at TB however large the value.
		while (value >= 1024 && i < units.length - 1) {
			value /= 1024;
			i++;
		}
		return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
	}
}
