/*
 * Feeds a list with GiftInfo rows showing each gift's image, name, source, found date and expiry
 * date. setList replaces the rows with a shallow copy of the given list and refreshes, and
 * clearList empties them. getView inflates a row or reuses a recycled one, and finds its views
 * through the GiftViewHolder stored as the view's tag.
 */
package com.nornetra.ejy.trace;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.model.GiftInfo;
import com.nornetra.ejy.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftListAdapter extends BaseAdapter {

	private Context mContext;
	private List<GiftInfo> mList;

	public GiftListAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setList(ArrayList<GiftInfo> list) {
		if (list != null) {
			// Cloning keeps later changes to the caller's list from altering the shown rows, but
			// the GiftInfo objects are shared. A null list is ignored, and the current rows stay.
			mList = (ArrayList<GiftInfo>) list.clone();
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
		// Reports zero rows until setList has been given a non-null list.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public GiftInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GiftInfo item = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.my_gift_list_item, null);
			// The holder attaches itself with setTag in its constructor, so the new object need
			// not be kept here.
			new GiftViewHolder(convertView);
		}

		GiftViewHolder holder = (GiftViewHolder) convertView.getTag();
		// An empty prize_img skips the image load for this row.
		if (!"".equals(item.prize_img))
			ImageLoaderUtils.getInstance().loadIconImage(holder.img,
					item.prize_img);

		holder.name.setText(item.prize_name);
		// during_type "0" shows the route name and "1" shows the passphrase in parentheses. Other
		// values leave the source text unchanged.
		if ("0".equals(item.during_type)) {
			holder.from.setText("线路：" + item.formatName);
		} else if ("1".equals(item.during_type)) {
			holder.from.setText("口令：（" + item.command + "）");
		}
		holder.finddate.setText("找到时间：" + item.createDate);
		holder.enddate.setText("过期时间：" + item.get_date);

		return convertView;
	}

	private class GiftViewHolder {
		TextView from;
		TextView name;
		TextView finddate;
		TextView enddate;
		ImageView img;

		public GiftViewHolder(View view) {
			img = (ImageView) view.findViewById(R.id.img);
			name = (TextView) view.findViewById(R.id.name);
			finddate = (TextView) view.findViewById(R.id.finddate);
			enddate = (TextView) view.findViewById(R.id.enddate);
			from = (TextView) view.findViewById(R.id.from);
			view.setTag(this);
		}
	}

}
