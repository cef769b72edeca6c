/*
 * List adapter that shows city names in single-text rows and highlights one selected row; setList
 * stores a shallow copy of the caller's list, so later changes to that list do not reach the
 * adapter.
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
import com.nornetra.ejy.model.City;

import java.util.ArrayList;

public class SelectCityAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<City> mList;
	/**
	 * -1 means no row is highlighted; setList resets it to 0, so the first row of new data is
	 * highlighted.
	 */
	private int selectedPosition = -1;
	
	public SelectCityAdapter(Context context) {
		this.context = context;
	}

	public void setList(ArrayList<City> list) {
		// A null list is ignored, and the previous data stays.
		if (list != null) {
			mList = (ArrayList<City>) list.clone();
			selectedPosition = 0;
			notifyDataSetChanged();
		}
	}

	public void clearList() {
		if (mList != null) {
			mList.clear();
		}
		notifyDataSetChanged();
	}
	
	public void setSelectedPosition (int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public City getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		City item = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pomenu_item, null);
			// The holder tags itself onto the new view, so getTag below finds it for both fresh
			// and recycled rows.
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Both branches set the colour because a recycled row may still carry the old highlight.
		if (selectedPosition == position) {
			holder.text1.setBackgroundColor(context.getResources().getColor(R.color.lgray));
		} else {
			holder.text1.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		holder.text1.setText(item.cityName);
		return convertView;
	}

	class ViewHolder {
		TextView text1;

		public ViewHolder(View view) {
			text1 = (TextView) view.findViewById(R.id.tv_title);
			view.setTag(this);
		}
	}
}
