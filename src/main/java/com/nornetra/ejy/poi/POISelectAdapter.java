/*
 * Binds a list of POI records to list rows that show a name, an address and a thumbnail. The
 * fallback drawable is picked once, in the constructor, from the numeric type value. setList keeps
 * its own shallow copy of the caller's list, so later edits to that list show only after the next
 * setList. getView reuses recycled rows through a ViewHolder stored as the row's tag.
 */
package com.nornetra.ejy.poi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.home.location.model.GetPoiInfoList.POIInfo;
import com.nornetra.ejy.utils.ImageLoaderUtils;

import java.util.ArrayList;

public class POISelectAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<POIInfo> mList;
	private int resId;
	/**
	 * Indexed by the parsed type value. The array holds 23 entries, and several slots use the
	 * launcher icon.
	 */
	private int[] drawResId = {R.drawable.ic_launcher, R.drawable.ic_poi_drawable_1, R.drawable.ic_poi_drawable_2, R.drawable.ic_launcher, R.drawable.ic_poi_drawable_4, R.drawable.ic_poi_drawable_5, R.drawable.ic_poi_drawable_6,
			R.drawable.ic_launcher, R.drawable.ic_poi_drawable_8, R.drawable.ic_poi_drawable_9, R.drawable.ic_poi_drawable_10, R.drawable.ic_poi_drawable_11, R.drawable.ic_poi_drawable_12, R.drawable.ic_poi_drawable_13, R.drawable.ic_poi_drawable_14,
			R.drawable.ic_poi_drawable_15, R.drawable.ic_poi_drawable_16, R.drawable.ic_poi_drawable_17, R.drawable.ic_poi_drawable_18, R.drawable.ic_poi_drawable_19, R.drawable.ic_poi_drawable_20, R.drawable.ic_poi_drawable_21, 
			R.drawable.ic_launcher};
	
	public POISelectAdapter(Context context, String typeValue) {
		this.context = context;
		// parseInt throws NumberFormatException on a non-numeric type value. A value above the
		// last index (22) falls back to 0, so "30" uses the first entry.
		resId = Integer.parseInt(typeValue);
		if(resId > (drawResId.length - 1))resId = 0;
	}

	public void setList(ArrayList<POIInfo> list) {
		if(list != null){
			// A null list is ignored, and the previous rows stay on screen.
			mList = (ArrayList<POIInfo>) list.clone();
			notifyDataSetChanged();
		}
	}
	public void clearList() {
		if(mList != null){
			mList.clear();
		}
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// Before the first setList, mList is null, so the list shows zero rows instead of failing.
		return mList == null ? 0: mList.size();
	}

	@Override
	public POIInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		POIInfo item = getItem(position);
		
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_poi_select, null);
			// The ViewHolder constructor stores itself with setTag, which is why the new object is
			// not assigned here.
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder)convertView.getTag();
		
		holder.poiName.setText(item.poiName);
		holder.poiAddress.setText(item.poiAddress);
		// Passes the type's drawable from drawResId alongside the item's thumbnail value.
		ImageLoaderUtils.getInstance().loadResImage(holder.thumbnail, item.thumbnail, drawResId[resId]);
		
		return convertView;
	}
	class ViewHolder{
		private TextView poiName, poiAddress;
		private ImageView thumbnail;
		private RadioButton rbSelect;
		
		public ViewHolder(View convertView) {
			poiName = (TextView) convertView.findViewById(R.id.tv_poi_name);
			poiAddress = (TextView) convertView.findViewById(R.id.tv_poi_address);
			thumbnail = (ImageView) convertView.findViewById(R.id.img_poi);
			rbSelect = (RadioButton) convertView.findViewById(R.id.rb_select);
			convertView.setTag(this);
		}
	}
}
