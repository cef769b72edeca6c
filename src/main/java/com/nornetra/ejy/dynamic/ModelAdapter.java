/*
 * Feeds a list of CarModel entries to a list view, showing each entry's car_model text in the
 * list_item_car_brand row with the row's group title hidden. setList swaps in a shallow clone of
 * the given list and refreshes, clearList empties the current list and refreshes, and getView
 * recycles rows through a ViewHolder stored as the view's tag.
 */
package com.nornetra.ejy.dynamic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.model.CarModel;

import java.util.ArrayList;

public class ModelAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<CarModel> mList;
	
	public ModelAdapter(Context context) {
		this.context = context;
	}
	
	public void setList(ArrayList<CarModel> strings){
		if (strings != null) {
			// The clone is a shallow copy, so later adds or removes on the caller's list do not
			// change the rows here.
			this.mList = (ArrayList<CarModel>) strings.clone();
			notifyDataSetChanged();
		}
	}
	
	public void clearList(){
		if (this.mList != null) {
			this.mList.clear();
		}
		// The refresh runs even when no list was ever set, which redraws zero rows.
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Before the first non-null setList the list is null, so the view shows no rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public CarModel getItem(int position) {
		// Only valid for positions below getCount, which also means the list is non-null.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CarModel bean = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_car_brand, null);
			// the holder attaches itself to the view as its tag
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.name.setText(bean.car_model);
		// The title is hidden on every bind, so a recycled row never shows it.
		holder.title.setVisibility(View.GONE);
		return convertView;
	}
	
	class ViewHolder {
		private TextView title;
		private TextView name;

		public ViewHolder(View v) {
			title = (TextView) v.findViewById(R.id.tv_group_title);
			name = (TextView) v.findViewById(R.id.tv_name);
			// Storing the holder as the tag is what lets getView fetch it back on a recycled row.
			v.setTag(this);
		}
	}

}
