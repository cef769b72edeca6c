/*
 * Shows a list of DataTypeList entries as single-line rows from pomenu_item, each displaying the
 * entry's name. The adapter holds the very list it was built with, so changes the owner makes to
 * that list appear after notifyDataSetChanged. A null list yields no rows.
 */
package com.nornetra.ejy.usercenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.model.DataTypeList;

import java.util.List;

/**
 * 预约类型弹出列表
 */
public class ServiceAdapter extends BaseAdapter {
	private Context context;
	private List<DataTypeList> mList;

	public ServiceAdapter(Context context, List<DataTypeList> list) {
		this.context = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public DataTypeList getItem(int position) {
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
			// Recycled rows are reused as they are, and the title is set on every call so a reused
			// row never keeps the previous entry's name.
			convertView = LayoutInflater.from(context).inflate(R.layout.pomenu_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_title)).setText(getItem(position).name);
		return convertView;
	}
}
