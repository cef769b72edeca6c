/*
 * Lets the user replace a cover image: it shows the image at the imgUrl extra and, from a popup,
 * takes a new one from the camera, a recommendation screen or the gallery. Each of these sources
 * leaves a local path in picPath and posts message 0 to the handler, which starts CropImageUIActy.
 * The cropped path comes back under request 1014 and is uploaded, and on success the server's file
 * name is kept in imgSmall. picPath is the state shared by every step, so each step reads the path
 * the previous one wrote. Leaving by the left button or the back key returns result code 1018 with
 * the new image address, but only after an upload has succeeded.
 */
package com.nornetra.ejy.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.utils.BaseRequestUtils;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.FileUtil;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.ImageUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditImageAcitivy extends BaseActivity {

	/** 当前图片所在的目录路径 */
	private StringBuilder path = new StringBuilder();
	private ImageView btn_left;
	/** 标题栏显示内容 */
	private TextView tv_title;
	private ImageView btn_right;
	/** 弹出框布局 */
	private View mainView;
	/** 弹出框实例对象 */
	private PopupWindow popupWindow;
	/** 用户选择图片的路径 */
	private String picPath;
	/**
	 * Never changed here; it is only passed to RecommendImgActivity as position.
	 */
	private int mPosition = 0;
	private ImageView img;

	private String imgUrl;
	/**
	 * Server file name from the last successful upload; null or empty means there is nothing new
	 * to return.
	 */
	private String imgSmall;

	/** 切换图片uri */
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_image);
		init();
	}

	@Override
	public void init() {
		setActionBarLayout(this.findViewById(R.id.actionBar));

		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a successful upload the activity finishes without setting a result.
				if (imgSmall != null && !"".equals(imgSmall)) {
					Intent intent = new Intent(getApplicationContext(),
							EditImageAcitivy.class);
					intent.putExtra("imgUrl", path.toString() + imgSmall);
					setResult(1018, intent);
				}
				finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("修改封面");

		btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_right.setImageResource(R.drawable.img_more_point);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopWindowSelectImage();
			}
		});

		img = (ImageView) findViewById(R.id.img);
		imgUrl = getIntent().getStringExtra("imgUrl");
		// path collects every segment but the last, each followed by a slash: a/b/c.png splits
		// into a, b, c.png and gives a/b/, and a URL with no slash leaves path empty. The imgUrl
		// extra must be present, because split on null throws.
		String[] buffer = imgUrl.split("\\/");
		for (int i = 0; i < buffer.length - 1; i++) {
			path.append(buffer[i] + "/");
		}
		ImageLoaderUtils.getInstance().loadImage(img, imgUrl);
	}

	/** 显示选择图片的弹出框 */
	@SuppressLint("InflateParams")
	private void showPopWindowSelectImage() {

		// The popup and its listeners are built on the first call only and reused on later calls.
		if (popupWindow == null) {
			mainView = getLayoutInflater().inflate(
					R.layout.popwindow_select_pic, null);
			popupWindow = new PopupWindow(mainView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			// 拍照
			mainView.findViewById(R.id.btn_photography).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
							startCamera();

						}
					});
			// 系统推荐
			mainView.findViewById(R.id.btn_pendant).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							getImageFromRecom();
							popupWindow.dismiss();
						}
					});

			// 相册获取
			mainView.findViewById(R.id.btn_album).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							startAlum();
							popupWindow.dismiss();
						}
					});

			// 取消
			mainView.findViewById(R.id.btn_cancel).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
						}
					});
		}

		// Being focusable and touchable outside, with a background set, lets a touch outside the
		// popup or the back key dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(getResources().getColor(
				R.color.color_bg_black));
		popupWindow.setBackgroundDrawable(dw);
		// 弹出框显示
		popupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
	}

	/** 使用系统应用启动相机 */
	private void startCamera() {
		// The photo file lives on external storage, so the camera is not started unless that
		// storage is mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 启动系统相机
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 调用系统的拍照功能，
			picPath = getPhotopath();
			File out = new File(picPath);
			// The camera's result intent carries no path; the picPath set here is what doCrop
			// reads once request 1011 returns RESULT_OK.
			photoUri = Uri.fromFile(out);
			// 将拍摄的照片输出到指定文件夹，
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, 1011);
		} else {
			showShortToast("请确认已经插入SD卡！");
		}
	}

	/** 系统推荐 */
	protected void getImageFromRecom() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(getApplicationContext(),
					RecommendImgActivity.class);
			// RecommendImgActivity receives the target path and mPosition; on RESULT_OK this same
			// picPath goes on to the crop step.
			picPath = getPhotopath();
			intent.putExtra("picPath", picPath);
			intent.putExtra("position", mPosition);
			startActivityForResult(intent, 1012);
		} else {
			showShortToast("请确认已经插入SD卡！");
		}
	}

	/** 打开相册 */
	private void startAlum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		// 开启Pictures画面Type设定为image
		intent.setType("image/*");
		// 取得相片后返回本画面
		startActivityForResult(intent, 1013);
	}

	/** 获取照片存储的路径 */
	private String getPhotopath() {
		// 照片全路径
		String pathUrl = Environment.getExternalStorageDirectory()
				+ "/my_camera/";
		// 文件名
		String imageName = String.valueOf(System.currentTimeMillis()) + ".png";
		File file = new File(pathUrl);
		// 创建文件夹
		file.mkdirs();
		return pathUrl + imageName;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes are 1011 camera, 1012 recommendation, 1013 gallery and 1014 crop; any
		// other result code, such as a cancel, does nothing.
		if (requestCode == 1011) {// 调用相机拍照
			if (resultCode == Activity.RESULT_OK) {
				handler.sendMessage(handler.obtainMessage(0));
			}
		} else if (requestCode == 1012) {

			if (resultCode == Activity.RESULT_OK) {
				handler.sendMessage(handler.obtainMessage(0));
			}
		} else if (requestCode == 1013) {// 调用相册
			// 在相册里面选择好相片之后调回到现在的这个activity中
			if (resultCode == Activity.RESULT_OK) {// RESULT_OK的值是－1
				// 获取返回的intent信息
				photoUri = data.getData();
				picPath = FileUtil.getImageAbsolutePath(this, photoUri);
				if (picPath == null) {
					showShortToast("获取不到图片路径！");
				} else {
					handler.sendMessage(handler.obtainMessage(0));
				}
			}
		} else if (requestCode == 1014) {// 返回裁剪完之后调用的方法
			// 返回剪切完之后调用
			if (resultCode == Activity.RESULT_OK) {
				// 获取返回的intent信息
				if (data != null) {
					saveCutPic(data);
				}
			}
		}
	}

	/**
	 * The steps are chained through message codes: 0 crops, 17 uploads, 34 shows and then deletes
	 * the uploaded file, and 51 deletes it after a failed upload. The handler is created as an
	 * activity field, on the main thread's looper, so upload callbacks that post here run their
	 * work on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				doCrop();
				break;
			case 17:
				fileUpload();
				break;
			case 34:// 将图片显示到界面上
				// picPath now holds the cropped file; the bitmap is decoded before the file is
				// deleted, so the view keeps showing it.
				File f = new File(picPath);
				Bitmap bm = ImageUtil.loadImage(f);
				img.setImageBitmap(bm);
				// 删除文件
				if (f.exists()) {
					f.delete();
				}
				break;
			case 51:// 删除文件
				File file = new File(picPath);
				if (file.exists()) {
					file.delete();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/** 裁剪图片 */
	private void doCrop() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), CropImageUIActy.class);
		// Only the file path is passed, with no imgUrl, so an unreadable file makes the crop
		// screen close with a toast.
		intent.putExtra("imgFile", picPath);
		startActivityForResult(intent, 1014);
	}

	/**
	 * 由uri获取真实的路径
	 * 
	 * @param uri
	 */
	@SuppressWarnings("deprecation")
	public String getPath(Uri uri) {

		String[] projection = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to this activity's lifecycle; the path is read from the
		// DATA column of the first row.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		return path;
	}

	/**
	 * 保存裁剪的图片
	 * 
	 * @param picdata
	 */
	private void saveCutPic(Intent picdata) {
		// Replaces picPath with the cropped file, so the upload and cleanup act on that file.
		picPath = picdata.getStringExtra("cropImagePath");
		handler.sendMessage(handler.obtainMessage(17));
	}

	/** 上传图片 */
	protected void fileUpload() {
		showLoading(false);

		List<File> files = new ArrayList<File>();
		files.add(new File(picPath));
		// Sends the single cropped file to the /format_img/ endpoint; the callbacks choose between
		// message 34 and message 51.
		BaseRequestUtils.getInstance().fileUpload(files, "/format_img/", "1",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String json) {
						try {
							JSONObject object = new JSONObject(json);
							String resCode = object.optString("resCode");

							// resCode 0 means success, and resData holds the stored image name
							// that is later joined to path to form the returned address.
							if ("0".equals(resCode)) {

								imgSmall = object.optString("resData");
								handler.sendMessage(handler
										.obtainMessage(34));

							} else {
								String errCode = object.optString("errCode");
								showShortToast(ErrCodeUtils
										.getRrrCodeMsg(errCode));

								handler.sendMessage(handler
										.obtainMessage(51));
							}
						} catch (JSONException e) {

							// Unparseable JSON is handled like a failed upload, and the local crop
							// is deleted.
							handler.sendMessage(handler
									.obtainMessage(51));
							e.printStackTrace();
						}
						// Reached after both parsed branches and after a JSON error, so the loader
						// is hidden on every success callback.
						dismLoading();
					}

					@Override
					public void onFailure(Throwable error, String json) {
						showShortToast("网络服务异常！");
						handler.sendMessage(handler.obtainMessage(51));
						dismLoading();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back mirrors the left button. A repeat count of 0 ignores auto-repeated presses, and
		// returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (imgSmall != null && !"".equals(imgSmall)) {
				Intent intent = new Intent(getApplicationContext(),
						EditImageAcitivy.class);
				intent.putExtra("imgUrl", path.toString() + imgSmall);
				setResult(1018, intent);
			}

			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
