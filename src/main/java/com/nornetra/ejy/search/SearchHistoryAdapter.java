/*
 * One-line text list for search terms. The item layout and text view id are set by the
 * constructor, so a subclass can reuse all list handling with another layout.
 */
package com.nornetra.ejy.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornetra.ejy.R;

import java.util.ArrayList;

/**
 * 搜索历史；热门搜索（SearchHotAdapter）只换条目布局
 */
public class SearchHistoryAdapter extends BaseAdapter {
	private Context context;
	private int layout;
	private int textId;
	private ArrayList<String> mList;

	public SearchHistoryAdapter(Context context) {
		this(context, R.layout.search_history_adapter_item, R.id.tv_search_history);
	}

	/**
	 * Package-private, so only classes in this package, such as SearchHotAdapter, can pick another
	 * layout.
	 */
	SearchHistoryAdapter(Context context, int layout, int textId) {
		this.context = context;
		this.layout = layout;
		this.textId = textId;
	}

	public void setList(ArrayList<String> list) {
		if (list != null) {
			// A shallow copy; null is ignored and the old contents stay.
			mList = (ArrayList<String>) list.clone();
			notifyDataSetChanged();
		}
	}

	/**
	 * Clears only the adapter's own copy, and refreshes even when no list was set.
	 */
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
	public String getItem(int position) {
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
			convertView = LayoutInflater.from(context).inflate(layout, null);
		}
		((TextView) convertView.findViewById(textId)).setText(getItem(position));
		return convertView;
	}
}
