package com.nornetra.ejy.trace;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.model.GetPrizeList;
import com.nornetra.ejy.utils.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * 奖品网格（奖品不多于8个时使用）
 */
public class PrizeGridAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<GetPrizeList.Prize> mList;

	public PrizeGridAdapter(Context context) {
		this.mContext = context;
	}

	public void setList(ArrayList<GetPrizeList.Prize> list) {
		if (list != null) {
			mList = (ArrayList<GetPrizeList.Prize>) list.clone();
			notifyDataSetChanged();
		}
	}

	public void clearList() {
		if (mList != null) {
			mList.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public GetPrizeList.Prize getItem(int position) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_prize, null);
		}
		GetPrizeList.Prize item = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_prize)).setText(item.prize_name);
		ImageLoaderUtils.getInstance().loadShopImage((ImageView) convertView.findViewById(R.id.img_prize), item.prize_img);
		return convertView;
	}
}
