/*
 * Loads recommended-image categories from the server and shows one ImgFragment page per category
 * in a ViewPager. When an image is chosen, it downloads the image on a background thread and
 * writes it as a PNG to the path given in the intent. Network and file results come back as
 * handler messages with what codes 0 to 3; the handler dismisses the loading indicator and makes
 * its UI changes on the main thread. init must run after setContentView because it looks up the
 * views.
 */
package com.nornetra.ejy.gallery;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseFragmentActivity;
import com.nornetra.ejy.base.BaseApplication;
import com.nornetra.ejy.model.GetRecommendImgList;
import com.nornetra.ejy.model.RecommendImgList;
import com.nornetra.ejy.utils.ClubFormatInfoUtils;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.VolleyListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 推荐图片（我的挂件）：按分类分页显示，选中的图片写入调用方给的picPath，
 * 其地址放入BaseApplication.imagePath，返回RESULT_OK
 */
public class RecommendImgActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ViewPager mViewPager;
	/**
	 * Both the pager adapter and the network callback use this list. It is replaced only when a
	 * response parses with resCode "0" and non-null data, so a failed response keeps the previous
	 * categories.
	 */
	private ArrayList<RecommendImgList> mTypes = new ArrayList<RecommendImgList>();
	private String picPath;
	/**
	 * Index of the page to open first, read from the intent extra "position", which defaults to 0.
	 */
	private int mPosition;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismLoading();
			switch (msg.what) {
			case 0:
				// Code 0 means the categories were reloaded. The requested page is selected only
				// if that index exists; for example, position 5 with 3 categories keeps the
				// current page.
				mViewPager.getAdapter().notifyDataSetChanged();
				if (mPosition < mTypes.size()) {
					mViewPager.setCurrentItem(mPosition);
				}
				break;
			case 1:
				showShortToast("网络服务异常！");
				break;
			case 2:
				// Code 2 puts the chosen image's URL from msg.obj into BaseApplication.imagePath,
				// then returns RESULT_OK with no intent data.
				BaseApplication.imagePath = (String) msg.obj;
				setResult(RESULT_OK);
				finish();
				break;
			case 3:
				showShortToast(getString(R.string.imgdownload_fail));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_img_activity);
		setActionBarLayout(findViewById(R.id.actionBar));
		init();
	}

	@Override
	public void init() {
		picPath = getIntent().getStringExtra("picPath");
		mPosition = getIntent().getIntExtra("position", 0);
		findViewById(R.id.btn_left).setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.vp_recommend_img);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				ImgFragment fragment = new ImgFragment();
				Bundle bundle = new Bundle();
				// Each page's fragment receives its category object as a Serializable argument.
				bundle.putSerializable("item", mTypes.get(position));
				fragment.setArguments(bundle);
				return fragment;
			}

			@Override
			public int getCount() {
				return mTypes.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return mTypes.get(position).typeName;
			}
		});
		getRecommendImgList();
	}

	private void getRecommendImgList() {
		showLoading(false);
		ClubFormatInfoUtils.getInstance().getRecommendImgList(this, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onResponse(String json) {
				GetRecommendImgList list = GsonUtils.parseJSON(json, GetRecommendImgList.class);
				if (list != null && "0".equals(list.resCode) && list.resData != null) {
					mTypes.clear();
					mTypes.addAll(list.resData);
				}
				// Message 0 is sent even when the check above fails, so the loading indicator is
				// still dismissed and the pager refreshes with whatever mTypes holds.
				handler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * 选用一张推荐图片：下载后存到picPath
	 */
	public void selectImage(final String url) {
		showLoading(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// loadImageSync blocks until the image is loaded, which is why this runs on its
				// own thread.
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url);
				boolean saved = false;
				if (bitmap != null && picPath != null) {
					try {
						File file = new File(picPath);
						// Creates any missing parent directories before the stream is opened.
						file.getParentFile().mkdirs();
						FileOutputStream fos = new FileOutputStream(file);
						// The PNG format ignores the quality argument. saved is true only when
						// compress reports success, so a null bitmap, a null picPath or any
						// exception leads to message 3.
						saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				handler.sendMessage(handler.obtainMessage(saved ? 2 : 3, url));
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			finish();
		}
	}
}
