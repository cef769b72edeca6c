package com.nornetra.ejy.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

/**
 * 图片工具
 */
public class ImageUtil {

	/** 读入的图片长边不超过此值 */
	private static final int MAX_SIDE = 1280;

	private ImageUtil() {
	}

	/**
	 * 读取图片文件，过大时按2的幂缩小；读不了时返回 null
	 */
	public static Bitmap loadImage(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		// A 4000x3000 image tests 4000, then 2000, then 1000, so sample is 4 and about 1000x750 is
		// decoded.
		while (side / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		// If the bounds pass could not read the file, outWidth stays -1 and sample stays 1, so
		// this decode returns null.
		return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
	}

	/**
	 * 非标准 Uri（file://）直接取路径；其他 Uri 返回 null
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if (uri != null && "file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * 标准 Uri（媒体库 content://）查询图片路径
	 */
	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		return FileUtil.getImageAbsolutePath(context, uri);
	}
}
