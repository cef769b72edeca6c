/*
 * List adapter for cities that shows each city's name and area. It puts a letter header above the
 * first of each run of consecutive cities whose pinyin starts with the same letter. The header
 * letter comes from PinyinUtils applied to the city name.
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
import com.nornetra.ejy.utils.PinyinUtils;

import java.util.ArrayList;

public class AreaCityAdapter extends BaseAdapter {

	private ArrayList<City> mList;
	private Context context;

	public AreaCityAdapter(Context context) {
		this.context = context;
	}

	public void setList(ArrayList<City> list) {
		if (list != null) {
			// ArrayList.clone is a shallow copy, so later changes to the caller's list do not
			// change the rows, but the City objects are still shared. A null argument is ignored
			// and the current data is kept.
			this.mList = (ArrayList<City>) list.clone();
			this.notifyDataSetChanged();
		}
	}

	public void clearList() {
		if (mList != null) {
			mList.clear();
		}
		this.notifyDataSetChanged();
	}

	public int getCount() {
		// Before setList has been called, mList is null and the list shows no rows.
		return mList == null ? 0 : mList.size();
	}

	public City getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		City city = mList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_city, null);
			// The ViewHolder constructor stores itself as the view's tag, and getTag reads it back
			// below.
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// For example, a city whose pinyin starts with "b" gets the header "B".
		String currFisrtSpell = PinyinUtils.cn2py(city.cityName).substring(0,
				1);
		holder.title.setText(currFisrtSpell.toUpperCase());
		holder.name.setText(city.cityName);
		holder.area.setText(city.areaName);
		// Take initials B, B, C at positions 0 to 2: headers show at 0 and 2 only. Visibility is
		// set on both branches because a recycled view may still carry the previous row's state.
		if (position > 0) {
			City lastCity = mList.get(position - 1);
			if (currFisrtSpell.equals(PinyinUtils.cn2py(lastCity.cityName).substring(0,
					1))) {
				holder.title.setVisibility(View.GONE);
			}else{
				holder.title.setVisibility(View.VISIBLE);
			}
		}else{
			holder.title.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView title;
		private TextView name;
		private TextView area;

		public ViewHolder(View convertView) {
			title = (TextView) convertView.findViewById(R.id.tv_group_title);
			name = (TextView) convertView.findViewById(R.id.tv_name);
			area = (TextView) convertView.findViewById(R.id.tv_area);
			convertView.setTag(this);
		}
	}

}
