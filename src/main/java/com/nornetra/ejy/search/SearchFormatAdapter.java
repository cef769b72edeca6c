/*
 * List adapter for SearchData rows: each row shows a small image, name, upper limit, start and end
 * places, start and end dates, and a price block whose content depends on the child and adult
 * price strings. setList keeps a shallow copy of the given list and ignores null.
 */
package com.nornetra.ejy.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.model.SearchData;
import com.nornetra.ejy.utils.ImageLoaderUtils;

import java.util.ArrayList;

public class SearchFormatAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SearchData> mList;

	public SearchFormatAdapter(Context context) {
		this.context = context;
	}

	public void setList(ArrayList<SearchData> list) {
		if (list != null) {
			mList = (ArrayList<SearchData>) list.clone();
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
	public SearchData getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchData item = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_search_line, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		ImageLoaderUtils.getInstance().loadImage(holder.imgPic, item.imgsmall);
		holder.tvName.setText(item.formatname);
		holder.tvNumber.setText(item.upperlimit);
		holder.tv_start_place.setText(item.startplace);
		holder.tv_end_place.setText(item.endplace);
		holder.tv_start_date.setText(item.startdate);
		holder.tv_end_date.setText(item.enddate);
		// A child price counts as present unless it is empty or "0"; childprice "50" with
		// adultprice "120" shows "￥50/儿童" and "￥120/成人".
		if(!"".equals(item.childprice) && !"0".equals(item.childprice)){
			holder.tv_child_price.setText("￥" + item.childprice+ "/儿童");
			holder.tv_adult_price.setText("￥" + item.adultprice+ "/成人");
			holder.layout_price.setVisibility(View.VISIBLE);
		}else{
			// Without a child price the child label reads 暂无儿童价, and an adult price of "0" then
			// hides the whole price block, so a "0"/"0" item shows no prices.
			holder.tv_child_price.setText("暂无儿童价");
			if("0".equals(item.adultprice)){
				// Every branch sets the block's visibility because rows are recycled and would
				// otherwise keep the previous item's state.
				holder.layout_price.setVisibility(View.GONE);
			}else{
				holder.tv_adult_price.setText("￥" + item.adultprice+ "/成人");
				holder.layout_price.setVisibility(View.VISIBLE);
			}
		}
		// Hidden on every bind, so neither a fresh nor a recycled row shows the edit button.
		holder.btnEdit.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Looks up each child view once and tags itself on the row, so getView reads it back with
	 * getTag.
	 */
	static class ViewHolder {
		ImageView imgPic;
		TextView btnEdit;
		TextView tvName;
		TextView tvNumber;
		TextView tv_start_place;
		TextView tv_end_place;
		TextView tv_start_date;
		TextView tv_end_date;
		LinearLayout layout_price;
		TextView tv_child_price;
		TextView tv_adult_price;
		public ViewHolder(View view) {
			imgPic = (ImageView) view.findViewById(R.id.img_pic);
			btnEdit = (TextView) view.findViewById(R.id.btn_edit);
			tvName = (TextView) view.findViewById(R.id.tv_name);
			tvNumber = (TextView) view.findViewById(R.id.tv_number);
			tv_start_place = (TextView) view.findViewById(R.id.tv_start_place);
			tv_end_place = (TextView) view.findViewById(R.id.tv_end_place);
			tv_start_date = (TextView) view.findViewById(R.id.tv_start_date);
			tv_end_date = (TextView) view.findViewById(R.id.tv_end_date);
			layout_price = (LinearLayout) view.findViewById(R.id.layout_price);
			tv_child_price = (TextView) view.findViewById(R.id.tv_child_price);
			tv_adult_price = (TextView) view.findViewById(R.id.tv_adult_price);
			view.setTag(this);
		}
	}
}
