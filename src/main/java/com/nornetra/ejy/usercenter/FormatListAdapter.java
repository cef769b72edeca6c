/*
 * Adapts a list of InterestedFormat items to swipeable rows, each inflated from
 * list_item_tourism_line and bound through a ViewHolder kept as the row's tag. setList swaps in a
 * copy of the caller's list and refreshes, clearList empties that copy, and getView fills the
 * image, badge, price, route, dates, sales and up to three labels. Until setList gets a non-null
 * list the count stays 0, so getItem is not reached on a null list.
 */
package com.nornetra.ejy.usercenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.model.InterestedFormat;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.widget.BaseSwipListAdapter;

import java.util.ArrayList;

/**
 * 收藏的线路列表
 */
public class FormatListAdapter extends BaseSwipListAdapter {

	private Context context;
	private ArrayList<InterestedFormat> mList;

	public FormatListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * A null list is ignored and the current rows stay. Otherwise the adapter keeps a shallow
	 * copy, so later adds or removes on the caller's list change no rows until setList is called
	 * again.
	 */
	public void setList(ArrayList<InterestedFormat> list) {
		if (list != null) {
			mList = (ArrayList<InterestedFormat>) list.clone();
			notifyDataSetChanged();
		}
	}

	/**
	 * Clears only the adapter's own copy and leaves the list passed to setList untouched;
	 * notifyDataSetChanged runs even when nothing was ever set.
	 */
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
	public InterestedFormat getItem(int position) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_tourism_line, null);
			// The instance is not kept here because its constructor stores itself as the view's
			// tag, which the next line reads back for new and recycled rows alike.
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		InterestedFormat item = getItem(position);

		ImageLoaderUtils.getInstance().loadImage(holder.image, item.imgSmall);
		// A recycled row keeps the previous badge state, so both branches set visibility. A type
		// other than "1", "2" or "3" sets the text but leaves the background as it was.
		if (item.line_symbol != null && !"".equals(item.line_symbol)) {
			holder.discount.setText(item.line_symbol);
			if ("1".equals(item.line_symbol_type)) {
				holder.discount.setBackgroundResource(R.drawable.icon_drawable_bg_hot);
			} else if ("2".equals(item.line_symbol_type)) {
				holder.discount.setBackgroundResource(R.drawable.icon_drawable_bg_recommend);
			} else if ("3".equals(item.line_symbol_type)) {
				holder.discount.setBackgroundResource(R.drawable.icon_drawable_bg_discount);
			}
			holder.discount.setVisibility(View.VISIBLE);
		} else {
			holder.discount.setVisibility(View.GONE);
		}
		holder.price.setText(item.minMoney);
		holder.like.setText(item.interested_num);
		holder.name.setText(item.formatName);
		holder.place.setText(item.startPlace + "-" + item.endPlace);
		holder.time.setText("出发日期:" + item.startDate);
		// A null or empty totalDays gives blank text, so a recycled row does not show the previous
		// item's day count.
		holder.daycount.setText(item.totalDays != null && !"".equals(item.totalDays) ? "共:" + item.totalDays + "天" : "");
		holder.sales.setText("已售:" + item.volume_temp);

		// Labels arrive as one comma-separated string; null or empty gives no labels.
		String[] labels = item.label == null || "".equals(item.label) ? new String[0] : item.label.split("\\,");
		for (int i = 0; i < holder.labels.length; i++) {
			// Labels fill the three slots in order only when there are at most three. "a,b" shows
			// slots 0 and 1 and hides slot 2, while "a,b,c,d" hides all three.
			if (labels.length <= holder.labels.length && i < labels.length) {
				holder.labels[i].setText(labels[i]);
				holder.labels[i].setVisibility(View.VISIBLE);
			} else {
				holder.labels[i].setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById; labels holds the three
	 * label slots in display order.
	 */
	class ViewHolder {
		ImageView image;
		TextView discount, price, like, name, place, time, daycount, sales;
		TextView[] labels = new TextView[3];

		public ViewHolder(View view) {
			image = (ImageView) view.findViewById(R.id.img);
			discount = (TextView) view.findViewById(R.id.discount);
			price = (TextView) view.findViewById(R.id.tv_price);
			like = (TextView) view.findViewById(R.id.tv_like);
			name = (TextView) view.findViewById(R.id.tv_name);
			place = (TextView) view.findViewById(R.id.tv_place);
			time = (TextView) view.findViewById(R.id.tv_time);
			daycount = (TextView) view.findViewById(R.id.tv_daycount);
			sales = (TextView) view.findViewById(R.id.tv_sales);
			labels[0] = (TextView) view.findViewById(R.id.tv_lable1);
			labels[1] = (TextView) view.findViewById(R.id.tv_lable2);
			labels[2] = (TextView) view.findViewById(R.id.tv_lable3);
			view.setTag(this);
		}
	}
}
