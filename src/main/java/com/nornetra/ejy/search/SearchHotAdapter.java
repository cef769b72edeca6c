/*
 * Search-term list that differs from its parent only in its item layout and text view id.
 */
package com.nornetra.ejy.search;

import android.content.Context;

import com.nornetra.ejy.R;

/**
 * 热门搜索
 */
public class SearchHotAdapter extends SearchHistoryAdapter {

	public SearchHotAdapter(Context context) {
		super(context, R.layout.search_hot_adapter_item, R.id.tv_search_hot);
	}
}
