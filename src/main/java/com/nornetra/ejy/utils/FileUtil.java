/*
 * Creates and empties directories, reads an extension, picks the app's file root, and resolves an
 * image Uri to a file path. getImageAbsolutePath handles document Uris by their provider authority
 * and turns media and download ids into content queries, which getDataColumn answers from the
 * _data column. Plain content Uris go straight to that query, and file Uris give their own path.
 */
package com.nornetra.ejy.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	private FileUtil() {
	}

	public static void createDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * 删除目录下的所有文件和子目录，目录本身保留
	 */
	public static void deleteAllFile(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Subdirectories are emptied first because File.delete fails on a non-empty
				// directory.
				deleteAllFile(f.getAbsolutePath());
			}
			f.delete();
		}
	}

	/**
	 * 取文件扩展名（不含点），没有时返回 ""
	 */
	public static String getFileFormat(String path) {
		if (path == null) {
			return "";
		}
		int dot = path.lastIndexOf('.');
		// A dot before the last slash belongs to a directory, so "/a.b/c" gives "" while
		// "/x/pic.jpg" gives "jpg"; "/x/file." gives "".
		if (dot < 0 || dot < path.lastIndexOf('/')) {
			return "";
		}
		return path.substring(dot + 1);
	}

	/**
	 * 应用的文件目录：有外部存储时在外部存储上
	 */
	public static String getFileRoot(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File external = context.getExternalFilesDir(null);
			if (external != null) {
				return external.getAbsolutePath();
			}
		}
		// The internal files directory is used when external storage is not mounted or
		// getExternalFilesDir returns null.
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * 由图片的 Uri（file、content 或文档 Uri）取其文件路径，取不到时返回 null
	 */
	public static String getImageAbsolutePath(Context context, Uri uri) {
		if (context == null || uri == null) {
			return null;
		}
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
			// Document ids have the form type:value, e.g. "primary:DCIM/a.jpg" or "image:42".
			String docId = DocumentsContract.getDocumentId(uri);
			String[] split = docId.split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				if ("primary".equalsIgnoreCase(split[0])) {
					// "primary:DCIM/a.jpg" maps to the external storage root plus "/DCIM/a.jpg";
					// other volumes fall through to null.
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				if (docId.startsWith("raw:")) {
					// A "raw:" id carries the path itself after the prefix.
					return docId.substring(4);
				}
				try {
					// Numeric ids are appended to the public downloads content Uri and queried,
					// and a non-numeric id yields null.
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.parseLong(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				// "image:42" queries the images table for row 42. An unknown type leaves
				// contentUri null, which getDataColumn turns into null.
				return getDataColumn(context, contentUri, MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		if (uri == null) {
			return null;
		}
		Cursor cursor = null;
		// The _data column holds the file path. A missing column throws inside the try and ends as
		// null.
		String column = MediaStore.Images.Media.DATA;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
			// Only the first row is read, and an empty result returns null.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
