/*
 * Generic list adapter that keeps a copied list. Its own getView casts each item to
 * GetPrizeList.Prize and binds the prize name and image. Subclasses override getView for other
 * item types.
 */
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
 * 奖品网格（奖品不多于8个时使用）；中奖记录列表（RecordWinAdapter）沿用它的列表，只换条目
 */
public class PrizeGridAdapter<T> extends BaseAdapter {
	/**
	 * Package-private so that subclasses can inflate their rows with it.
	 */
	Context mContext;
	private ArrayList<T> mList;

	public PrizeGridAdapter(Context context) {
		this.mContext = context;
	}

	public void setList(ArrayList<T> list) {
		if (list != null) {
			// A shallow copy; null is ignored and the old contents stay.
			mList = (ArrayList<T>) list.clone();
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
	public T getItem(int position) {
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
		// Any T other than GetPrizeList.Prize throws ClassCastException here unless a subclass
		// overrides getView.
		GetPrizeList.Prize item = (GetPrizeList.Prize) getItem(position);
		((TextView) convertView.findViewById(R.id.tv_prize)).setText(item.prize_name);
		ImageLoaderUtils.getInstance().loadShopImage((ImageView) convertView.findViewById(R.id.img_prize), item.prize_img);
		return convertView;
	}
}
