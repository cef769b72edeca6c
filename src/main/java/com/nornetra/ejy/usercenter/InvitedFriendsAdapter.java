/*
 * Backs a ListView of invited friends, where each row shows an avatar, a name and a registration
 * date taken from a Lower item; rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.nornetra.ejy.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.model.Lower;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.widget.RoundImageView;

import java.util.ArrayList;

/**
 * 我已经邀请的朋友 listview适配器
 */
public class InvitedFriendsAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<Lower> mList;

	public InvitedFriendsAdapter(Context context) {
		this.context = context;
	}

	public void setList(ArrayList<Lower> list) {

		if (list != null) {
			// Makes a shallow copy, so adding or removing items in the caller's list later does
			// not change the adapter; a null list is ignored and keeps the old rows without a
			// refresh.
			mList = (ArrayList<Lower>) list.clone();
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
		// Returns zero before any setList call, so getItem is not reached while mList is still
		// null.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Lower getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Lower item = getItem(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_invited_friends, null);
			// ViewHolder 构造时会把自己设为 convertView 的 tag
			new ViewHolder(convertView);

		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		// 加载头像
		if (item.headPortrait != null && !"".equals(item.headPortrait)) {
			ImageLoaderUtils.getInstance().loadHeadImage(holder.head,
					item.headPortrait);
		} else {
			holder.head.setImageResource(R.drawable.icon_user_head_bg);
		}
		// 名字
		holder.name.setText(item.name);
		holder.state.setText(item.registerDate);
		return convertView;
	}

	class ViewHolder {
		private RoundImageView head;
		private TextView name;
		private TextView state;

		public ViewHolder(View convertView) {
			head = (RoundImageView) convertView.findViewById(R.id.img_head);
			name = (TextView) convertView.findViewById(R.id.tv_name);
			state = (TextView) convertView.findViewById(R.id.tv_state);

			convertView.setTag(this);
		}

	}

}
