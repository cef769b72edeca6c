/*
 * Works out one cache directory when the object is built, creates it, and writes bitmaps into it
 * as files. getRoot picks an absolute path on mounted external storage or a relative one
 * otherwise, and the constructor resolves the relative one under the app's cache directory.
 * imgCacheDir stays fixed for the object's life, and the save methods use it for every write.
 */
package com.nornetra.ejy.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCache {
	public final String imgCacheDir;

	public String getRoot(){
		String root="";
		String status= Environment.getExternalStorageState();
		if(status.equals(Environment.MEDIA_MOUNTED)){
			root=Environment.getExternalStorageDirectory().getAbsolutePath() + "/ejy/CacheDir";
		}else{
			root="ejy/CacheDir/";
		}
		return root;
	}

	public FileCache(Context context) {
		// 有SD卡时为外部存储下的 /ejy/CacheDir，否则为应用缓存目录下的 ejy/CacheDir/
		String root = getRoot();
		// This isAbsolute test is how the constructor tells getRoot's two branches apart, so any
		// change to either root must keep one absolute and the other relative.
		imgCacheDir = new File(root).isAbsolute() ? root
				: new File(context.getCacheDir(), root).getAbsolutePath();
		createFilePath(imgCacheDir);
	}

	public boolean hasSDCard() {
		String status = Environment.getExternalStorageState();
		return status.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取目录文件,如果没有就创建
	 */
	private File createFilePath(String path) {
		return createFilePath(new File(path));
	}

	/**
	 * 创建目录文件,如果没有就创建
	 */
	private File createFilePath(File file) {
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * Returns the saved file's absolute path, or null when the bitmap is null or writing throws an
	 * IOException.
	 */
	public String addBitmapToSdCard(Bitmap b, String pathName) {
		String abPath = null;
		if (b != null) {
			try {
				// "".endsWith(x) is true only for an empty x, so only null or "" gets the
				// generated name.
				if (pathName == null || "".endsWith(pathName)) {
					// 如果是空文件名就赋一个系统时间——例如：1358159675829.jpg
					pathName = Long.toString(System.currentTimeMillis()) + ".jpg";
				}
				// Creating the directory again here covers its removal after the constructor ran.
				createFilePath(imgCacheDir);
				File myCaptureFile = new File(imgCacheDir, pathName);
				// If a file with this name already exists, FileOutputStream truncates it, so
				// reusing a name overwrites the earlier image.
				myCaptureFile.createNewFile();
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(myCaptureFile));
				try {
					// PNG is lossless, so Android ignores the quality value of 100.
					b.compress(Bitmap.CompressFormat.PNG, 100, bos);
					bos.flush();
				} finally {
					bos.close();
				}
				// 拿到存入后的路径
				abPath = myCaptureFile.getAbsolutePath();
			} catch (IOException e) {
				Log.e("", "FileCache中：保存图片错误-------为：" + e);
			}
		}
		return abPath;
	}

	/**
	 * 保存图片到缓存目录并返回路径（默认保存为.png格式）
	 */
	public String addBitmapToSdCard(Bitmap b) {
		return addBitmapToSdCard(b, "");
	}
}
