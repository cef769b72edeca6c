/*
 * Holds the image and name views of one prize cell and fills them from a GetPrizeList.Prize.
 */
package com.nornetra.ejy.trace;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.model.GetPrizeList;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.widget.RoundImageView;

class MyViewHolder extends RecyclerView.ViewHolder {
	// 定义控件
	public RoundImageView imgPrize;
	public TextView tvPrize;

	public MyViewHolder(View convertView) {
		super(convertView);
		imgPrize = (RoundImageView) convertView.findViewById(R.id.img_prize);
		tvPrize = (TextView) convertView.findViewById(R.id.tv_prize);
	}

	/**
	 * 加载奖品数据
	 *
	 */
	public void getView(GetPrizeList.Prize item) {
		tvPrize.setText(item.prize_name);
		// The prize_img value is passed as-is to ImageLoaderUtils.loadShopImage, which fills the
		// round image view.
		ImageLoaderUtils.getInstance().loadShopImage(imgPrize, item.prize_img);
	}
}
