/*
 * Backs the horizontally scrolling prize RecyclerView. Each cell is inflated from grid_item_prize
 * and bound through MyViewHolder with the prize at its position.
 */
package com.nornetra.ejy.trace;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornetra.ejy.R;
import com.nornetra.ejy.model.GetPrizeList;

import java.util.ArrayList;
import java.util.List;

public class PrizeAdapter extends RecyclerView.Adapter<MyViewHolder> {
	private Context mContext;
	// 记录数据
	private List<GetPrizeList.Prize> mList;

	public PrizeAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Stores a shallow copy, so later changes to the caller's list appear only after the next
	 * setList call. A null argument is ignored and the current items stay.
	 */
	public void setList(ArrayList<GetPrizeList.Prize> list) {
		if (list != null) {
			mList = (ArrayList<GetPrizeList.Prize>) list.clone();
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Safe to call before any setList. It notifies the view in either case.
	 */
	public void clearList() {
		if (mList != null) {
			mList.clear();
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// Reports 0 until setList first supplies a list.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int arg1) {
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_prize, null);
		MyViewHolder holder = new MyViewHolder(convertView);
		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		GetPrizeList.Prize item = mList.get(position);
		holder.getView(item);
	}
}
