/*
 * Win-record list that reuses PrizeGridAdapter's list handling and replaces only getView. Each row
 * shows the winner's nickname, "获得 " plus the prize name, the date and the prize image, through a
 * view holder.
 */
package com.nornetra.ejy.trace;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.model.GetPrizeListForDuring;
import com.nornetra.ejy.utils.ImageLoaderUtils;

/**
 * 中奖记录列表
 */
public class RecordWinAdapter extends PrizeGridAdapter<GetPrizeListForDuring.PrizeForDuring> {

	public RecordWinAdapter(Context context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.record_win_adapter_item, null);
			// The holder stores itself as the row's tag, which getTag reads below.
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Typed through the superclass's T, so no cast is needed.
		GetPrizeListForDuring.PrizeForDuring item = getItem(position);
		holder.tvName.setText(item.nickName);
		// For example, prize_name "T恤" shows as "获得 T恤".
		holder.tvPrize.setText("获得 " + item.prize_name);
		holder.tvDate.setText(item.createdate);
		ImageLoaderUtils.getInstance().loadShopImage(holder.imgPrize, item.prize_img);
		return convertView;
	}

	class ViewHolder {
		ImageView imgPrize;
		TextView tvName, tvPrize, tvDate;

		public ViewHolder(View view) {
			imgPrize = (ImageView) view.findViewById(R.id.img_record_prize);
			tvName = (TextView) view.findViewById(R.id.tv_record_name);
			tvPrize = (TextView) view.findViewById(R.id.tv_record_prize);
			tvDate = (TextView) view.findViewById(R.id.tv_record_date);
			view.setTag(this);
		}
	}
}
