/*
 * Adapter that shows its own copy of a POIAllItemData list as tab labels and tracks one selected
 * index. setList replaces the copy and clears the selection. A click on an unselected tab goes
 * through selectItem, which passes the index to the listener and then rebinds every row, so only
 * the matching label is in the selected state.
 */
package com.nornetra.ejy.home.location;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.home.interfaces.OnItemClickListener;
import com.nornetra.ejy.home.model.POIAllItemData;

import java.util.ArrayList;

/**
 * 地点搜索页的分类标签；点击未选中的标签即选中它（-1为不选）
 */
public class POITabAdapter extends RecyclerView.Adapter<POITabAdapter.TabHolder> {

	private Activity mActivity;
	private int mPosition = -1;
	private OnItemClickListener mListener;
	private ArrayList<POIAllItemData> mList;

	public POITabAdapter(Activity activity) {
		mActivity = activity;
	}

	public void setList(ArrayList<POIAllItemData> list) {
		// An old index could point at the wrong entry of the new list, or past its end, so the
		// selection is reset before rebinding.
		mPosition = -1;
		if (list != null) {
			// This is a shallow copy, so later changes to the caller's list do not reach the tabs
			// until setList is called again.
			mList = (ArrayList<POIAllItemData>) list.clone();
		} else if (mList != null) {
			mList.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return mList == null ? 0 : mList.size();
	}

	public POIAllItemData getItem(int position) {
		return mList.get(position);
	}

	public void selectItem(int position) {
		if (mListener != null) {
			// The listener runs before mPosition changes, so during the callback the old selection
			// is still held.
			mListener.onItemClick(position);
		}
		mPosition = position;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new TabHolder(LayoutInflater.from(mActivity).inflate(R.layout.layout_tab_indicator, null));
	}

	@Override
	public void onBindViewHolder(TabHolder holder, final int position) {
		holder.tabName.setText(getItem(position).menu_name);
		holder.tabName.setSelected(position == mPosition);
		holder.tabName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position != mPosition) {
					selectItem(position);
				}
			}
		});
	}

	static class TabHolder extends RecyclerView.ViewHolder {
		TextView tabName;

		TabHolder(View view) {
			super(view);
			tabName = (TextView) view.findViewById(R.id.tabName);
		}
	}
}
