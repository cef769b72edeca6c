package com.nornetra.ejy.poi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.model.PoiComment;

import java.util.ArrayList;

/**
 * 景点评论列表
 */
public class POICommentAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PoiComment> mList;

	public POICommentAdapter(Context context) {
		this.context = context;
	}

	public void setList(ArrayList<PoiComment> list) {
		if (list != null) {
			mList = (ArrayList<PoiComment>) list.clone();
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
	public PoiComment getItem(int position) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.poi_comment_adapter_item, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		PoiComment item = getItem(position);
		String name = item.createName == null ? "" : item.createName;
		// 手机号中间四位隐藏显示
		if (name.matches("^1[3|4|5|7|8][0-9]\\d{8}$")) {
			name = name.substring(0, 3) + "****" + name.substring(7);
		}
		holder.tvName.setText(name);
		holder.tvDate.setText(item.createDate);
		holder.tvContent.setText(item.content);
		float star = 0;
		try {
			star = Float.parseFloat(item.starLevel);
		} catch (Exception e) {
		}
		holder.rbStar.setRating(star);
		return convertView;
	}

	class ViewHolder {
		TextView tvName, tvDate, tvContent;
		RatingBar rbStar;

		public ViewHolder(View view) {
			tvName = (TextView) view.findViewById(R.id.tv_comment_name);
			tvDate = (TextView) view.findViewById(R.id.tv_comment_date);
			tvContent = (TextView) view.findViewById(R.id.tv_comment_content);
			rbStar = (RatingBar) view.findViewById(R.id.rb_comment_star);
			view.setTag(this);
		}
	}
}
