/*
 * Feeds a ListView of car brands. Each row shows the brand name under a one-letter heading taken
 * from the first character of its car_brand_py field. Callers fill the rows through setList or
 * empty them with clearList. getView shows or hides each heading by comparing that letter with the
 * previous row's letter.
 */
package com.nornetra.ejy.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.model.CarBrand;

import java.util.ArrayList;

public class BrandAdapter extends BaseAdapter {

	private ArrayList<CarBrand> mList;
	private Context context;

	public BrandAdapter(Context context) {
		this.context = context;
	}

	/**
	 * A null list is ignored and the current rows stay. Otherwise a shallow copy is kept, so later
	 * changes to the caller's list do not alter the rows until setList runs again.
	 */
	public void setList(ArrayList<CarBrand> list) {
		if (list != null) {
			mList = (ArrayList<CarBrand>) list.clone();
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
	public CarBrand getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CarBrand item = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_car_brand, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		String currFisrtSpell = item.car_brand_py.substring(0, 1);
		holder.title.setText(currFisrtSpell.toUpperCase());
		holder.name.setText(item.car_brand);
		// Headings group only neighbouring rows. With "aodi" followed by "aston", both letters are
		// "a", so the second row's heading is hidden. Row 0 always shows its heading.
		if (position > 0) {
			CarBrand lastBrand = getItem(position - 1);
			if (currFisrtSpell.equals(lastBrand.car_brand_py.substring(0, 1))) {
				holder.title.setVisibility(View.GONE);
			} else {
				holder.title.setVisibility(View.VISIBLE);
			}
		} else {
			holder.title.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView title;
		private TextView name;

		public ViewHolder(View convertView) {
			title = (TextView) convertView.findViewById(R.id.tv_group_title);
			name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(this);
		}
	}

}
