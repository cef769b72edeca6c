/*
 * Second step of creating a route: edits a list of guide paragraphs, each an image URL plus text,
 * shown in a ListView. Text paragraphs are added from the footer or a row menu. Images go through
 * gallery pick (1013), then crop (1014), then are re-encoded as PNG in CAMERA_DIR and uploaded,
 * and handler message 34 inserts the result at mPicPos. next() drops empty paragraphs and opens
 * CreateFormatPlanActivity (1016) with basicInfo and the list; a 1018 result is passed back up.
 * mPosition and mPicPos are shared between the rows and the activity.
 */
package com.nornetra.ejy.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.data.FormatInfo;
import com.nornetra.ejy.data.TravelGuide;
import com.nornetra.ejy.gallery.CropImageUIActy;
import com.nornetra.ejy.utils.BaseRequestUtils;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.FileUtil;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.widget.InListScrollView;
import com.nornetra.utils.BitmapUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建线路第二步：编写旅游攻略（图文段落），下一步到行程安排（CreateFormatPlanActivity），
 * 传basicInfo与travelGuides；创建成功（1018）时一并返回1018
 */
public class CreateGuidesActivity extends BaseActivity implements OnClickListener {

	/**
	 * The external storage path is read once, when the class loads.
	 */
	private static final String CAMERA_DIR = Environment.getExternalStorageDirectory().getPath() + "/my_camera/";

