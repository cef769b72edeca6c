/*
 * Binds ClubFormat rows to one of two row layouts chosen by creatorType, working from a private
 * copy of the list given to setList. Each row loads a thumbnail by adding a width-based suffix to
 * imgSmall, and if that fails it loads the URL cut before its last "!". A badge, the day count, up
 * to three tags and the sales figure are then filled from the item. ViewHolder looks up the child
 * views once per inflated row and stores itself as the row's tag, so recycled rows reuse it.
 */
package com.nornetra.ejy.line;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.model.ClubFormat;
import com.nornetra.ejy.utils.DensityUtils;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.widget.ShimmerTextView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * 旅游线路列表数据适配器
 */
public class TourismLineAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Null until the first setList call; getCount reports 0 in that state.
	 */
	private ArrayList<ClubFormat> mList;
	private String formatType;
	/**
	 * Appended to imgSmall in getView; onLoadingFailed removes it again by cutting at the last
	 * "!".
	 */
	private String screenWidth="";

	public TourismLineAdapter(Context context,String formatType) {
		super();
		this.context = context;
		this.formatType=formatType==null?"":formatType;
		//按屏幕宽度选择缩略图尺寸后缀
		if (DensityUtils.getScreenWidth(context)<=1080) {
			screenWidth="!500";
		}else {
			screenWidth="!600";
		}

	}
	
	public void setList(ArrayList<ClubFormat> list) {
		if (list!=null) {
			// The clone means later changes to the caller's list, such as formats.clear() on page
			// 1, don't affect the rows shown until setList is called again. It is shallow, so
			// ClubFormat objects are shared, and an edited like count appears after the next
			// setList.
			this.mList=(ArrayList<ClubFormat>) list.clone();
			notifyDataSetChanged();
		}
	}

	/**
	 * Empties only the adapter's copy; the caller's list is untouched.
	 */
	public void clearList() {

		if (mList!=null) {
			mList.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList==null? 0:mList.size();
	}

	@Override
	public ClubFormat getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two row layouts exist, chosen by creatorType.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 0 for creatorType "0" and 1 for anything else, including null. This matches the
		// layout getView inflates, so a recycled convertView always has the right layout for its
		// row.
		return "0".equals(getItem(position).creatorType) ? 0:1;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        final ClubFormat item=getItem(position);
		if (convertView==null) {
			if ("0".equals(item.creatorType)) {
				convertView=LayoutInflater.from(context).inflate(R.layout.list_item_formation_line, null);
			}else {
				convertView=LayoutInflater.from(context).inflate(R.layout.list_item_tourism_line, null);
			}
			// The constructor stores itself as the view's tag, so the object need not be kept
			// here.
			new ViewHolder(convertView);
		}
		ViewHolder holder=(ViewHolder) convertView.getTag();
		
		// An empty imgSmall shows the default cover instead.
		if (!"".equals(item.imgSmall)) {

			ImageLoaderUtils.getInstance().loadImageListener (holder.image, item.imgSmall+screenWidth, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View image, FailReason failReason) {
					//缩略图加载失败时改为加载原图
					try {
						// For example, ".../a.jpg!500" becomes ".../a.jpg". With no "!",
						// lastIndexOf returns -1 and substring throws; the exception is caught,
						// and the image stays as it was.
						String imgOrg=imageUri.substring(0, imageUri.lastIndexOf("!"));
						ImageLoaderUtils.getInstance().loadImage((ImageView) image, imgOrg);
					} catch (StringIndexOutOfBoundsException ex) {
					}

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		}else {
			holder.image.setImageResource(R.drawable.bg_formation_cover_main);
		}

		if (item.line_symbol!=null&&!"".equals(item.line_symbol)) {
			holder.discount.setText(item.line_symbol);
			
			int type=Integer.parseInt(item.line_symbol_type);

			// Types 1, 2 and 3 select the hot, recommend and discount backgrounds; any other value
			// keeps whatever background the recycled view already had.
			switch (type) {
			case 1:
				holder.discount.setBackgroundResource(R.drawable.icon_drawable_bg_hot);
				break;
			case 2:
				holder.discount.setBackgroundResource(R.drawable.icon_drawable_bg_recommend);
				break;
			case 3:
				holder.discount.setBackgroundResource(R.drawable.icon_drawable_bg_discount);
				break;
			}

			holder.discount.setVisibility(View.VISIBLE);

		}else {
			holder.discount.setVisibility(View.GONE);
		}
        holder.price.setText(item.minMoney);
        holder.like.setText(item.interested_num);
        holder. name.setText(item.formatName);
        holder.place.setText(item.startPlace+"-"+item.endPlace);
        holder.time.setText("出发日期:"+item.startDate);
        
        if (item.totalDays!=null&&!"".equals(item.totalDays)) {
			holder.daycount.setText("共:"+item.totalDays+"天");
		}else {
			holder.daycount.setText("");
		}
        
        if (item.label!=null&&!"".equals(item.label)) {
        	// Labels are comma-separated, and one to three parts fill that many tag views. More
        	// than three parts hides all tags, and split drops trailing empty parts, so "a,b,"
        	// yields two.
        	String[] labels=item.label.split("\\,");

        	switch (labels.length) {
			case 1:
				holder.lable1.setText(labels[0]);
				
				holder.lable1.setVisibility(View.VISIBLE);
				holder.lable2.setVisibility(View.GONE);
				holder.lable3.setVisibility(View.GONE);
				
				break;
			case 2:
				holder.lable1.setText(labels[0]);
				holder.lable2.setText(labels[1]);
				
				holder.lable1.setVisibility(View.VISIBLE);
				holder.lable2.setVisibility(View.VISIBLE);
				holder.lable3.setVisibility(View.GONE);
				break;
			case 3:
				holder.lable1.setText(labels[0]);
				holder.lable2.setText(labels[1]);
				holder.lable3.setText(labels[2]);

				holder.lable1.setVisibility(View.VISIBLE);
				holder.lable2.setVisibility(View.VISIBLE);
				holder.lable3.setVisibility(View.VISIBLE);
				break;
				
			default:

				holder.lable1.setVisibility(View.GONE);
				holder.lable2.setVisibility(View.GONE);
				holder.lable3.setVisibility(View.GONE);
				break;
			}

		}else {

			holder.lable1.setVisibility(View.GONE);
			holder.lable2.setVisibility(View.GONE);
			holder.lable3.setVisibility(View.GONE);
		}

		holder.sales.setText("已售:"+item.volume_temp);

		return convertView;
	}

	/**
	 * Caches one row's child views; some fields are private, but the enclosing adapter can still
	 * read them through holder.
	 */
	public class ViewHolder{
		
		private ImageView image;
		public TextView like;
		private ShimmerTextView discount;
		public TextView price;
		public TextView name;
		public TextView place;
		public TextView time;
		public TextView daycount;
		private TextView lable1;
		private TextView lable2;
		private TextView lable3;
		private TextView sales;
		
		public ViewHolder(View convertView) {
			
			image = (ImageView) convertView.findViewById(R.id.img);
			discount = (ShimmerTextView) convertView.findViewById(R.id.discount);
			
			price = (TextView) convertView.findViewById(R.id.tv_price);
			like = (TextView) convertView.findViewById(R.id.tv_like);
			name = (TextView) convertView.findViewById(R.id.tv_name);
			place = (TextView) convertView.findViewById(R.id.tv_place);
			time = (TextView) convertView.findViewById(R.id.tv_time);
			daycount = (TextView) convertView.findViewById(R.id.tv_daycount);
			lable1 = (TextView) convertView.findViewById(R.id.tv_lable1);
			lable2 = (TextView) convertView.findViewById(R.id.tv_lable2);
			lable3 = (TextView) convertView.findViewById(R.id.tv_lable3);

			sales = (TextView) convertView.findViewById(R.id.tv_sales);

			convertView.setTag(this);
		}
		
		
	}
	

}
