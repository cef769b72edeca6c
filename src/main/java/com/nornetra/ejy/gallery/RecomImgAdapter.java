/*
 * Grid adapter over a copied list of recommended images. Each cell loads its image by URL, and a
 * tap hands that URL to the hosting RecommendImgActivity's selectImage.
 */
package com.nornetra.ejy.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.model.RecommendImgList;
import com.nornetra.ejy.utils.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * 推荐图片网格，点击图片即选用
 */
public class RecomImgAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<RecommendImgList.RecommendImg> mList;

	public RecomImgAdapter(Context context) {
		this.context = context;
	}

	public void setList(ArrayList<RecommendImgList.RecommendImg> list) {
		if (list != null) {
			// This is a shallow copy, and a null list is ignored.
			mList = (ArrayList<RecommendImgList.RecommendImg>) list.clone();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public RecommendImgList.RecommendImg getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// There is no view holder here, so findViewById runs on every bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.recom_img_adapter_item, null);
		}
		final String url = getItem(position).img_name;
		ImageView img = (ImageView) convertView.findViewById(R.id.img_recom);
		ImageLoaderUtils.getInstance().loadImage(img, url);
		// The click listener is set again on each bind, so a recycled cell selects the URL of the
		// image it currently shows, captured in the final url.
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap only selects when the adapter was built with that activity as its context;
				// with any other context it does nothing.
				if (context instanceof RecommendImgActivity) {
					((RecommendImgActivity) context).selectImage(url);
				}
			}
		});
		return convertView;
	}
}
