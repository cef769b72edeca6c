/*
 * Shows one banner image in a pager and opens a screen chosen by the banner's type when it is
 * tapped. The image view is inflated once and cached, and the banner and its position come from
 * the fragment arguments. The image is reloaded whenever the page becomes visible again, and the
 * click handler reads the same banner to decide which screen to start.
 */
package com.nornetra.ejy.home.scenery;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseFragment;
import com.nornetra.ejy.base.WebActivity;
import com.nornetra.ejy.data.BannerInfo;
import com.nornetra.ejy.dynamic.InformationDetailsActivity;
import com.nornetra.ejy.line.TourItineraryActivity;
import com.nornetra.ejy.login.LoginActivity;
import com.nornetra.ejy.market.CommodityDetailsActivity;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;

/** 轮播图片单页 */

public class BannerItemFragment extends BaseFragment implements View.OnClickListener {
	private int mPosition = -1;
	private BannerInfo info;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reusing the cached view means init, and with it the click listener and the first image
		// load, runs only once even when the view is requested again.
		if (mLayout == null) {
			mLayout = (ImageView) inflater.inflate(R.layout.header_banner_item, container, false);
			init(); 
		}
		return mLayout;
	}

	@Override
	protected void init() {
		// Arguments must be set before the view is created, since the bundle is used without a
		// null check.
		Bundle bundle = getArguments();
		mPosition = bundle.getInt("position");
		info = (BannerInfo) bundle.getSerializable("info");
		if (null != info) {
			ImageLoaderUtils.getInstance().loadImage((ImageView) mLayout, info.imgPath);
		}
		mLayout.setOnClickListener(this);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint can arrive before onCreateView, so the reload is skipped while there is no view
		// yet.
		if (isVisibleToUser && mLayout != null) {
			Bundle bundle = getArguments();
			mPosition = bundle.getInt("position");
			info = (BannerInfo) bundle.getSerializable("info");
			if (null != info) {
				ImageLoaderUtils.getInstance().loadImage((ImageView) mLayout, info.imgPath);
			}
		}
	}

	public void onClick(View view) {
		if (null != info) {
			// Each type code sends imgUrl or imgId under a different key. An unknown code or a
			// missing banner does nothing, and every launch uses request code 5555.
			if ("1".equals(info.imgType)) { //跳转到H5页面
				Intent intent = new Intent(mActivity, WebActivity.class);
				intent.putExtra("title", "详情");
				intent.putExtra("webUrl", info.imgUrl);
				startActivityForResult(intent, 5555);
			} else if ("2".equals(info.imgType)) { //跳转到路线页面
			    Intent intent = new Intent(mActivity, TourItineraryActivity.class);
			    intent.putExtra("formatid", info.imgId);
			    startActivityForResult(intent, 5555);
			} else if ("3".equals(info.imgType)) { //跳转到资讯详情页
				// An empty stored user id counts as logged out, so the login screen opens instead
				// of the article.
				if ("".equals(SharedPreferencesUtil.getUserId(mActivity))) {
					Intent intent = new Intent(mActivity, LoginActivity.class);
					startActivityForResult(intent, 5555);
				} else {
					Intent intent = new Intent(mActivity, InformationDetailsActivity.class);
					intent.putExtra("position", mPosition);
					intent.putExtra("contentId", info.imgId);
					startActivityForResult(intent, 5555);
				}
			} else if ("4".equals(info.imgType)) {
				Intent intent = new Intent(mActivity, CommodityDetailsActivity.class);
				intent.putExtra("token", "");
				intent.putExtra("productId", info.imgId);
				startActivityForResult(intent, 5555);
			} else if ("5".equals(info.imgType)) {
			    Intent intent = new Intent(mActivity, SceneryDetailsActivity.class);
			    intent.putExtra("sceneryId", info.imgId);
			    startActivityForResult(intent, 5555);
			}
		}
	}
}
