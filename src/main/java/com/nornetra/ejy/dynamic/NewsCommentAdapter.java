/*
 * List adapter for comments that keeps its own copy of the list it is given. It binds each row's
 * avatar, masked phone number, time and text through a view holder stored as the row's tag.
 * Although the class is generic, getView casts every item to Comment, so T must be Comment or a
 * subtype for this getView to work.
 */
package com.nornetra.ejy.dynamic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.model.Comment;
import com.nornetra.ejy.utils.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * 资讯评论列表；景点评论列表（POICommentAdapter）沿用它的列表，只换条目
 */
public class NewsCommentAdapter<T> extends BaseAdapter {
	protected Context context;
	private ArrayList<T> mList;

	public NewsCommentAdapter(Context context) {
		this.context = context;
	}

	public void setList(ArrayList<T> list) {
		if (list != null) {
			// This is a shallow copy, so later changes to the caller's list only appear after
			// setList is called again. A null list is ignored and the current rows stay.
			mList = (ArrayList<T>) list.clone();
			notifyDataSetChanged();
		}
	}

	public void clearList() {
		if (mList != null) {
			// Only the adapter's own copy is cleared; the list that was passed to setList is
			// untouched.
			mList.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		// There is no bounds or null check here, so positions must stay below getCount.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.news_comment_adapter_item, null);
			// The constructor attaches the holder to the view with setTag, which is why its result
			// is not kept here.
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		Comment item = (Comment) getItem(position);
		holder.tvPhone.setText(hidePhone(item.phone));
		holder.tvTime.setText(item.createdate);
		holder.tvText.setText(item.text);
		ImageLoaderUtils.getInstance().loadHeadImage(holder.imgHead, item.head);
		return convertView;
	}

	/**
	 * 手机号中间四位隐藏显示
	 */
	protected static String hidePhone(String phone) {
		phone = phone == null ? "" : phone;
		// Only an 11-digit number that starts with 1 followed by 3–9 is masked, keeping the first
		// 3 and last 4 digits. For example, "13812345678" becomes "138****5678". Any other string
		// is returned unchanged, including "" for null.
		if (phone.matches("^1[3-9][0-9]\\d{8}$")) {
			phone = phone.substring(0, 3) + "****" + phone.substring(7);
		}
		return phone;
	}

	class ViewHolder {
		ImageView imgHead;
		TextView tvPhone, tvTime, tvText;

		public ViewHolder(View view) {
			imgHead = (ImageView) view.findViewById(R.id.img_comment_head);
			tvPhone = (TextView) view.findViewById(R.id.tv_comment_phone);
			tvTime = (TextView) view.findViewById(R.id.tv_comment_time);
			tvText = (TextView) view.findViewById(R.id.tv_comment_text);
			view.setTag(this);
		}
	}
}
