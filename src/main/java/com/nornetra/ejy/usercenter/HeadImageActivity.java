/*
 * Changes the user's avatar. It shows the stored avatar and fetches recommended images as tappable
 * thumbnails, and a popup offers the camera (request 257) or the gallery (4097). Every source then
 * goes through the system crop screen (258), which writes a 300x300 square to a timestamped file
 * in the crop directory. When the crop returns, the file is shown, read and Base64-encoded on a
 * worker thread, then posted back to the UI thread for a signed upload. Upload outcomes reach the
 * handler as message codes that dismiss the loading dialog and show a toast. On success the
 * activity sets result 1018 and clears the temporary picture folders.
 */
package com.nornetra.ejy.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.base.BaseApplication;
import com.nornetra.ejy.order.Base64;
import com.nornetra.ejy.utils.BaseRequestUtils;
import com.nornetra.ejy.utils.FileUtil;
import com.nornetra.ejy.utils.HttpUtils;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.ImageUtil;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.RoundImageView;
import com.nornetra.ejy.widget.SDCardUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改头像
 */
public class HeadImageActivity extends BaseActivity {
	private RoundImageView mHead;
	private TextView tvTitle;

	private PopupWindow pWindow;
	private View mainView;
	/**
	 * Holds one inflated row per entry of listImg, in the same order; it is created only after the
	 * recommendation response arrives, which is why initModel and setData run only from there.
	 */
	private View[] views;
	/**
	 * Image names from the server, appended to and never cleared; getRecommendImgList is called
	 * once from init.
	 */
	private List<String> listImg = new ArrayList<String>();

	private String file_str = Environment.getExternalStorageDirectory().getPath();
	private File mars_file = new File(file_str + "/my_camera/");
	/**
	 * Shared scratch file: the camera writes here, and a tapped recommended image is saved here
	 * before it is cropped.
	 */
	private File file_go = new File(file_str + "/my_camera/file.png");

	final private static String FILE_SAVEPATH = BaseApplication.TEMP_PATH + "/crop/";

