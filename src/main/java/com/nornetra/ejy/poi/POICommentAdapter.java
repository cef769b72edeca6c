/*
 * Binds scenic-spot comments into list rows through a view holder, reusing the list handling of
 * NewsCommentAdapter (context, getItem and hidePhone come from it). Each row shows the commenter's
 * name passed through hidePhone, the date, the text and a star rating parsed from a string.
 */
package com.nornetra.ejy.poi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.dynamic.NewsCommentAdapter;
import com.nornetra.ejy.model.PoiComment;

/**
 * 景点评论列表
 */
public class POICommentAdapter extends NewsCommentAdapter<PoiComment> {

	public POICommentAdapter(Context context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.poi_comment_adapter_item, null);
			// The holder stores itself as the row's tag, which getTag reads below.
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		PoiComment item = getItem(position);
		holder.tvName.setText(hidePhone(item.createName));
		holder.tvDate.setText(item.createDate);
		holder.tvContent.setText(item.content);
		// The rating defaults to 0: a null or non-numeric starLevel makes parseFloat throw, and
		// the catch leaves 0. For example, "4.5" gives 4.5 stars and "abc" gives 0.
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
