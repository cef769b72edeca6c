/*
 * Binds a list of Product entries to read-only cart rows showing name, image, attribute text,
 * price and quantity, with no selection or swipe handling. setList swaps in a shallow copy of the
 * given list and refreshes, clearList empties it, and getView recycles row views through a
 * ViewHolder kept in each view's tag.
 */
package com.nornetra.ejy.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.data.Product;
import com.nornetra.ejy.utils.ImageLoaderUtils;

import java.util.ArrayList;

public class ShopCartAdapter extends BaseAdapter {

	private ArrayList<Product> mList;
	private Context context;
	
	public ShopCartAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * A null list is ignored and the current rows stay; because this is a copy, later edits to the
	 * caller's list do not show until setList is called again.
	 */
	public void setList(ArrayList<Product> list) {
		if (list != null) {
			mList = (ArrayList<Product>)list.clone();
			notifyDataSetChanged();
		}
	}
	
	public void clearList(){
		if(mList != null){
			mList.clear();
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Product getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Product item = getItem(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_cart_shops, null);
			new ViewHolder(convertView);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.tvName.setText(item.productName);
		ImageLoaderUtils.getInstance().loadShopImage(holder.imgShop, item.smallImg);
		if (!"".equals(item.attributeOptionsDesc)) {
			String[] str = item.attributeOptionsDesc.split("\\,");
			// A missing second part, or a second part of ----, is shown as colour only: red,----
			// gives the colour label with red and just the closing bracket.
			if(str.length < 2 || "----".equals(str[1])){//只有颜色分类没有尺码
				holder.tvType1.setText("（颜色分类:" + str[0]);
				holder.tvType2.setText("）");
			}else{
				holder.tvType1.setText("（颜色分类:" + str[0]);
				holder.tvType2.setText("尺码:" + str[1] + "）");
			}
			
		}else {
			holder.tvType1.setText("");
			holder.tvType2.setText("");
		}
		holder.price.setText(context.getString(R.string.tv_shop_price, item.price));
		holder.count.setText(context.getString(R.string.shop_count, item.shopCount));

		return convertView;
	}

	class ViewHolder {
		private ImageView imgShop;
		private TextView tvName;
		private TextView tvType1;
		private TextView tvType2;
		private TextView price;
		private TextView count;

		public ViewHolder(View convertView) {
			imgShop = (ImageView) convertView.findViewById(R.id.img_shop);
			tvName = (TextView) convertView.findViewById(R.id.tv_shop_name);
			tvType1 = (TextView) convertView.findViewById(R.id.tv_shop_type1);
			tvType2 = (TextView) convertView.findViewById(R.id.tv_shop_type2);
			price = (TextView) convertView.findViewById(R.id.tv_price);
			count = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(this);
		}

	}

}