	String picPath = "";
	File cropPicFile = null;
	/**
	 * Static path of the latest crop target, set in getUploadTempFile and decoded when the crop
	 * screen returns.
	 */
	public static String cropPicPath;
	/**
	 * Non-null only once getUploadTempFile has found external storage mounted; the crop result is
	 * used only in that case.
	 */
	Uri cropUri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_head_image);
		init();
	}

	protected void deletePic() {
		FileUtil.deleteAllFile(Environment.getExternalStorageDirectory() + "/ejy/image/Temp/");
		FileUtil.deleteAllFile(Environment.getExternalStorageDirectory() + "/my_camera/");
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 20, 21 and 22 come from uploadImage's callbacks; 36 comes from the worker thread
			// when the cropped file could not be read.
			switch (msg.what) {
			case 20:// 修改头像成功
				dismLoading();
				showShortToast("头像修改成功！");
				setResult(1018);
				break;
			case 21:// 修改头像失败
				dismLoading();
				showShortToast("由于网络原因，修改头像失败，请重新上传！");
				break;
			case 22:// 修改头像失败
				dismLoading();
				String tishi = (String) msg.obj;
				// msg.obj carries the server errCode; only 1001 and 1011 get a message, and any
				// other code, or a null obj, just closes the loading dialog.
				if ("1001".equals(tishi)) {
					showShortToast("系统错误！");
				} else if ("1011".equals(tishi)) {
					showShortToast("上传头像参数缺失！");
				}
				break;
			// Loading is not dismissed here because it is shown only inside uploadImage, which
			// this path never reaches.
			case 36:
				showShortToast("数据请求失败！");
				break;
			default:
				break;
			}
		}
	};

	private void getRecommendImgList() {
		BaseRequestUtils.getInstance().getRecommendImgList(this, "0", new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonobj = new JSONObject(json);
					if (jsonobj != null) {
						String resCode = jsonobj.getString("resCode");
						// Only resCode "0" with a resData array builds thumbnails; failures and
						// other codes leave the thumbnail row empty.
						if ("0".equals(resCode)) {
							if (jsonobj.has("resData")) {
								JSONArray resData = jsonobj.getJSONArray("resData");
								for (int i = 0; i < resData.length(); i++) {
									JSONObject json_i = resData.getJSONObject(i);
									String img_name = json_i.optString("img_name");
									listImg.add(img_name);
								}
								// Sized after every name has been appended so that initModel can
								// fill each slot by index.
								views = new View[listImg.size()];
								initModel();
							}
						} else if ("1".equals(resCode)) {

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void init() {
		setActionBarLayout(findViewById(R.id.actionBar));
		tvTitle = (TextView) findViewById(R.id.tv_title);
		mHead = (RoundImageView) findViewById(R.id.slide_image);
		String userImg = SharedPreferencesUtil.getUserImg(this);
		if (!"".equals(userImg)) {
			ImageLoaderUtils.getInstance().loadIconImage(mHead, userImg);
		}

		tvTitle.setText("修改头像");
		getRecommendImgList();

		mHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopWindowSelectImage();
			}
		});

		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HeadImageActivity.this.finish();
			}
		});
	}

	private void setData() {
		for (int i = 0; i < views.length; i++) {
			// The list entry is stored as the view's tag so one listener body can tell which image
			// was tapped.
			RoundImageView head = (RoundImageView) views[i].findViewById(R.id.img_select_info);
			head.setTag(listImg.get(i));
			head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String imgUrl = (String) v.getTag();
					ImageLoader.getInstance().loadImage(imgUrl, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
							if (bitmap != null) {
								// The full image is written to file_go and cropped from there, the
								// same route the camera path takes.
								savePhoto(bitmap);
								startPhotoZoom(Uri.fromFile(file_go));
							}
						}
					});
				}
			});
		}
	}

	@SuppressLint("InflateParams")
	private void initModel() {
		LinearLayout layout_model = (LinearLayout) findViewById(R.id.layout_all_model);
		layout_model.removeAllViews();
		for (int i = 0; i < listImg.size(); i++) {
			// Inflated with a null parent, so the layout params are given explicitly when the row
			// is added.
			View model_item = getLayoutInflater().inflate(R.layout.head_model_item, null);
			RoundImageView head = (RoundImageView) model_item.findViewById(R.id.img_select_info);
			ImageLoaderUtils.getInstance().loadHeadImage(head, listImg.get(i));
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);// 拼接子元素的参数
			layout_model.addView(model_item, param);
			views[i] = model_item;
		}
		setData();
	}

	private void savePhoto(Bitmap bitmap) {
		File dir = file_go.getParentFile();
		FileOutputStream fos = null;
		try {
			if (!dir.exists()) {
				dir.mkdirs();
			}
			fos = new FileOutputStream(file_go.getPath());
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@SuppressLint("InflateParams")
	private void showPopWindowSelectImage() {
		// The popup and its button listeners are built once and reused on later taps.
		if (pWindow == null) {
			mainView = getLayoutInflater().inflate(R.layout.select_head_pic_view, null);
			pWindow = new PopupWindow(mainView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			Button take_photo = (Button) mainView.findViewById(R.id.take_photo);
			Button select_local_pic = (Button) mainView.findViewById(R.id.select_local_pic);
			Button popwincancle = (Button) mainView.findViewById(R.id.popwincancle);

			take_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					takePhoto();
				}
			});
			select_local_pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pickPhoto();
				}
			});
			popwincancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pWindow != null) {
						pWindow.dismiss();
					}
				}
			});
		}

		pWindow.setFocusable(true);
		pWindow.setOutsideTouchable(true);
		// A background drawable is set along with outside-touchable so that taps outside the popup
		// dismiss it.
		pWindow.setBackgroundDrawable(new BitmapDrawable());
		pWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0);
	}

	/**
	 * 拍照获取图片
	 */
	private void takePhoto() {
		pWindow.dismiss();
		// 打开相机
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (!mars_file.exists()) {
				mars_file.mkdirs();
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file_go));
			startActivityForResult(intent, 257);
		} else {
			showShortToast("请先安装好sd卡");
		}
	}

	/**
	 * 选择图片
	 */
	private void pickPhoto() {
		pWindow.dismiss();
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 4097);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 257) {
			if (resultCode == RESULT_OK) {
				startPhotoZoom(Uri.fromFile(file_go));
			}

		} else if (requestCode == 4097) {
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				startPhotoZoom(uri);
			}
		} else if (requestCode == 258) {
			// cropUri is null when storage was unmounted at crop time, so this guard skips
			// decoding a path that was never set.
			if (resultCode == RESULT_OK && cropUri != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(cropPicPath);
				mHead.setImageBitmap(bitmap);
				new Thread(new Runnable() {
					@Override
					public void run() {
						boolean sdCardEnable = SDCardUtils.isSDCardEnable();
						try {
							if (sdCardEnable) {
								// Reading and encoding run on a worker thread to keep file I/O off
								// the UI thread.
								final String fileName = cropPicFile.getName();
								byte[] data = null;
								try {
									// 读取图片字节数组
									InputStream in = new FileInputStream(cropPicFile);
									data = new byte[in.available()];
									in.read(data);
									in.close();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								// data stays null only if opening or reading the file threw; the
								// handler then reports the failure.
								if (data == null) {
									handler.sendMessage(handler.obtainMessage(36));
									return;
								}
								picPath = new String(Base64.encode(data));
								// The upload is started on the UI thread because uploadImage shows
								// the loading dialog.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										uploadImage(fileName, picPath);
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");// 可裁剪
		// aspectX aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）
		intent.putExtra("aspectX", 1);// 设置裁剪宽度比例
		intent.putExtra("aspectY", 1);// 设置裁剪高度比例

		intent.putExtra("outputX", 300);// 输出图片大小
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", false);// 不直接返回数据
		intent.putExtra("noFaceDetection", true); // no face detection
		// The crop writes its result to the file chosen by getUploadTempFile instead of returning
		// the bitmap in the intent.
		intent.putExtra("output", getUploadTempFile(uri));
		startActivityForResult(intent, 258);
	}

	@SuppressLint("SimpleDateFormat")
	private Uri getUploadTempFile(Uri uri) {
		String storageState = Environment.getExternalStorageState();
		Uri cropUri = null;
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			// A path is first tried as a non-standard Uri, then resolved through the content
			// provider if that gives nothing.
			String thePath = ImageUtil.getAbsolutePathFromNoStandardUri(uri);
			// 如果是标准Uri
			if (TextUtils.isEmpty(thePath)) {
				thePath = ImageUtil.getAbsoluteImagePath(HeadImageActivity.this, uri);
			}
			String ext = FileUtil.getFileFormat(thePath);
			// The extension follows the source: a source path ending in .png gives
			// "ejy_crop_<yyyyMMddHHmmss>.png", and an unknown extension falls back to jpg.
			ext = TextUtils.isEmpty(ext) ? "jpg" : ext;
			// 照片命名
			String cropFileName = "ejy_crop_" + timeStamp + "." + ext;
			// 裁剪头像的绝对路径
			cropPicPath = FILE_SAVEPATH + cropFileName;
			cropPicFile = new File(cropPicPath);
			this.cropUri = Uri.fromFile(cropPicFile);
			// The field and the returned local both get the new Uri; when storage is unmounted
			// both keep their earlier value and the method returns null.
			cropUri = this.cropUri;
		} else {
			showLongToast(getString(R.string.sd_unmount_error));
		}
		return cropUri;
	}

	@SuppressLint("DefaultLocale")
	private void uploadImage(String picName, String picBase) {
		try {
			// Takes the text after the last dot, so "a.PNG" becomes "PNG" and then "png"; mixed
			// case such as "Jpg" passes unchanged, and a name with no dot yields the whole name.
			String s = picName.substring(picName.lastIndexOf(".") + 1);
			if (s.equals("JPG") || s.equals("PNG")) {
				s = s.toLowerCase();
			}
			Map<String, String> par = new HashMap<String, String>();
			par.put("userId", SharedPreferencesUtil.getUserId(this));
			par.put("imgFormat", s);
			// The signature covers only userId and imgFormat, the same two values sent alongside
			// it, not the image data.
			String hash = HttpUtils.getHash(par, "YOUR_SIGN_KEY");
			RequestParams params = new RequestParams();
			params.put("userId", SharedPreferencesUtil.getUserId(this));
			params.put("imgFormat", s);
			params.put("hash", hash);
			params.put("imgBase64", picBase);
			String url = "http://api.example/CarFormat_Server/vipUser/updateHeadPortrait";
			// Shown before the request; handler codes 20, 21 and 22 dismiss it.
			showLoading(false);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, String msg) {
					try {
						JSONObject jsonobj = new JSONObject(msg);
						String errCode = jsonobj.getString("errCode");
						// getString throws JSONException when errCode or resCode is missing, which
						// is reported as code 21; an empty errCode means resCode decides the
						// result.
						if (TextUtils.isEmpty(errCode)) {
							String resCode = jsonobj.getString("resCode");
							if ("0".equals(resCode)) {
								handler.sendMessage(handler.obtainMessage(20));
								// Temporary folders are cleared only after a successful upload, so
								// a failed upload leaves the files in place.
								deletePic();
							} else {
								handler.sendMessage(handler.obtainMessage(22));
							}
						} else {
							handler.sendMessage(handler.obtainMessage(22, errCode));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(21));
					}
				}
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					// Transport failures are reported the same way as unparseable responses, both
					// as code 21.
					handler.sendMessage(handler.obtainMessage(21));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
