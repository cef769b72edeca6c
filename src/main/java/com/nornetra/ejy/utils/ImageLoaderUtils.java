/*
 * Configures Universal Image Loader once and loads images into views with display options chosen
 * per use. The static init sets up the global loader and must run before any load call.
 * getInstance lazily builds the single holder of the prepared option sets, and each load method
 * passes one set to displayImage, some with a listener for the loaded bitmap.
 */
package com.nornetra.ejy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nornetra.ejy.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片加载（Universal Image Loader），按用途分几套显示参数
 */
public class ImageLoaderUtils {

	private static ImageLoaderUtils instance;
	private final DisplayImageOptions imageOptions;// 普通图片
	private final DisplayImageOptions headOptions;// 头像
	private final DisplayImageOptions iconOptions;// 图标
	private final DisplayImageOptions shopOptions;// 商品图片

	private ImageLoaderUtils() {
		// These three sets show their placeholder while loading, for an empty address and on
		// failure. They cache in memory and on disk and decode as RGB_565, which uses half the
		// memory of ARGB_8888 but drops transparency.
		imageOptions = options(R.drawable.img_placeholder).build();
		headOptions = options(R.drawable.icon_user_head_bg).build();
		// Icons keep ARGB_8888 so transparent areas survive, and they have no placeholder.
		iconOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		// Resetting clears a recycled view's previous image before the new one arrives, in
		// addition to showing the placeholder.
		shopOptions = options(R.drawable.img_placeholder).resetViewBeforeLoading(true).build();
	}

	public static synchronized ImageLoaderUtils getInstance() {
		if (instance == null) {
			instance = new ImageLoaderUtils();
		}
		return instance;
	}

	public static void init(Context context) {
		// Loading threads run below normal priority so the UI thread wins, and memory keeps one
		// size per image. Disk files are named by the MD5 of the image URI, the disk cache is
		// capped at 50 MB, and LIFO order loads the newest requests, such as rows just scrolled
		// into view, first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static void clearCache() {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	private static DisplayImageOptions.Builder options(int defRes) {
		return new DisplayImageOptions.Builder().showImageOnLoading(defRes).showImageForEmptyUri(defRes)
				.showImageOnFail(defRes).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}

	/** view may be null: a load listener's retry gets none once the row it loaded for is gone */
	public void loadImage(ImageView view, String url) {
		if (view != null) {
			ImageLoader.getInstance().displayImage(url, view, imageOptions);
		}
	}

	public void loadHeadImage(ImageView view, String url) {
		ImageLoader.getInstance().displayImage(url, view, headOptions);
	}

	public void loadIconImage(ImageView view, String url) {
		ImageLoader.getInstance().displayImage(url, view, iconOptions);
	}

	public void loadShopImage(ImageView view, String url) {
		ImageLoader.getInstance().displayImage(url, view, shopOptions);
	}

	/**
	 * 加载图片，加载中、无地址和失败时显示 defRes
	 */
	public void loadResImage(ImageView view, String url, int defRes) {
		// Builds a new options object on each call, since the placeholder differs by caller.
		ImageLoader.getInstance().displayImage(url, view, options(defRes).build());
	}

	/**
	 * 加载头像并回调（各处用它把头像画进定位标记）
	 */
	public void loadImageListener(ImageView view, String url, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(url, view, headOptions, listener);
	}

	public void loadImageListener(ImageView view, String url, int defRes, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(url, view, options(defRes).build(), listener);
	}
}
