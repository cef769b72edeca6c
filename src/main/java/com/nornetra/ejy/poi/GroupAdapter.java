/*
 * Backs a list of map search results, showing each OverLayInfo's name and address in a recycled
 * row. The list passed to the constructor is kept by reference, not copied, so the caller's later
 * edits show once notifyDataSetChanged is called.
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
import com.nornetra.ejy.model.OverLayInfo;

import java.util.List;

/**
 * 地图搜索结果列表：名称与地址
 */
public class GroupAdapter extends BaseAdapter {
	private Context context;
	private List<OverLayInfo> mList;

	public GroupAdapter(Context context, List<OverLayInfo> list) {
		this.context = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows nothing instead of failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public OverLayInfo getItem(int position) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.group_adapter_item, null);
			// The holder stores itself as the view's tag in its constructor, so the new object
			// need not be kept; getTag below reads it back.
			new ViewHolder(convertView);
		}
		// Rows from convertView always carry a holder, because every inflated row went through the
		// branch above.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		OverLayInfo item = getItem(position);
		holder.tvName.setText(item.name);
		holder.tvAddress.setText(item.address);
		return convertView;
	}

	class ViewHolder {
		TextView tvName, tvAddress;

		public ViewHolder(View view) {
			tvName = (TextView) view.findViewById(R.id.tv_group_name);
			tvAddress = (TextView) view.findViewById(R.id.tv_group_address);
			view.setTag(this);
		}
	}
}
