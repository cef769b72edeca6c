/*
 * Adapts a list of POIInfo records to list rows, inflating one of two row layouts per item
 * depending on whether its isDetail flag is "1", and filling each row with the item's name,
 * address, price, sales, distance and rating. The caller supplies rows through setList, which
 * keeps a shallow copy, so later changes to the caller's list reach the view only when setList is
 * called again. The POIType given at construction picks, by its numeric typeValue, the drawable
 * handed to the image loader along with each item's thumbnail.
 */
package com.nornetra.ejy.poi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.data.POIType;
import com.nornetra.ejy.home.location.model.GetPoiInfoList.POIInfo;
import com.nornetra.ejy.utils.HttpUtils;
import com.nornetra.ejy.utils.ImageLoaderUtils;

import java.util.ArrayList;

public class POIAdapter extends BaseAdapter {
	private ArrayList<POIInfo> mList;
	private Context context;
	private POIType poiType;
	/**
	 * Icons indexed by the numeric typeValue of the POIType, 23 entries (indexes 0 to 22); getView
	 * maps any index past the end to slot 0.
	 */
	private int[] drawResId = { R.drawable.ic_launcher,
			R.drawable.ic_poi_drawable_1, R.drawable.ic_poi_drawable_2,
			R.drawable.ic_launcher,R.drawable.ic_poi_drawable_4,
			R.drawable.ic_poi_drawable_5,R.drawable.ic_poi_drawable_6,
			R.drawable.ic_launcher, R.drawable.ic_poi_drawable_8,
			R.drawable.ic_poi_drawable_9, R.drawable.ic_poi_drawable_10,
			R.drawable.ic_poi_drawable_11,R.drawable.ic_poi_drawable_12,
			R.drawable.ic_poi_drawable_13, R.drawable.ic_poi_drawable_14,
			R.drawable.ic_poi_drawable_15,R.drawable.ic_poi_drawable_16,
			R.drawable.ic_poi_drawable_17, R.drawable.ic_poi_drawable_18,
			R.drawable.ic_poi_drawable_19,R.drawable.ic_poi_drawable_20,
			R.drawable.ic_poi_drawable_21,R.drawable.ic_launcher};

	public POIAdapter(Context context,POIType poiType) {
		this.context = context;
		this.poiType = poiType;
	}

	/**
	 * A null list is ignored and leaves the current rows as they are; the clone lets the caller
	 * keep changing its own list without the adapter seeing it.
	 */
	public void setList(ArrayList<POIInfo> list) {
		if (list != null) {
			mList = (ArrayList<POIInfo>) list.clone();
			notifyDataSetChanged();
		}
	}

	/**
	 * notifyDataSetChanged runs even when no list was ever set, so the view always refreshes to
	 * zero rows.
	 */
	public void clearList() {
		if (mList != null) {
			mList.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Before the first setList the list is null, which reports as no rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public POIInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is used for detail items and type 1 for all others. Both values must stay below
		// getViewTypeCount so that ListView only hands a recycled row to an item with the same
		// layout.
		return "1".equals(getItem(position).isDetail) ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		POIInfo item = getItem(position);
		// A recycled convertView already has this item's layout because getItemViewType keeps the
		// two layouts apart, so only new rows need inflating.
		if (convertView == null) {
			if ("1".equals(item.isDetail)) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.listview_poi, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.listview_poi_other, null);
			}
			// The holder stores itself as the view's tag in its constructor, so the instance is
			// read back with getTag below.
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Example: typeValue "5" gives drawResId[5], while "30" is past the last index 22 and uses
		// index 0.
		int resId = Integer.parseInt(poiType.typeValue);
		if(resId>drawResId.length-1){
			resId = 0;
		}
		ImageLoaderUtils.getInstance().loadResImage(holder.thumbnail,
				item.thumbnail, drawResId[resId]);
		holder.poiName.setText(item.poiName);
		holder.poiAddress.setText(item.poiAddress);
		short isPay = item.isPay;
		// When isPay is 0, the price shows as given, or the fixed free label when it is empty. The
		// scope and original-price views are made INVISIBLE, so they keep their space in the row.
		if(isPay==0){
			if (item.poiPrice == null || "".equals(item.poiPrice)) {
				holder.poiPrice.setText("免费");
			} else {
				holder.poiPrice.setText(item.poiPrice);
			}
			holder.poiScope.setVisibility(View.INVISIBLE);
			holder.oldPrice.setVisibility(View.INVISIBLE);
		}else{
			if (item.poiPrice == null || "".equals(item.poiPrice)) {
				holder.poiPrice.setText("店内咨询");
			} else {
				// Only all-digit prices get the yuan sign: "88" shows as "￥88", while "88-120"
				// shows unchanged. The pattern also matches an empty string, but that case is
				// handled above.
				if(item.poiPrice.matches("^[0-9]*$")){
					holder.poiPrice.setText("￥"+item.poiPrice);
				}else{
					holder.poiPrice.setText(item.poiPrice);
				}
			}
			holder.poiScope.setVisibility(View.VISIBLE);
			holder.oldPrice.setVisibility(View.VISIBLE);
		}
		String salesVolume = item.salesVolume;
		if("".equals(salesVolume)){
			holder.salesVolume.setText("0");
		}else{
			holder.salesVolume.setText(salesVolume);
		}
		holder.distance.setText(HttpUtils.getDistance(item.distance));
		String rate = item.rate;
		// An empty rate gives no stars; otherwise the text is read as a whole number, e.g. "4"
		// gives four stars.
		if("".equals(rate)){
			holder.poiRate.setRating(0);
		}else{
			int starNum = Integer.parseInt(item.rate);
			holder.poiRate.setRating(starNum);
		}
		return convertView;
	}

	/**
	 * Looks up each row view once per inflated row. Both row layouts must contain every id used
	 * here, since getView fills all of these views for either type.
	 */
	class ViewHolder {
		private ImageView thumbnail;// 默认图标
		private TextView poiName;// 景点名称
		private TextView poiAddress;// 景点地址
		private TextView poiPrice;// 景点价格
		private TextView salesVolume;// 销售量
		private TextView distance;// 景点距离
		private TextView poiScope;// 景点价格范围
		private TextView oldPrice;// 原价
		private RatingBar poiRate;// 景点评分

		public ViewHolder(View convertView) {
			thumbnail = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
			poiName = (TextView) convertView.findViewById(R.id.tv_poiName);
			poiAddress = (TextView) convertView
					.findViewById(R.id.tv_poiAddress);
			poiPrice = (TextView) convertView.findViewById(R.id.tv_poiPrice);
			salesVolume = (TextView) convertView
					.findViewById(R.id.tv_salesVolume);
			distance = (TextView) convertView.findViewById(R.id.tv_poiDistance);
			poiScope = (TextView) convertView.findViewById(R.id.tv_poiScope);
			oldPrice = (TextView) convertView.findViewById(R.id.tv_old_price);
			poiRate = (RatingBar) convertView
					.findViewById(R.id.ratingBar_poi_rate);
			convertView.setTag(this);
		}
	}
}
