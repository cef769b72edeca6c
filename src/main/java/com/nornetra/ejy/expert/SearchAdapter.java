/*
 * Lists ExpertSearchItem entries, showing each item's content and createdate in the
 * list_item_of_search_topic row. It keeps the list reference it is given instead of copying it, so
 * the owner changes that list in place and calls notifyDataSetChanged to refresh. Rows are
 * recycled through a ViewHolder that registers itself as the view's tag.
 */
package com.nornetra.ejy.expert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.model.ExpertSearchItem;

import java.util.List;

public class SearchAdapter extends BaseAdapter{
	private Context mContext;
	private List<ExpertSearchItem> listData;
	
	public SearchAdapter(Context context, List<ExpertSearchItem> list) {
		this.mContext = context;
		// Kept by reference, so the caller's later changes appear after a refresh.
		this.listData = list;
	}

	@Override
	public int getCount() {
		// A null list shows zero rows.
		return listData == null ? 0 : listData.size();
	}

	@Override
	public ExpertSearchItem getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExpertSearchItem data = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_of_search_topic, null);
			// the holder attaches itself to the view as its tag
			new ViewHolder(convertView);
		}
		// The tag is always present here because the ViewHolder constructor set it when the row
		// was inflated.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.tvContent.setText(data.content);
		holder.tvDate.setText(data.createdate);
		return convertView;
	}
	class ViewHolder{
		TextView tvContent;
		TextView tvDate;
		
		public ViewHolder(View v) {
			tvContent = (TextView) v.findViewById(R.id.tvContent);
			tvDate = (TextView) v.findViewById(R.id.tvDate);
			v.setTag(this);
		}
	
	}
}
