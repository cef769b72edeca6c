/*
 * Binds SearchPOI items into rows that show a category title, a name, a start place and a
 * thumbnail. The numeric type_id picks both the category label and the icon from two parallel
 * arrays. Consecutive items of the same type share one visible title, because each row hides its
 * title and spacer when its type_id equals that of the previous item.
 */
package com.nornetra.ejy.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.model.SearchPOI;
import com.nornetra.ejy.utils.ImageLoaderUtils;

import java.util.ArrayList;

public class SearchPOIAdapter extends BaseAdapter {

	private String[] poiName = { "其他", "景点", "农家乐", "房车", "游艇", 
			"酒店", "救援点", "自定义", "美食", "ATM",
			"医院", "洗手间", "房车营地", "检测线", "驾校",
			"渔具店", "自驾游基地", "加油站", "交通站点", "维养联网",
			"维养洗车", "技师解答", "集合点" };
	/**
	 * Same order and length as poiName, 23 entries, so one index picks both; several types use the
	 * launcher icon.
	 */
	private int[] drawResId = { R.drawable.ic_launcher,
			R.drawable.ic_poi_drawable_1,
			R.drawable.ic_poi_drawable_2, R.drawable.ic_launcher, R.drawable.ic_poi_drawable_4,
			R.drawable.ic_poi_drawable_5, R.drawable.ic_poi_drawable_6,
			R.drawable.ic_launcher, R.drawable.ic_poi_drawable_8, R.drawable.ic_poi_drawable_9,
			R.drawable.ic_poi_drawable_10, R.drawable.ic_poi_drawable_11, R.drawable.ic_poi_drawable_12,
			R.drawable.ic_poi_drawable_13, R.drawable.ic_poi_drawable_14, R.drawable.ic_poi_drawable_15,
			R.drawable.ic_poi_drawable_16, R.drawable.ic_poi_drawable_17, R.drawable.ic_poi_drawable_18,
			R.drawable.ic_poi_drawable_19, R.drawable.ic_poi_drawable_20, R.drawable.ic_poi_drawable_21,
			R.drawable.ic_launcher };

	private ArrayList<SearchPOI> mList;
	private Context context;

	public SearchPOIAdapter(Context context) {
		this.context = context;
	}

	public void setList(ArrayList<SearchPOI> list) {
		if (list != null) {
			// A shallow copy, so later changes to the caller's list don't reach the rows until
			// setList is called again; a null list keeps the current data.
			mList = (ArrayList<SearchPOI>) list.clone();
			notifyDataSetChanged();
		}
	}

	public void clearList() {
		if (mList != null)
			mList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public SearchPOI getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchPOI item = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_poi_search, null);
			holder = new ViewHolder(convertView);
		} else
			holder = (ViewHolder) convertView.getTag();

		int type_id = Integer.parseInt(item.type_id);
		// Types above the last index fall back to 0. Example: type_id "30" shows the first label
		// and the launcher icon.
		type_id = type_id > drawResId.length - 1 ? 0 : type_id;
		holder.title.setText(poiName[type_id]);
		holder.poiName.setText(item.formatname);
		holder.poiAddress.setText(item.startplace);
		// Passes the type's icon resource to the loader alongside imgsmall.
		ImageLoaderUtils.getInstance().loadResImage(holder.thumbnail, item.imgsmall, drawResId[type_id]);

		// 与上一项类型相同时隐藏分类标题
		if (position > 0) {
			SearchPOI lastPOI = getItem(position - 1);
			// Compares the raw strings, so "1" and "01" count as different types. Example: types
			// 1, 1, 2 show titles on the first and third rows only.
			if (item.type_id.equals(lastPOI.type_id)) {
				holder.title.setVisibility(View.GONE);
				holder.spacing.setVisibility(View.GONE);
			} else {
				holder.title.setVisibility(View.VISIBLE);
				holder.spacing.setVisibility(View.VISIBLE);
			}
		} else {
			holder.title.setVisibility(View.VISIBLE);
			holder.spacing.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView title;
		private View spacing;
		private TextView poiName;
		private TextView poiAddress;
		private ImageView thumbnail;

		public ViewHolder(View convertView) {
			title = (TextView) convertView.findViewById(R.id.tv_title);
			spacing = convertView.findViewById(R.id.bg_spacing);
			poiName = (TextView) convertView.findViewById(R.id.tv_poi_name);
			poiAddress = (TextView) convertView.findViewById(R.id.tv_poi_address);
			thumbnail = (ImageView) convertView.findViewById(R.id.img_poi);
			// The holder tags its own row, so a recycled convertView hands it back in getView.
			convertView.setTag(this);
		}
	}
}
