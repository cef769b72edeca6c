/*
 * Full-screen image viewer that builds its layout in code: a black FrameLayout holding a
 * ViewPager, a counter at the top and a description at the bottom. init reads the image list and
 * start page from the intent; the adapter makes one ImageView per page, and each page change
 * refreshes the two texts through showPage. Tapping an image or pressing back runs close(), which
 * plays SpaceImageDetailActivity.animateFromSource and only then finishes the activity with no
 * window transition.
 */
package com.nornetra.ejy.poi;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.gallery.SpaceImageDetailActivity;
import com.nornetra.ejy.model.PoiImg;
import com.nornetra.ejy.utils.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * 景点图片浏览：左右滑动翻页，显示“第几张/共几张”和说明，单击退出。
 * extras：imgList（ArrayList<PoiImg>），position 起始页，locationX/locationY/width/height 小图位置
 */
public class ImagePagerActivity extends BaseActivity {

	private ArrayList<PoiImg> imgList;
	private ViewPager mPager;
	private TextView tvIndicator;
	private TextView tvDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void init() {
		// A missing extra becomes an empty list, so the pager has no pages and showPage returns
		// early.
		imgList = (ArrayList<PoiImg>) getIntent().getSerializableExtra("imgList");
		if (imgList == null) {
			imgList = new ArrayList<PoiImg>();
		}
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		mPager = new ViewPager(this);
		// ViewPager needs a view id to save and restore its state, and this view is not inflated
		// from XML.
		mPager.setId(View.generateViewId());
		root.addView(mPager);
		tvIndicator = newText(root, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		tvDesc = newText(root, Gravity.BOTTOM);
		setContentView(root);

		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imgList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the ImageView itself (returned by instantiateItem), so an
				// identity check is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImagePagerActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Each instantiated page loads its own image; pages removed by destroyItem are
				// rebuilt and loaded again when they come back into range.
				ImageLoaderUtils.getInstance().loadImage(image, imgList.get(position).imgUrl);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						close();
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		int position = getIntent().getIntExtra("position", 0);
		// Page 0 is already current, and an out-of-range value is ignored; for example, position 5
		// with 3 images stays on page 0.
		if (position > 0 && position < imgList.size()) {
			mPager.setCurrentItem(position);
		}
		// Called directly because onPageSelected does not fire for the page shown first.
		showPage(mPager.getCurrentItem());
		// The same helper is called with true here and with false in close(), receiving the pager
		// and the source extras.
		SpaceImageDetailActivity.animateFromSource(getIntent(), mPager, true, null);
	}

	private TextView newText(FrameLayout root, int gravity) {
		TextView tv = new TextView(this);
		tv.setTextColor(Color.WHITE);
		// Padding is given in dp and converted so it looks the same across screen densities.
		tv.setPadding(dp2px(12), dp2px(24), dp2px(12), dp2px(12));
		root.addView(tv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
		return tv;
	}

	private void showPage(int position) {
		if (imgList.isEmpty()) {
			return;
		}
		// For example, position 1 with 4 images shows "2/4".
		tvIndicator.setText((position + 1) + "/" + imgList.size());
		tvDesc.setText(imgList.get(position).imgDesc);
	}

	@Override
	public void onBackPressed() {
		close();
	}

	private void close() {
		// A copy, so that removing an extra does not change the activity's own intent.
		Intent intent = new Intent(getIntent());
		// The source extras describe the thumbnail of the starting picture; when the user has
		// paged to another picture, "width" is dropped from the copy, so animateFromSource does
		// not get that thumbnail's width for a different image.
		if (mPager.getCurrentItem() != getIntent().getIntExtra("position", 0)) {
			intent.removeExtra("width");
		}
		SpaceImageDetailActivity.animateFromSource(intent, mPager, false, new Runnable() {
			@Override
			public void run() {
				finish();
				// Called after finish to cancel the default exit animation, since the custom
				// animation has already run.
				overridePendingTransition(0, 0);
			}
		});
	}
}
