/*
 * Shows one image in a crop view, lets the user turn it in 90-degree steps, and saves the cropped
 * result. init picks the source: a local file from the imgFile extra first, then the imgUrl extra.
 * It sizes the crop area and gives the bitmap to the CropImageView, and cropImage then wires the
 * save and rotate buttons. Saving runs on a worker thread and writes the crop through FileCache.
 * It then finishes with RESULT_OK and the saved path, or with RESULT_CANCELED when no path comes
 * back.
 */
package com.nornetra.ejy.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.base.BaseApplication;
import com.nornetra.ejy.model.FileCache;
import com.nornetra.ejy.utils.ImageUtil;
import com.nornetra.ejy.widget.CropImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 图片编辑：剪切
 */
public class CropImageUIActy extends BaseActivity {

	/** 图片剪切View */
	private CropImageView mCropImage;
	/** 图片旋转度数 */
	private int degrees = 90;
	/** 设定宽高的默认大小为400*225,根据情况可自适应或修改 */
	private int drawWidth = 400;
	private int drawHeight = 225;
	/** 图片 */
	private Bitmap bitmap = null;
	/** 存储源图片的文件 */
	private File imgFile;
	/** 网络加载的源图片 */
	private Bitmap srcBitmap = null;
	/** 缓存 */
	private FileCache fileCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_cropimage);
		init();
	}

	@Override
	public void init() {

		fileCache = new FileCache(this);
		int width = screenWidth();
		// The crop area stays 400x225 on wider screens. On a narrower one it takes the screen
		// width and keeps 16:9, so a width of 360 gives 360*9/16 = 202 after integer division.
		if (width < drawWidth) {
			drawWidth = width;
			drawHeight = (width * 9) / 16;
		}

		// 优先使用本地文件，其次使用网络图片
		String imgPath = getIntent().getStringExtra("imgFile");
		String imgUrl = getIntent().getStringExtra("imgUrl");
		if (imgPath != null && !"".equals(imgPath)) {
			imgFile = new File(imgPath);
			if (imgFile.exists()) {
				bitmap = ImageUtil.loadImage(imgFile);
			}
		}

		if (bitmap == null && imgUrl != null && !"".equals(imgUrl)) {
			// Loaded synchronously so the null check below sees the result; srcBitmap keeps this
			// bitmap as the rotation fallback when there is no readable file.
			bitmap = ImageLoader.getInstance().loadImageSync(imgUrl);
			srcBitmap = bitmap;
		}

		// With neither source readable the activity closes at once and the buttons are never
		// wired.
		if (bitmap == null) {
			showShortToast(getString(R.string.imgdownload_fail));
			finish();
		} else {

			mCropImage = (CropImageView) findViewById(R.id.cropImg);
			mCropImage.setDrawable(new BitmapDrawable(getResources(), bitmap),
					drawWidth, drawHeight);

			cropImage();
		}
	}

	private void cropImage() {
		// 保存
		findViewById(R.id.save).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				showLoading();

				new Thread(new Runnable() {
					@Override
					public void run() {

						String pathStr = fileCache
								.addBitmapToSdCard(mCropImage.getCropImage());
						Intent mIntent = new Intent();

						// A non-empty path also goes into the static
						// BaseApplication.cropImagePath; a null or empty one means the save failed
						// and the caller gets RESULT_CANCELED.
						if (pathStr != null && !"".equals(pathStr)) {
							setResult(RESULT_OK, mIntent);
							mIntent.putExtra("cropImagePath", pathStr);
							BaseApplication.cropImagePath = pathStr;
						} else {
							setResult(RESULT_CANCELED, mIntent);
						}
						finish();
					}
				}).start();
			}
		});

		// 旋转
		findViewById(R.id.xuanzhuan).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Each rotation starts again from the source image, not from the last rotated
				// bitmap, so the angle is cumulative: 90, then 180, 270, 360 and so on.
				bitmap = ImageUtil.loadImage(imgFile);
				if (bitmap == null) {
					bitmap = srcBitmap;
				}
				Matrix matrix = new Matrix();
				matrix.setRotate(degrees);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
				mCropImage.setDrawable(new BitmapDrawable(getResources(),
						bitmap), drawWidth, drawHeight);
				// degrees is never reset, so it keeps growing past 360; setRotate(450) turns the
				// image the same way as 90.
				degrees = degrees + 90;
			}

		});

	}

	@Override
	protected void onDestroy() {

		// Hides the loading indicator that save shows, because the worker thread finishes the
		// activity without hiding it.
		dismLoading();

		super.onDestroy();
	}
}
