/*
 * Fills a grid of hot cities from a copied list. Tapping a name returns that name to the calling
 * screen and closes the hosting Activity; when the context is not an Activity, the tap does
 * nothing.
 */
package com.nornetra.ejy.poi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.model.City;

import java.util.ArrayList;

/**
 * 热门城市网格，点击城市即返回所选城市（结果码1018，"city"）
 */
public class HotCityAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<City> mList;

	public HotCityAdapter(Context context) {
		this.context = context;
	}

	public void setList(ArrayList<City> list) {
		if (list != null) {
			// A shallow copy, so that later changes to the caller's list do not reach the grid
			// until setList is called again; null is ignored and the previous contents stay.
			mList = (ArrayList<City>) list.clone();
			notifyDataSetChanged();
		}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hot_city_adapter_item, null);
		}
		final String cityName = getItem(position).cityName;
		TextView tvCity = (TextView) convertView.findViewById(R.id.tv_hot_city);
		tvCity.setText(cityName);
		// The listener is set again on each bind and captures this position's cityName, so a
		// recycled cell never reports the city it showed before.
		tvCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof Activity) {
					Intent data = new Intent();
					// The result uses code 1018 instead of RESULT_OK and carries the name under
					// "city".
					data.putExtra("city", cityName);
					((Activity) context).setResult(1018, data);
					((Activity) context).finish();
				}
			}
		});
		return convertView;
	}
}
