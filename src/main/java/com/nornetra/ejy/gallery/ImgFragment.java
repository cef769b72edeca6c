/*
 * Shows a grid of recommended images taken from a serialized RecommendImgList passed as the item
 * argument. The layout, grid and adapter are created once and kept in mLayout, and each
 * onCreateView hands the list to the adapter again. When the view goes away, clearing the shared
 * ImageLoader memory cache frees the decoded images.
 */
package com.nornetra.ejy.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseFragment;
import com.nornetra.ejy.model.RecommendImgList;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片的Fragment
 */
public class ImgFragment extends BaseFragment {
	/** grid */
	private GridView mGridView;
	/** 数据源 */
	private RecommendImgList item;
	/** adapter */
	private RecomImgAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mLayout == null) {
			mLayout = inflater.inflate(R.layout.fragment_pic, container, false);
			init();
			mAdapter = new RecomImgAdapter(getActivity());
			mGridView.setAdapter(mAdapter);
		}
		if (item != null) {

			mAdapter.setList(item.list);
		}

		return mLayout;
	}

	@Override
	public void init() {
		mGridView = (GridView) mLayout.findViewById(R.id.gv_pic_fragment);

		Bundle bundle = getArguments();

		if (bundle != null) {
			if (bundle.containsKey("item")) {
				item = (RecommendImgList) bundle.getSerializable("item");
			}
		}

	}

	@Override
	public void onDestroyView() {
		// The memory cache belongs to the ImageLoader singleton, so this clears cached images for
		// every screen, not only this grid.
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
		super.onDestroyView();
	}
}