	private ListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Each TravelGuide is built as (image URL, text); an empty string marks a missing part.
	 */
	private ArrayList<TravelGuide> travelGuides = new ArrayList<TravelGuide>();
	/** 显示操作菜单的行，-1为无 */
	private int mPosition = -1;
	/** 上传的图片插入的位置 */
	private int mPicPos;
	private FormatInfo basicInfo;
	private String picPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_guides);
		setActionBarLayout(findViewById(R.id.actionBar));
		init();
	}

	@SuppressLint("InflateParams")
	@Override
	protected void init() {
		basicInfo = (FormatInfo) getIntent().getSerializableExtra("basicInfo");
		((TextView) findViewById(R.id.tv_title)).setText("旅游攻略");
		Button btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setText("下一步");
		mListView = (ListView) findViewById(R.id.lv_travel_guides);
		// The footer holds the add-text and add-image buttons that append at the end; it is not
		// counted by the adapter.
		View footView = getLayoutInflater().inflate(R.layout.list_foot_travel_guide, null);
		mListView.addFooterView(footView);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);

		findViewById(R.id.btn_left).setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		footView.findViewById(R.id.btn_add_txt).setOnClickListener(this);
		footView.findViewById(R.id.btn_add_img).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			next();
			break;
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_add_txt:
			// Also closes any open row menu.
			mPosition = -1;
			travelGuides.add(new TravelGuide("", ""));
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.btn_add_img:
			mPosition = -1;
			// Passing the size as the position appends the image after the last paragraph.
			startAlum(travelGuides.size());
			break;
		}
	}

	/**
	 * 去掉空段落后进入行程安排
	 */
	private void next() {
		// Loops backwards so that removing an item does not shift indices still to be visited. For
		// example, [empty, text, empty] removes index 2, keeps 1, removes 0 and leaves [text];
		// only paragraphs with both fields equal to "" are removed.
		for (int i = travelGuides.size() - 1; i > -1; i--) {
			TravelGuide guide = travelGuides.get(i);
			if ("".equals(guide.getImg()) && "".equals(guide.getText())) {
				travelGuides.remove(i);
			}
		}
		// Refreshes so that the screen matches the list sent on, in case the user returns here.
		mAdapter.notifyDataSetChanged();
		Intent intent = new Intent(this, CreateFormatPlanActivity.class);
		intent.putExtra("basicInfo", basicInfo);
		intent.putExtra("travelGuides", travelGuides);
		startActivityForResult(intent, 1016);
	}

	private void startAlum(int position) {
		mPicPos = position;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 1013);
	}

	/**
	 * 裁剪后的图片另存到my_camera再上传
	 */
	private void saveCutPic(Intent picdata) {
		// The cropper's temp file is deleted right after decoding, whether or not decoding worked.
		String path = picdata.getStringExtra("cropImagePath");
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		new File(path).delete();
		if (bitmap == null) {
			return;
		}
		new File(CAMERA_DIR).mkdirs();
		// The current millisecond count gives each saved file a distinct name.
		picPath = CAMERA_DIR + System.currentTimeMillis() + ".png";
		try {
			FileOutputStream fos = new FileOutputStream(picPath);
			// PNG is lossless, so the quality value is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			fileUpload();
		} catch (Exception e) {
			e.printStackTrace();
			showShortToast("图片保存失败！");
			// Message 51 clears the cache directory.
			handler.sendEmptyMessage(51);
		}
	}

	private void fileUpload() {
		showLoading(false);
		List<File> files = new ArrayList<File>();
		files.add(new File(picPath));
		BaseRequestUtils.getInstance().fileUpload(files, "/guide_img/", "1", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String response) {
				dismLoading();
				try {
					JSONObject jsonObject = new JSONObject(response);
					// resCode "0" means success, and resData is joined to a fixed files path to
					// form the image URL.
					if ("0".equals(jsonObject.optString("resCode"))) {
						String imgUrl = "http://files.example:8099/guide_img/" + jsonObject.optString("resData");
						// The list change and the cleanup both happen in handleMessage.
						handler.sendMessage(handler.obtainMessage(34, imgUrl));
					} else {
						showShortToast(ErrCodeUtils.getRrrCodeMsg(jsonObject.optString("errCode")));
						handler.sendEmptyMessage(51);
					}
				} catch (JSONException e) {
					// A malformed reply is treated like a failed upload, without a toast.
					handler.sendEmptyMessage(51);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				dismLoading();
				showShortToast("网络服务异常！");
				handler.sendEmptyMessage(51);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 34:// 图片上传成功
				// Inserts at the saved index. For example, in a list of 3, "add image" on row 1
				// puts the image at index 1 and pushes the old row down, while the footer button
				// (index 3) appends it.
				travelGuides.add(mPicPos, new TravelGuide(msg.obj.toString(), ""));
				mAdapter.notifyDataSetChanged();
				// The local copy is removed after a successful upload too, since only the URL is
				// kept.
				FileUtil.deleteAllFile(CAMERA_DIR);
				break;
			case 51:// 上传失败，删除缓存图片
				FileUtil.deleteAllFile(CAMERA_DIR);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1013) {
			if (resultCode == RESULT_OK) {
				// Resolves the picked content URI to a file path for the cropper; null means it
				// could not be resolved.
				picPath = FileUtil.getImageAbsolutePath(this, data.getData());
				if (picPath == null) {
					showShortToast("获取不到图片路径！");
				} else {
					Intent intent = new Intent(this, CropImageUIActy.class);
					intent.putExtra("imgFile", picPath);
					startActivityForResult(intent, 1014);
				}
			}
		} else if (requestCode == 1014) {
			if (resultCode == RESULT_OK && data != null) {
				saveCutPic(data);
			}
		} else if (requestCode == 1016) {
			// 1018 from the plan step is passed up and this screen closes, so the earlier step
			// gets the same code.
			if (resultCode == 1018) {
				setResult(1018);
				finish();
			}
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return travelGuides.size();
		}

		@Override
		public TravelGuide getItem(int position) {
			return travelGuides.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "InflateParams", "ViewHolder" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TravelGuide item = getItem(position);
			// A new row is inflated on every call instead of reusing convertView, so each row's
			// listeners and TextWatcher belong to its current position and do not pile up on a
			// recycled EditText.
			View view = getLayoutInflater().inflate(R.layout.list_item_travel_guide, null);
			final ImageView imgPic = (ImageView) view.findViewById(R.id.img_pic);
			final EditText edtDesc = (EditText) view.findViewById(R.id.edt_desc);
			final LinearLayout rollBg = (LinearLayout) view.findViewById(R.id.layout_roll_bg);
			final InListScrollView svEdtBg = (InListScrollView) view.findViewById(R.id.sv_edt_bg);
			View btnMenu = view.findViewById(R.id.btn_menu);
			svEdtBg.setParentListView(mListView);

			edtDesc.setText(item.getText());
			// The scroll buttons show only when the paragraph has text.
			rollBg.setVisibility("".equals(item.getText()) ? View.GONE : View.VISIBLE);
			if ("".equals(item.getImg())) {
				// Text-only paragraphs show a placeholder picture.
				imgPic.setImageBitmap(BitmapUtils.readBitMap(CreateGuidesActivity.this, R.drawable.travel_guide_txt));
			} else {
				ImageLoaderUtils.getInstance().loadImage(imgPic, item.getImg());
			}
			// Only the row equal to mPosition shows its menu, and its menu button is hidden; every
			// other row shows the button.
			btnMenu.setVisibility(mPosition == position ? View.INVISIBLE : View.VISIBLE);
			view.findViewById(R.id.layout_bg_menu).setVisibility(mPosition == position ? View.VISIBLE : View.INVISIBLE);

			btnMenu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPosition = position;
					notifyDataSetChanged();
				}
			});
			view.findViewById(R.id.btn_delete).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPosition = -1;
					// Later rows shift down by one; notifyDataSetChanged rebuilds them, so each
					// row's captured position matches again.
					travelGuides.remove(position);
					notifyDataSetChanged();
				}
			});
			view.findViewById(R.id.btn_add_txt).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPosition = -1;
					// Inserts a blank paragraph before this row.
					travelGuides.add(position, new TravelGuide("", ""));
					notifyDataSetChanged();
				}
			});
			view.findViewById(R.id.btn_add_img).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPosition = -1;
					// The uploaded image will be inserted before this row.
					startAlum(position);
				}
			});
			view.findViewById(R.id.btn_roll_up).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					svEdtBg.scrollTo(0, 0);
				}
			});
			view.findViewById(R.id.btn_roll_down).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Scrolling by the EditText's height reaches the bottom of its text.
					svEdtBg.scrollTo(0, edtDesc.getHeight());
				}
			});
			// Added after setText above, so filling in the stored text does not trigger it.
			edtDesc.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Trimmed before saving, so a paragraph of only spaces counts as empty in
					// next().
					String desc = s.toString().trim();
					travelGuides.get(position).setText(desc);
					rollBg.setVisibility("".equals(desc) ? View.GONE : View.VISIBLE);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			return view;
		}
	}
}
