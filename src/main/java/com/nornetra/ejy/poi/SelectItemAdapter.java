/*
 * Single-choice text list that shows the selected row on white and the others on light gray.
 * setList copies the list and selects the first row; setSelectedPosition moves the highlight and
 * redraws.
 */
package com.nornetra.ejy.poi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornetra.ejy.R;

import java.util.ArrayList;

/**
 * 文字列表，高亮选中的一行
 */
public class SelectItemAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> mList;
	/**
	 * -1 means no row is highlighted until setList or setSelectedPosition is called.
	 */
	private int selectedPosition = -1;

	public SelectItemAdapter(Context context) {
		this.context = context;
	}

	public void setList(ArrayList<String> list) {
		if (list != null) {
			mList = (ArrayList<String>) list.clone();
			// A new list always resets the highlight to its first row.
			selectedPosition = 0;
			notifyDataSetChanged();
		}
	}

	public void setSelectedPosition(int position) {
		// No range check: a position outside 0..count-1 leaves every row gray.
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pomenu_item, null);
		}
		TextView text1 = (TextView) convertView.findViewById(R.id.tv_title);
		// The colour is set on each bind for both cases, because a recycled row may still carry
		// the other colour.
		text1.setBackgroundColor(context.getResources().getColor(
				selectedPosition == position ? R.color.white : R.color.lgray));
		text1.setText(getItem(position));
		return convertView;
	}
}
